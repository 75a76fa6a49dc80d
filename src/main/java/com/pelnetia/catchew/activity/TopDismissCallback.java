package com.pelnetia.catchew.activity;

import android.content.DialogInterface;

import com.pelnetia.catchew.util.LogUtils;

/**
 * Same as TopDismissHandler: tells TopActivity that its error dialog was dismissed.
 */
class TopDismissCallback implements DialogInterface.OnDismissListener {
  final TopActivity activity;

  TopDismissCallback(TopActivity a) {
    activity = a;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    LogUtils.logError("TopActivity", "dismiss dialog error");
    activity.onDialogDismissed();
  }
}
