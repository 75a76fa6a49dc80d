package com.pelnetia.catchew.activity;

import android.content.DialogInterface;

import com.pelnetia.catchew.util.LogUtils;

/**
 * Same as ActivityDismissListener: shows the next queued error message on dismiss.
 */
class ActivityDismissCallback implements DialogInterface.OnDismissListener {
  final ActivityBase activity;

  ActivityDismissCallback(ActivityBase activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    LogUtils.logError("ActivityBase", "dismiss dialog error");
    activity.showNextQueuedMessage();
  }
}
