package com.pelnetia.catchew.customview;

import android.view.View;

/**
 * Closes the dialog, then passes the click on. A null listener leaves dismissal as the only
 * effect.
 */
class SingleClickListener implements View.OnClickListener {
    final CustomDialog dialog;
    final View.OnClickListener listener;
    SingleClickListener(final CustomDialog dialog,final View.OnClickListener listener){
        this.dialog = dialog;
        this.listener = listener;
    }
    @Override
    public void onClick(View view) {
        SingleClickListener.this.dialog.dismiss();
        if (SingleClickListener.this.listener != null) {
            SingleClickListener.this.listener.onClick(view);
        }
    }
}
