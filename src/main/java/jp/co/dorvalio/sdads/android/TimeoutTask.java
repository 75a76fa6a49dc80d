/*
 * Fires on the Timer's own thread, so it only posts TimeoutRunnable to AdView's handler.
 */
package jp.co.dorvalio.sdads.android;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final AdView adView;

    TimeoutTask(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.handler.post(new TimeoutRunnable(this));
    }
}
