package jp.co.dorvalio.sdads.android;

/**
 * The interface delegate by the class if programer wants to know the events of the class.
 */
public interface InterstitialListener {
    /**
     * Callback method after loading ads.
     * Ad was ready to display.
     */
    public void onInterstitialLoaded();

    /**
     * Callback method when loading ad is failed.
     */
    public void onInterstitialFailed();

    /**
     * Callback method when user tap the ad.
     */
    public void onInterstitialClicked();

    /**
     * Callback method when timeout.
     */
    public void onInterstitialTimeout();

    /**
     * Callback method when link was open.
     */
    public void onInterstitialLinkOpened();

}
