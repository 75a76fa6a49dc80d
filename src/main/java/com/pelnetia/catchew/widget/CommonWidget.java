/*
 * Static helpers shared by the 4x2 and 4x4 widgets. They list the installed widget ids of each
 * provider and report whether any exist. They rebuild and push views for every instance, or push
 * views to one widget or a whole provider. They also name a widget's type from its provider label
 * and schedule the one-shot alarm for the next timed refresh. The class has no fields, so every
 * call reads widget ids fresh from AppWidgetManager.
 */
package com.pelnetia.catchew.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.listener.CompletionListener;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CommonWidget {
    public CommonWidget() {
    }

    /**
     * Matches the provider's label against the widget name resources. An unknown id, null provider
     * info or an unmatched label yields an empty string. The result is used as a URI scheme in
     * widget intents.
     */
    public static String getWidgetTypeName(Context context, int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (info != null)
            if (TextUtils.equals(info.label, context.getText(R.string.widget_name_4x2)))
                return "widget4x2";
            else if (TextUtils.equals(info.label, context.getText(R.string.widget_name_4x4)))
                return "widget4x4";
        return "";
    }

    public static void resetAlarm(Context context) {
        // The interval is in milliseconds and defaults to 0, which disables scheduling; with
        // 1,800,000 the alarm fires 30 minutes from now.
        long duration = PrefUtils.getLong(context, "pre_setting_update_widget", 0L);
        long timeUpdate = System.currentTimeMillis() + duration;
        Intent intent = new Intent(context, TimeAlarm.class);
        intent.putExtra("TIME UPDATE WIDGET", timeUpdate);
        GregorianCalendar gc = new GregorianCalendar();
        LogUtils.logError("CommonWidget", gc.get(Calendar.HOUR) + ":" + gc.get(Calendar.MINUTE) + "==> interval: " + duration);
        // Request code 0 and the same target make this PendingIntent match any earlier one, so
        // cancel removes the previous alarm, and FLAG_UPDATE_CURRENT replaces the stored update
        // time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancel runs first, so a zero interval or no remaining widgets leaves no alarm pending.
        if (duration > 0 && hasAnyWidget(context)) {
            LogUtils.logInfo("TimeAlarm", "Reset alarm: " + timeUpdate);
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeUpdate, pendingIntent);
        }
    }


    public static void updateAllWidgets(Context context, ConnectionState isConnectState,
                                        CompletionListener listener) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Only tells the view builders whether a listener was supplied; the listener itself is not
        // called here.
        boolean isFinish = (listener != null);
        if (hasWidget4x2(context)) {
            LogUtils.logError("CommonWidget", "isExistWidget4x2 ");
            int[] appWidgetIds = get4x2WidgetIds(context);
            for (int appId : appWidgetIds) {
                RemoteViews views = Widget4x2.buildViews(context, isConnectState, appId, isFinish);
                // A builder may return null, in which case that widget is left unchanged.
                if (views != null)
                    appWidgetManager.updateAppWidget(appId, views);
            }
        }
        if (hasWidget4x4(context)) {
            LogUtils.logError("CommonWidget", "isExistWidget4x4 ");
            int[] appWidgetIds = get4x4WidgetIds(context);

            for (int appId : appWidgetIds) {
                RemoteViews views = Widget4x4.buildViews(context, isConnectState, appId, isFinish);
                if (views != null)
                    appWidgetManager.updateAppWidget(appId, views);
            }
        }
    }

    public static int[] getAllWidgetIds(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds4x2 = manager.getAppWidgetIds(new ComponentName(context, Widget4x2.class));
        int[] widgetIds4x4 = manager.getAppWidgetIds(new ComponentName(context, Widget4x4.class));
        // A null array from the manager counts as zero ids.
        int total4x2 = widgetIds4x2 == null || widgetIds4x2.length == 0 ? 0 : widgetIds4x2.length;
        int total4x4 = widgetIds4x4 == null || widgetIds4x4.length == 0 ? 0 : widgetIds4x4.length;
        int total = total4x2 + total4x4;
        int[] wids = new int[total];
        int start = 0;
        // Copies 4x2 ids first, then 4x4 ids; for example, [5, 7] and [9] give [5, 7, 9].
        if (widgetIds4x2 != null && widgetIds4x2.length != 0) {
            for (int id : widgetIds4x2)
                wids[start++] = id;
        }
        if (widgetIds4x4 != null && widgetIds4x4.length != 0) {
            for (int id : widgetIds4x4)
                wids[start++] = id;
        }
        return wids;
    }

    public static int[] get4x2WidgetIds(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager.getAppWidgetIds(new ComponentName(context, Widget4x2.class));
    }

    public static int[] get4x4WidgetIds(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager.getAppWidgetIds(new ComponentName(context, Widget4x4.class));
    }

    public static boolean hasWidget4x2(Context context) {
        int[] appWidgetIds = get4x2WidgetIds(context);
        // True only for a non-null, non-empty id array.
        return !(appWidgetIds == null || (appWidgetIds != null && appWidgetIds.length == 0));
    }

    public static boolean hasWidget4x4(Context context) {
        int[] appWidgetIds = get4x4WidgetIds(context);
        return !(appWidgetIds == null || (appWidgetIds != null && appWidgetIds.length == 0));
    }

    /**
     * Pushes views to the one widget they were built for; id 0 stands for every instance of the
     * provider.
     */
    static void pushViews(Context context, Class provider, int widgetId, RemoteViews views) {
        if (widgetId != 0) {
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
        } else {
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, provider), views);
        }
    }

    public static boolean hasAnyWidget(Context context) {
        // getAllWidgetIds never returns null, so this is true exactly when either provider has at
        // least one instance.
        int[] appWidgetIds = getAllWidgetIds(context);
        return !(appWidgetIds == null || (appWidgetIds != null && appWidgetIds.length == 0));
    }
}
