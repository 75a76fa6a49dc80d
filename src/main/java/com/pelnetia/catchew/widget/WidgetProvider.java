/*
 * Handles app widget lifecycle broadcasts. An update rebuilds every widget through CommonWidget.
 * Placing the first widget schedules the refresh alarm, removing the last one drops the shared
 * bitmap cache, and a custom control action starts the update service. It also builds the
 * PendingIntents that start that service for a given widget and mode.
 */
package com.pelnetia.catchew.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnetia.catchew.util.LogUtils;

public class WidgetProvider extends AppWidgetProvider {
    public static PendingIntent createUpdatePendingIntent(Context context, String mode, int appWidgetId, boolean isControlWidgetGuide) {
        Intent intent = new Intent(context, WidgetAsahiUpdateService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is always 0, so this data URI, built from the type name, mode and id,
        // keeps intents for different widgets and modes from replacing each other; id 0 gets no
        // data.
        Uri data = (appWidgetId != 0) ?
                Uri.withAppendedPath(Uri.parse(CommonWidget.getWidgetTypeName(context, appWidgetId) + "://widget/id/#" + mode + "")
                        , String.valueOf(appWidgetId)) : null;
        intent.setData(data);
        intent.putExtra("Is control from widget guide", isControlWidgetGuide);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogUtils.logDebug("WidgetSub", "onDeleted");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The cache is cleared and the singleton dropped only if no widget of either size remains.
        if (!CommonWidget.hasAnyWidget(context) && WidgetStore.controller != null) {
            WidgetStore.controller.clearCache();
            WidgetStore.controller = null;
        }
    }

    @Override
    public void onEnabled(Context context) {
        LogUtils.logDebug("WidgetSub", "onEnabled");
        super.onEnabled(context);
        int[] ids = CommonWidget.getAllWidgetIds(context);
        // The alarm is scheduled here only when exactly one widget exists in total, that is, the
        // first one placed.
        if (ids != null && ids.length == 1) {
            LogUtils.logError("TimeAlarm", "reset alarm to update widget in onEnabled");
            CommonWidget.resetAlarm(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogUtils.logDebug("WidgetSub", "onReceive: " + action);
        int appWidgetReceiverId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if ("com.pelnetia.catche.widget.WIDGET_CONTROL".equals(action)) {
            LogUtils.logDebug("WidgetSub", "Reload: " + appWidgetReceiverId);
            // The service is started without the widget id; an intent that lacks an id is ignored.
            if (appWidgetReceiverId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                Intent intentUpdateService = new Intent(context, WidgetAsahiUpdateService.class);
                context.startService(intentUpdateService);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetStore.controller = BitmapCache.getInstance(context.getApplicationContext());
        LogUtils.logError("WidgetSub", "onUpdate");
        // Ignores the given ids and rebuilds every 4x2 and 4x4 instance, with no completion
        // listener.
        CommonWidget.updateAllWidgets(context, ConnectionState.Conneted, null);
    }
}
