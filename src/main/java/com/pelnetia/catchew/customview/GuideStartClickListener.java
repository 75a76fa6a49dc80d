/*
 * Dismisses the guide dialog on a tap, clearing its closeOnTap flag first so any later tap does
 * nothing.
 */
package com.pelnetia.catchew.customview;

import android.view.View;

class GuideStartClickListener implements View.OnClickListener {

    final GuideStartDialog dialog;

    GuideStartClickListener(GuideStartDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (dialog.closeOnTap) {
            dialog.closeOnTap = false;
            dialog.dismissDialog();
        }
    }
}
