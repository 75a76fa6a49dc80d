package com.pelnetia.catchew.activity;

import android.content.DialogInterface;

import com.pelnetia.catchew.util.LogUtils;

/**
 * Tells TopActivity that its error dialog was dismissed.
 */
class TopDismissHandler implements DialogInterface.OnDismissListener {
  final TopActivity activity;

  TopDismissHandler(TopActivity a) {
    activity = a;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    LogUtils.logError("TopActivity", "dismiss dialog error");
    activity.onDialogDismissed();
  }
}
