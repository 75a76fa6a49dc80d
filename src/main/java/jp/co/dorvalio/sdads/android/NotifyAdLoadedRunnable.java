/*
 * Runs on AdView's handler thread and calls the loaded callback of the banner or interstitial
 * listener, chosen by isInterstitial at run time. It does nothing if the view is destroyed or no
 * listener is set.
 */
package jp.co.dorvalio.sdads.android;

class NotifyAdLoadedRunnable implements Runnable {
    private final AdView adView;

    NotifyAdLoadedRunnable(AdView adView) {
        this.adView = adView;
    }
    @Override
    public void run() {
        if(!adView.isInterstitial) {
            if(!adView.destroyed && adView.bannerListener != null) {
                adView.bannerListener.onBannerLoaded();
            }
        } else {
            if(!adView.destroyed && adView.interstitialListener != null) {
                adView.interstitialListener.onInterstitialLoaded();
            }
        }
    }
}
