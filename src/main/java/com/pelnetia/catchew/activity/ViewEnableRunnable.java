/*
 * Runnable that logs, then sets the given view enabled again when it runs; it holds a reference to
 * the view until then.
 */
package com.pelnetia.catchew.activity;

import android.view.View;

import com.pelnetia.catchew.util.LogUtils;

final class ViewEnableRunnable implements Runnable {
  final View view;

   ViewEnableRunnable(View view) {
    this.view = view;
  }

  @Override
  public void run() {
    LogUtils.logError("", "startClickView: set clickable = true");
    view.setEnabled(true);
  }
}
