/*
 * Runs on the handler thread and tells the interstitial listener that a link is being opened,
 * unless the view is destroyed or no listener is set.
 */
package jp.co.dorvalio.sdads.android;

class NotifyInterstitialLinkRunnable implements Runnable {
    private final AdView adView;

    NotifyInterstitialLinkRunnable(AdView adView) {
        this.adView = adView;
    }
    @Override
    public void run() {
        if (!adView.destroyed && adView.interstitialListener != null) {
            adView.interstitialListener.onInterstitialLinkOpened();
        }
    }

}
