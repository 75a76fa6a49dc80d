/*
 * Handler-thread end of the interstitial timeout: it nulls the timer field so later cancels skip
 * it, then notifies the listener.
 */
package jp.co.dorvalio.sdads.android;

class TimeoutRunnable implements Runnable {
    private final TimeoutTask timeoutTask;
    TimeoutRunnable(TimeoutTask task) {
        this.timeoutTask = task;
    }
    @Override
    public void run() {
        timeoutTask.adView.timer = null;
        timeoutTask.adView.notifyInterstitialTimeout();
    }
}
