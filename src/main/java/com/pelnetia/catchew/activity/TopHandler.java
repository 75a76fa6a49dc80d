/*
 * Handler on the top screen that shows the pending campaign message when message 1 arrives, no
 * dialog holds the lock, and the stored flag is set.
 */
package com.pelnetia.catchew.activity;

import android.os.Handler;
import android.os.Message;

import com.pelnetia.catchew.util.PrefUtils;

/**
 * Runs the top screen's pending actions once no dialog holds the lock: the campaign message that
 * the feed set and that has not been shown yet.
 */
class TopHandler extends Handler {
    final TopActivity activity;

    TopHandler(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // When any condition fails the message is simply dropped and nothing requeues it. The flag
        // reads false when it was never stored.
        if (msg.what == 1 && !activity.dialogLock.get()
                && PrefUtils.getBoolean(activity.getApplicationContext(), "pre_campaign_show", false)) {
            activity.showCampaignMessage();
        }
    }
}
