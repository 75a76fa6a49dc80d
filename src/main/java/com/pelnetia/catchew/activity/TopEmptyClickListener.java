/*
 * A click handler that does nothing, so the view it is set on takes clicks without any action
 * following.
 */
package com.pelnetia.catchew.activity;

import android.view.View;

class TopEmptyClickListener implements View.OnClickListener {
    final TopActivity activity;

    TopEmptyClickListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
            /* intentionally does nothing */
    }
}
