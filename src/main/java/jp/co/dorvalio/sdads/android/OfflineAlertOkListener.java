/*
 * OK button of the offline dialog: it closes the dialog, clears alertShown so rotation resumes and
 * restarts the timeout timer that showOfflineAlert cancelled.
 */
package jp.co.dorvalio.sdads.android;

import android.content.DialogInterface;

class OfflineAlertOkListener implements DialogInterface.OnClickListener {
    private final AdView adView;

    OfflineAlertOkListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        d.dismiss();
        adView.alertShown = false;
        adView.startTimeoutTimer();
    }

}
