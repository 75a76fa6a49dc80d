/*
 * Broadcast receiver that turns an ACTION_VIEW_APP broadcast into a launch of
 * ArticleDetailActivity. It copies the article position and sets ex_widget to true. Other actions
 * are only logged.
 */
package com.pelnetia.catchew.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnetia.catchew.util.LogUtils;

/**
 * SendReceiver
 */
public class SendReceiver extends BroadcastReceiver {

    private String tag = "SendReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.logError(tag, "onReceive: " + intent.getAction());
        if (TextUtils.equals("com.pelnetia.catchew.ACTION_VIEW_APP", intent.getAction())) {
            Intent intentNoti = new Intent(context.getApplicationContext(), ArticleDetailActivity.class);
            // NEW_TASK is required when starting an activity from a non-activity Context such as
            // the application context. CLEAR_TOP clears any activities above an existing detail
            // screen in the task.
            intentNoti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentNoti.putExtra("ex_article_position", intent.getIntExtra("ex_article_position", 0));
            intentNoti.putExtra("ex_widget", true);
            LogUtils.logDebug(tag, "onReceive: start detail");
            context.getApplicationContext().startActivity(intentNoti);
        }

    }

}
