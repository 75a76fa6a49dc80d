/*
 * Starts the widget update service after the device finishes booting, but only when at least one
 * of the app's home-screen widgets is placed, so content refreshes without waiting for an alarm.
 */
package com.pelnetia.catchew.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnetia.catchew.util.LogUtils;

public class BootDeviceReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {		
		LogUtils.logDebug("BootDeviceReceiver", "[BootDeviceReceiver] action: " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (CommonWidget.hasAnyWidget(context)) {
            	Intent intentService = new Intent (context, WidgetAsahiUpdateService.class);
            	context.startService (intentService);
            }
        }
	}
}
