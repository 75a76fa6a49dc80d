/*
 * Splash screen that, when a recent Play Store is present, sets up a SubscriptionManager and
 * schedules SplashStartTask two seconds later. Otherwise it shows an error dialog and leaves the
 * next step to its dismiss listener. startTop moves on to TopActivity and finishes the splash, and
 * onResume calls it directly when readyToNavigate is set.
 */
package com.pelnetia.catchew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.model.SubscriptionManager;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.LogUtils;

/**
 * splash Activity
 * 
 *
 */
public class SplashActivity extends ActivityBase {

    /**
     * Package-visible flag that this class only reads; it defaults to false.
     */
    boolean readyToNavigate;

    // The helper object
    private SubscriptionManager billingHelper;

    final void startTop() {
        Intent intent = new Intent(getApplicationContext(), TopActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from TopActivity does not
        // return here.
        finish();
    }

    private void checkIsCurrentTask() {
        //run in main thread
        Handler handler = new Handler();
        // The Handler is created on the calling thread, which is the main thread when this is
        // called from onCreate.
        handler.postDelayed(new SplashStartTask(this), 2000);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        if (CommonUtils.hasRecentPlayStore(getApplicationContext())) {
            billingHelper = new SubscriptionManager(this);
            billingHelper.setUp();
            checkIsCurrentTask();
        } else {
            // warning
            // invalid google play version
            showErrorDialogWithButtons(getString(R.string.error_dialog_title),
                    getString(R.string.google_play_invalid_version), getString(R.string.ok), null, null, null);
            errorDialog.setOnDismissListener(new SplashDismissListener(this));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.logDebug("SplashActivity", "Destroying IabHelper.");
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onResume()
     */
    @Override
    protected void onResume() {
        // Checked before super.onResume, so navigation starts before the rest of the resume work.
        if (readyToNavigate) {
            startTop();
        }
        super.onResume();
    }
}
