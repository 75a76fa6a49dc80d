/*
 * Handles the interstitial close button: it cancels any running timeout timer so no timeout notice
 * follows, then reports the tap as a click.
 */
package jp.co.dorvalio.sdads.android;

import android.view.View;

class InterstitialCloseListener implements View.OnClickListener {
    private final AdView adView;

    InterstitialCloseListener(AdView adView) {
        this.adView = adView;
    }
    @Override
    public void onClick(View webView) {
        if (adView.timer != null) {
            adView.timer.cancel();
        }
        adView.notifyInterstitialClicked();
    }
}
