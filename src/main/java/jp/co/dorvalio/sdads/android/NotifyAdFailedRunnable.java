/*
 * Runs on AdView's handler thread and calls the failed callback of the banner or interstitial
 * listener, chosen by isInterstitial at run time. It does nothing if the view is destroyed or no
 * listener is set.
 */
package jp.co.dorvalio.sdads.android;

class NotifyAdFailedRunnable implements Runnable {
    private final AdView adView;

    NotifyAdFailedRunnable(AdView adView) {
        this.adView = adView;
    }
    @Override
    public void run() {
        if(!adView.isInterstitial) {
            if(!adView.destroyed && adView.bannerListener != null) {
                adView.bannerListener.onBannerFailed();
            }
        } else {
            if(!adView.destroyed && adView.interstitialListener != null) {
                adView.interstitialListener.onInterstitialFailed();
            }
        }
    }
}
