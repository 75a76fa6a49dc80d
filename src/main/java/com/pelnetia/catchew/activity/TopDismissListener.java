/*
 * Reacts to a dialog on the top screen being dismissed by logging at error level and passing
 * control to `onDialogDismissed`.
 */
package com.pelnetia.catchew.activity;

import android.content.DialogInterface;

import com.pelnetia.catchew.util.LogUtils;

class TopDismissListener implements DialogInterface.OnDismissListener {
    final TopActivity activity;

    TopDismissListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils.logError("TopActivity", "dismiss dialog error");
        activity.onDialogDismissed();
    }
}
