/*
 * Open button of the link dialog: it closes the dialog, clears alertShown, notifies the listener
 * for the current mode and opens clickUrl in an external activity.
 */
package jp.co.dorvalio.sdads.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class LinkAlertOpenListener implements DialogInterface.OnClickListener {
    private final AdView adView;

    LinkAlertOpenListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        d.dismiss();
        adView.alertShown = false;

        if (adView.isInterstitial) {
            adView.notifyInterstitialLinkOpened();
        } else {
            adView.notifyBannerReady();
        }
        // clickUrl is the URL saved when the tap was intercepted.
        adView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adView.clickUrl)));
    }
}
