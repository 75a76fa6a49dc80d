/*
 * A second WebView that AdView builds in init for expanded content. Construction configures it
 * like the banner, attaches an ExpandedViewClient tied to the owning AdView and registers an
 * ExpandJsBridge as the JavaScript object expand.
 */
package jp.co.dorvalio.sdads.android;

import android.content.Context;
import android.webkit.WebView;

import jp.co.dorvalio.sdads.android.cache.AdViewUtil;

/**
 * Web view for the expanded ad content.
 */
public class ExpandedWebView extends WebView {

    private final AdView adView;

    public ExpandedWebView(AdView adView, Context context) {
        super(context);
        this.adView = adView;
        this.initClient();
    }

    private void initClient() {
        AdViewUtil.configureWebView(this);
        this.setWebViewClient(new ExpandedViewClient(adView));
        this.addJavascriptInterface(new ExpandJsBridge(this), "expand");
    }

}
