/*
 * On dismissal of the widget guide, this finishes the guide, resets WidgetStore.toastShown to
 * false, and starts the widget update service with an explicit intent built on the application
 * context.
 */
package com.pelnetia.catchew.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelnetia.catchew.widget.WidgetAsahiUpdateService;
import com.pelnetia.catchew.widget.WidgetStore;

class WidgetGuideDismissListener implements DialogInterface.OnDismissListener {
  final WidgetGuideDialog dialog;

  WidgetGuideDismissListener(WidgetGuideDialog guideDialog) {
    dialog = guideDialog;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    dialog.finish();
    WidgetStore.toastShown = false;
    dialog.startService(new Intent(dialog.getApplicationContext(), WidgetAsahiUpdateService.class));
  }
}
