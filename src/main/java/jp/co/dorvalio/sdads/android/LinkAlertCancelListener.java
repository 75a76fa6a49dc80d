/*
 * Cancel button of the link dialog: it clears alertShown so rotation resumes, closes the dialog
 * and starts a fresh timeout timer, because showLinkAlert cancelled the old one.
 */
package jp.co.dorvalio.sdads.android;

import android.content.DialogInterface;

class LinkAlertCancelListener implements DialogInterface.OnClickListener {
    private final AdView adView;

    LinkAlertCancelListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        adView.alertShown = false;
        d.dismiss();
        adView.startTimeoutTimer();
    }

}
