/*
 * Fetches ads for one AdView in the background, falling back to the cache when offline or on any
 * exception, then hands display to the view's handler thread. A single ad is shown once; several
 * ads, with a rotation number above one, are rotated until the view is destroyed or suspended. The
 * fields ads, adIndex, alertShown and impressionCount belong to AdView and are shared with that
 * handler thread.
 */
package jp.co.dorvalio.sdads.android;

import android.os.AsyncTask;

import java.util.Properties;

import jp.co.dorvalio.sdads.android.cache.AdCache;
import jp.co.dorvalio.sdads.android.cache.AdParams;
import jp.co.dorvalio.sdads.android.cache.AdViewUtil;

public class AdLoadTask extends AsyncTask <Properties, String, Void> {

    final AdView adView;
    /**
     * True once the ads came from the cache or have been written to it, so the task never writes
     * the same list twice.
     */
    Boolean cached = false;

    public AdLoadTask(AdView adView) {
        this.adView = adView;
    }

    protected Void loadAds(Properties... params) {

        try {
            if (adView.destroyed) {
                return null;
            }

            //not network connected - use cache
            if (!adView.isNetworkConnected(adView.getContext())) {
                AdViewUtil.logDebug("AdView", "<<Offline mode>>");
                adView.ads = AdCache.readCache(adView.getContext(), adView.adProperties);
                cached = true;

            //network connected
            } else {
                adView.ads = AdViewUtil.fetchAds(adView.isInterstitial, AdViewUtil.createHttpClient(adView.getSettings().getUserAgentString(), adView.adProperties), AdViewUtil.buildRequestUrl(adView.adProperties), adView.getDpi(), adView.adProperties);

                // The fetch can take a long time, and a destroy during it ends the task without
                // touching the view.
                if (adView.destroyed) {
                    return null;
                }
                // Each fresh online list restarts the impression count that canShowAd caps.
                adView.impressionCount = 0;
            }
        } catch (Exception e) {
            AdViewUtil.logDebug("AdView", "<<Online mode -> timeout or error>>");
            adView.ads = AdCache.readCache(adView.getContext(), adView.adProperties);
            cached = true;
        }

        // Clearing this lets rotation run, and the dialogs set it again while they are open.
        adView.alertShown = false;
        if (adView.ads == null  || adView.ads.size() == 0) {
            adView.notifyAdFailed();

        } else {
            if (AdViewUtil.getRotationNum(adView.adProperties) > 1 && adView.ads.size() > 1) {

                int waitTime = AdParams.getRotationInterval(adView.adProperties);
                adView.adIndex = adView.randomIndex(adView.ads.size());
                // destroyAd sets destroyed before cancelling, so the loop still ends even when the
                // interrupt is swallowed in the paused branch.
                while (!adView.destroyed && !adView.suspended) {
                    // While a dialog is open no new ad is posted; the loop just waits another
                    // interval.
                    if (adView.alertShown) {
                        try {
                            Thread.sleep(waitTime);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    adView.handler.post(new ShowAdRunnable(this));

                    try {
                        if (!cached) {
                            AdCache.saveCache(adView.getContext(), adView.adProperties, adView.ads);
                            cached = true;
                        }
                        Thread.sleep(waitTime);
                    } catch (Exception ex) {
                        // An interrupt from cancel(true) during the sleep, or a failed cache save,
                        // ends the rotation.
                        return null;
                    }
                }

            } else {
                adView.handler.post(new ShowFirstAdRunnable(this));
                // The cache, with its image downloads, is written here off the UI thread, at most
                // once per task.
                if (!cached) {
                    AdCache.saveCache(adView.getContext(), adView.adProperties, adView.ads);
                    cached = true;
                }
            }
        }

        return null;
    }

    @Override
    protected Void doInBackground(Properties... params) {
        return loadAds(params);
    }

    protected void onCancelled() {
        AdViewUtil.logDebug("AdView", "AdViewTask is cancelled");
    };
}
