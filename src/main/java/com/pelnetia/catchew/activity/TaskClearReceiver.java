/*
 * Broadcast receiver bound to one activity at construction; any broadcast delivered to it finishes
 * that activity.
 */
package com.pelnetia.catchew.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its activity on the "clear task" broadcast, which a freshly created top screen sends.
 */
class TaskClearReceiver extends BroadcastReceiver {
    final Activity activity;

    TaskClearReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never inspected, so the filter used when registering this receiver decides
        // which broadcasts close the screen.
        activity.finish();
    }
}
