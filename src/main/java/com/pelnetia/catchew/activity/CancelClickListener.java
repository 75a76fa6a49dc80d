/*
 * Closes the top screen when the dialog's close button is tapped, by calling finish on the
 * activity given at construction.
 */
package com.pelnetia.catchew.activity;

import android.view.View;

/**
 * First-start network error dialog: the close button closes the app.
 */
class CancelClickListener implements View.OnClickListener {
    final TopActivity activity;

    CancelClickListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
