/*
 * Handles the widget refresh alarm when any widget exists: it compares the current time with the
 * scheduled time in the intent, then either starts the update service or reschedules.
 */
package com.pelnetia.catchew.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnetia.catchew.util.LogUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeAlarm extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {		
		LogUtils.logDebug("TimeAlarm", "TimeAlarm <S>");
        if (CommonWidget.hasAnyWidget(context)) {
			Calendar cal = new GregorianCalendar();
	        long timeCurrent = cal.getTimeInMillis();
	        long timeInterval = intent.getLongExtra("TIME UPDATE WIDGET", 0);
	        LogUtils.logError("TimeAlarm", "" + cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) 
	        		+ "\ntimeCurrent: " + timeCurrent + "\ntimeInterval: " + timeInterval 
	        		+ "\n(timeCurrent - timeInterval) ===>  " + (timeCurrent - timeInterval));
			// Updates only when the alarm fires at most one second after its scheduled time, or
			// before it. For example, 800 ms late gives 800 and updates, while 5000 ms late resets
			// the alarm. A missing extra reads as 0, so the difference is the whole epoch time and
			// the alarm is reset.
			if(timeCurrent - timeInterval <= 1000) {
				LogUtils.logInfo("TimeAlarm", "call update data");
	            Intent intentService = new Intent (context, WidgetAsahiUpdateService.class);
	            context.startService (intentService);
			} else {
				CommonWidget.resetAlarm(context);
			}
	        LogUtils.logDebug("TimeAlarm", "TimeAlarm<E>");

        }
	}
}
