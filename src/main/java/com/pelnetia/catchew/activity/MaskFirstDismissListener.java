/*
 * Dismiss listener that finishes the owning activity whenever its dialog is dismissed, by any
 * means.
 */
package com.pelnetia.catchew.activity;

import android.content.DialogInterface;

class MaskFirstDismissListener implements DialogInterface.OnDismissListener {
  final MaskFristActivity activity;

  MaskFirstDismissListener(MaskFristActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    activity.finish();
  }
}
