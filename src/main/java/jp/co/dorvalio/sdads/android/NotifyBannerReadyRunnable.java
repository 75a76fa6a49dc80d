/*
 * Runs on the handler thread and reports a banner tap to the banner listener, unless the view is
 * destroyed.
 */
package jp.co.dorvalio.sdads.android;

class NotifyBannerReadyRunnable implements Runnable {
    private final AdView adView;

    NotifyBannerReadyRunnable(AdView adView) {
        this.adView = adView;
    }
    @Override
    public void run() {
        if (!adView.destroyed && adView.bannerListener != null) {
            adView.bannerListener.onBannerReady();
        }
    }
}
