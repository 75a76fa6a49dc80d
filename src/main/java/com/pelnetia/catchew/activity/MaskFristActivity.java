/*
 * Entry activity that first checks for a recent Play Store: without one it shows an error dialog,
 * and with one it finishes at once. When it is launched with the "widget" action, it either
 * restarts widget data loading through WidgetAsahiUpdateService when the database is gone, or
 * broadcasts ACTION_VIEW_APP with the article position.
 */
package com.pelnetia.catchew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.database.DatabaseManager;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.widget.WidgetAsahiUpdateService;

public class MaskFristActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonUtils.hasRecentPlayStore(getApplicationContext())) {
            if (TextUtils.equals("widget", getIntent().getAction())) {

                if (!DatabaseManager.databaseExists(getApplicationContext())) {
                    showToast(getString(R.string.g02_data_was_clearned));
                    // update data
                    getApplicationContext().startService(
                            new Intent(getApplicationContext(), WidgetAsahiUpdateService.class));
                } else {
                    Intent intent = new Intent("com.pelnetia.catchew.ACTION_VIEW_APP");
                    intent.putExtra("ex_article_position",
                            getIntent().getIntExtra("ex_article_position", 0));
                    // SendReceiver handles this action and starts ArticleDetailActivity; the
                    // position defaults to 0 when the launching intent lacks it.
                    sendBroadcast(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
            finish();
        } else {
            // warning
            // invalid google play version
            showErrorDialogWithButtons(getString(R.string.error_dialog_title),
                    getString(R.string.google_play_invalid_version), getString(R.string.ok), null, null, null);
            // The activity is not finished on this branch; what happens after the dialog closes is
            // left to the dismiss listener.
            errorDialog.setOnDismissListener(new MaskFirstDismissListener(this));
        }
    }
}
