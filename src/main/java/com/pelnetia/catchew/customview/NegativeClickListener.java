package com.pelnetia.catchew.customview;

import android.view.View;

/**
 * Dismisses before forwarding the click. With a null listener the click only closes the dialog.
 */
class NegativeClickListener implements View.OnClickListener {
    final CustomDialog dialog;
    final View.OnClickListener listener;
    NegativeClickListener(final CustomDialog dialog,final View.OnClickListener listener){
        this.dialog = dialog;
        this.listener = listener;
    }
    @Override
    public void onClick(View view) {
        NegativeClickListener.this.dialog.dismiss();
        if (NegativeClickListener.this.listener != null) {
            NegativeClickListener.this.listener.onClick(view);
        }
    }
}
