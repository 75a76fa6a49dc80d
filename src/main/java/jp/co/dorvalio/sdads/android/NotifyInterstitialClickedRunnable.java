/*
 * Runs on the handler thread and reports an interstitial click or close tap to the interstitial
 * listener, unless the view is destroyed or no listener is set.
 */
package jp.co.dorvalio.sdads.android;

class NotifyInterstitialClickedRunnable implements Runnable {
    private final AdView adView;

    NotifyInterstitialClickedRunnable(AdView adView) {
        this.adView = adView;
    }
    @Override
    public void run() {
        if (!adView.destroyed && adView.interstitialListener != null) {
            adView.interstitialListener.onInterstitialClicked();
        }
    }
}
