/*
 * Activity that shows a page in a WebView, taking the address and the title bar text from the
 * "url" and "title" intent extras. Non-http addresses always load; http ones load only while a
 * network is available, and otherwise an error text replaces the WebView.
 */
package com.pelnetia.catchew.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.NetworkUtils;

/**
 * web viewer
 * 
 */
public class WebViewActivity extends ActivityBase {

    WebView webView;

    String url = null;

    boolean pendingLoad = true;

    private TextView errorText;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupAndLoad(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setFocusable(true);
        webView.setWebChromeClient(new WebViewChromeClient(this));
        // The clients are installed before loadUrl so they also handle the first load.
        webView.setWebViewClient(new WebViewPageClient(this));
        webView.loadUrl(url);
    }

    protected void showLoadError() {

        // Hides the WebView so only the error text occupies its place.
        errorText.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        boolean isHttpUrl = CommonUtils.isHttpUrl(url);
        ((TitleBarView) findViewById(R.id.title_bar_fl)).bindTitleBar(this, 1, title);
        webView = (WebView) findViewById(R.id.activity_web_view_wv);
        errorText = (TextView) findViewById(R.id.activity_web_view_tv_error);

        // For example, a non-http address opens offline, while an http address with no network
        // goes to showLoadError and nothing is loaded.
        if (!isHttpUrl || NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            setupAndLoad(url);
        } else {
            showLoadError();
        }
    }

}
