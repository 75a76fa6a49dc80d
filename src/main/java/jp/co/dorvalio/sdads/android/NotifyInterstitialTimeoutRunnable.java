/*
 * Runs on the handler thread and reports the interstitial timeout to the interstitial listener,
 * unless the view is destroyed or no listener is set.
 */
package jp.co.dorvalio.sdads.android;

class NotifyInterstitialTimeoutRunnable implements Runnable {
    private final AdView adView;

    NotifyInterstitialTimeoutRunnable(AdView adView) {
        this.adView = adView;
    }
    @Override
    public void run() {
        if (!adView.destroyed && adView.interstitialListener != null) {
            adView.interstitialListener.onInterstitialTimeout();
        }
    }

}
