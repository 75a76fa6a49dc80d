/*
 * Page and link handler for the main AdView. A finished page reports a load, starts the
 * interstitial timeout and sends an impression. Link taps are kept out of the WebView and opened
 * in an external activity, after the offline and tap-confirmation dialogs where these are enabled.
 */
package jp.co.dorvalio.sdads.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.dorvalio.sdads.android.cache.AdViewUtil;
import jp.co.dorvalio.sdads.android.cache.CacheEntry;
import jp.co.dorvalio.sdads.android.cache.ImpressionSender;

public class AdWebViewClient extends WebViewClient {

    private final AdView adView;

    public AdWebViewClient(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (adView.destroyed) {
            return;
        }

        // This is reported for every finished page, including each rotation step.
        adView.notifyAdLoaded();

        //for interstitial, start the close timer
        if (adView.isInterstitial && adView.interstitialCloseTimeout) {
            adView.startTimeoutTimer();
        }

        if (adView.canShowAd()) {
            CacheEntry entry = (CacheEntry)adView.ads.get(adView.shownIndex);
            String adContent = entry.content;
            if (ImpressionSender.sendImpression(view, adView.adProperties, adContent)) {
                // The count rises only when ImpressionSender reports success.
                adView.impressionCount++;
                AdViewUtil.logDebug("AdView", "adimpressionCounter:" + Integer.toString(adView.impressionCount));
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        //if interstitial
        if (adView.isInterstitial && adView.interstitialCloseButton) {
            adView.setinterstitialForm(view);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AdViewUtil.logDebug("AdView", "ReceivedError");
        // Any load error is reported as a failed ad to the listener for the current mode.
        adView.notifyAdFailed();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // When offline with the alert on, the dialog is up and the link is dropped.
        if (!adView.showOfflineAlert(view)) {
            return true;
        }

        adView.clickUrl = url;
        if (adView.isInterstitial) {
            // With a close button, a tap opens the link, through the dialog if bannerTapAlert is
            // set; without one, the tap stops the timeout and only reports a click.
            if (adView.interstitialCloseButton) {
                if(adView.bannerTapAlert) {
                    adView.showLinkAlert(view);
                } else {

                    adView.notifyInterstitialLinkOpened();
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }else{
                if (adView.timer != null) {
                    adView.timer.cancel();
                }
                adView.notifyInterstitialClicked();
            }

        } else {// if banner
            if(adView.bannerTapAlert) {
                adView.showLinkAlert(view);
            } else {
                adView.notifyBannerReady();
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }

        // Always true, so the WebView never navigates away from the ad itself.
        return true;
    }

}
