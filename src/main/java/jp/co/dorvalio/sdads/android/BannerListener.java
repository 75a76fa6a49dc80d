package jp.co.dorvalio.sdads.android;

/**
 * The interface delegate by the class if programer wants to know the events of the class.
 */
public interface BannerListener {
    /**
     * Callback method after loading ads.
     * Ad was ready to display.
     */
    public void onBannerLoaded();

    /**
     * Callback method when loading ad is failed.
     */
    public void onBannerFailed();

    /**
     * Callback method when user tap the ad.
     */
    public void onBannerReady();
}
