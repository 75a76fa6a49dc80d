/*
 * Launches SplashActivity from the package's launch intent after installing a Play Store record
 * with a chosen versionName. A current version leads to TopActivity after two seconds of looper
 * time. A too-old version shows a CustomDialog whose single button closes the app.
 */
package com.pelnetia.catchew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.customview.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Must run before launch because the version check happens during activity set-up.
     */
    static void installPlayStore(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        info.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ActivityController<SplashActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelnetia.catchew");
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    @Test
    public void launchStartsTopScreenAfterTwoSeconds() {
        installPlayStore("41.4.19-31 [0] [PR] 612345678");
        SplashActivity splash = launch().get();
        // Nothing has started at 1900 ms, and TopActivity has started by 2100 ms, which places the
        // delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A launch with no subscription leaves the user state at 1.
        assertEquals(1, AsahiShimbunApplication.getUserState(splash));
    }

    @Test
    public void tooOldPlayStoreShowsErrorThenCloses() {
        // Version "3.10.9" is one the splash rejects.
        installPlayStore("3.10.9");
        SplashActivity splash = launch().get();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.google_play_invalid_version),
                ((android.widget.TextView) dialog.findViewById(R.id.custom_dialog_screen_tv_message)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_screen_bt_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Closing from the error dialog starts no other screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
