/*
 * Chrome client that forwards a web view's page load progress to the activity's window progress
 * bar.
 */
package com.pelnetia.catchew.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {
  final WebViewActivity activity;

  WebViewChromeClient(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    // WebView reports 0 to 100 and Activity.setProgress takes 0 to 10000, so 45 becomes 4500 and
    // 100 fills the bar.
    activity.setProgress(newProgress * 100);
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    if (title != null && title.length() > 0) {

    }
  }
}
