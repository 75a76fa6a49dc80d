/*
 * Wraps a dialog button's click: the dialog is dismissed, then the wrapped listener, if any,
 * receives the same view.
 */
package com.pelnetia.catchew.customview;

import android.view.View;

/**
 * Dismisses the dialog first, then calls the caller's listener. A null listener just dismisses.
 */
class DialogButtonClickListener implements View.OnClickListener {
    final CustomDialog dialog;
    final View.OnClickListener listener;
    DialogButtonClickListener(final CustomDialog dialog,final View.OnClickListener listener){
        this.dialog = dialog;
        this.listener = listener;
    }
    @Override
    public void onClick(View view) {
        // Dismissing first means the dialog closes even when the wrapped listener throws.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
