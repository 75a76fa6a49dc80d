package com.pelnetia.catchew.customview;

import android.view.View;

/**
 * Dismisses the dialog first, then calls the caller's listener. A null listener just dismisses.
 */
class PositiveClickListener implements View.OnClickListener {
    final CustomDialog dialog;
    final View.OnClickListener listener;
    PositiveClickListener(final CustomDialog dialog,final View.OnClickListener listener){
        this.dialog = dialog;
        this.listener = listener;
    }
    @Override
    public void onClick(View view) {
        PositiveClickListener.this.dialog.dismiss();
        if (PositiveClickListener.this.listener != null) {
            PositiveClickListener.this.listener.onClick(view);
        }
    }
}
