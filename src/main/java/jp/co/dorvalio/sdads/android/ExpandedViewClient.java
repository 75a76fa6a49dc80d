/*
 * Client for the expanded web view: a finished real page makes the view visible and errors are
 * reported as ad failures. Links load in place once; after that they open externally and the view
 * closes a second later.
 */
package jp.co.dorvalio.sdads.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.dorvalio.sdads.android.cache.AdViewUtil;

public class ExpandedViewClient extends WebViewClient {

    final AdView adView;

    public ExpandedViewClient(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The about:blank left behind by closeExpandedView must not make the view visible again.
        if (url == null || url.equals("about:blank") || adView.destroyed) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AdViewUtil.logDebug("AdView", "ReceivedError");
        adView.notifyAdFailed();
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(adView.showOfflineAlert(view)) {
            // The first link loads inside the view; later ones open in an external activity.
            if (!adView.redirected) {
                adView.redirected = true;
                return super.shouldOverrideUrlLoading(view, url);
            }
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            adView.handler.postDelayed(new ReloadExpandedRunnable(this), 1000);
        }
        return true;
    }
}
