/*
 * Dismiss listener that ActivityBase attaches to each error dialog it builds; on dismiss it calls
 * back so the next queued error message, if any, is shown.
 */
package com.pelnetia.catchew.activity;

import android.content.DialogInterface;

import com.pelnetia.catchew.util.LogUtils;

class ActivityDismissListener implements DialogInterface.OnDismissListener {
  final ActivityBase activity;

  ActivityDismissListener(ActivityBase activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    LogUtils.logError("ActivityBase", "dismiss dialog error");
    activity.showNextQueuedMessage();
  }
}
