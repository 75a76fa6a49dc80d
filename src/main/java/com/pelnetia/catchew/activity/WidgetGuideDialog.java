/*
 * Activity whose only job is to show a guide dialog about the widget. The dialog is built with one
 * OK button and a WidgetGuideDismissListener, and it is dismissed on Back and on pause. What
 * happens after it closes is up to that listener.
 */
package com.pelnetia.catchew.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.customview.CustomDialog;

/**
 * 
 * Around Widget Guide Dialog
 * 
 */
public class WidgetGuideDialog extends ActivityBase {

    private CustomDialog guideDialog;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back only closes the dialog and does not finish
        // the activity directly.
        if (guideDialog != null) {
            if (guideDialog.isShowing()) {
                guideDialog.dismiss();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.pelnetia.catchew.activity.ActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (guideDialog == null) {
            guideDialog = new CustomDialog(this);
            guideDialog.setOnDismissListener(new WidgetGuideDismissListener(this));
            guideDialog.setSingleButton(getString(R.string.ok), null);
        }
        guideDialog.setTitle(getString(R.string.g02_dialog_widget_title));
        guideDialog.setMessage(getString(R.string.g02_dialog_widget_message));
        guideDialog.show();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a Back press is handled here, and the event still goes to
        // the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * @see com.pelnetia.catchew.activity.ActivityBase#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from outliving the visible activity.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
    }

}
