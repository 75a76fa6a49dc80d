/*
 * Shows the content panel of the top screen on click, unless the touch that made the click was a
 * drag.
 */
package com.pelnetia.catchew.activity;

import android.view.View;

class TopRefreshClickListener implements View.OnClickListener {
    final TopActivity activity;

    TopRefreshClickListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // `scrolled` is set by the scroll touch listener, so a drag that ends over this view does
        // not count as a tap.
        if (activity.scrolled || activity.actionsContentView == null) {
            return;
        }
        activity.actionsContentView.showContent();
    }
}
