/*
 * Handler for the widget toast: a message with what 100 clears WidgetStore.dialogShown and removes
 * any other pending 100 messages from the toast's handler; other codes do nothing.
 */
package com.pelnetia.catchew.activity;

import android.os.Handler;
import android.os.Message;

import com.pelnetia.catchew.widget.WidgetStore;

class WidgetToastHandler extends Handler {
  final WidgetToast toast;

  WidgetToastHandler(WidgetToast toast) {
    this.toast = toast;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);

    switch (msg.what) {
      case 100:
        WidgetStore.dialogShown = false;
        toast.messageHandler.removeMessages(100);
        break;
    }
  }
}
