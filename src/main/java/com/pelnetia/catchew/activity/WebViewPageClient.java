package com.pelnetia.catchew.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.pelnetia.catchew.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class WebViewPageClient extends WebViewClient {
  final WebViewActivity activity;

  WebViewPageClient(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // Cleared first, so errors that arrive after the page has finished no longer show a load
    // error.
    activity.pendingLoad = false;
    super.onPageFinished(view, url);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // A load error is shown only while a load is pending.
    if (activity.pendingLoad) {
      activity.showLoadError();
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // http and https links load in this WebView and become the current url. Any other scheme goes
    // to an external app through ACTION_VIEW, if one takes it.
    if (url.startsWith("http:") || url.startsWith("https:")) {
      // handle url load
      activity.webView.loadUrl(url);

      // update url
      try {
        // Stored decoded, so "%20" becomes a space.
        activity.url = URLDecoder.decode(url, "UTF8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    } else {
      // for other url should use intent to open
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      try {
        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // No app takes this scheme: the tap does nothing.
        LogUtils.logError("WebViewPageClient", e.getMessage());
      }
    }

    // True stops the WebView from loading the url itself, since every url is handled above.
    return true;
  }
}
