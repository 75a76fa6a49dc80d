/*
 * Puts the Robolectric process into a known state before a test and provides the waiting and
 * network helpers that the activity tests share. freshApp clears the ArticleManager and
 * DatabaseManager singletons and the subscription override, starts StubServer on stubs/data, and
 * installs a Play Store package record. setOffline removes the active network. waitFor pumps the
 * main looper alongside real time until a condition holds. freshApp has to run before any screen
 * is built, because the static singletons would otherwise keep articles and an open database from
 * the test before.
 */
package com.pelnetia.catchew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.database.DatabaseManager;
import com.pelnetia.catchew.util.billing.BillingHelper;

import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up for the tests: the phone's state, the stand-in servers and waiting. */
public final class TestSupport {
    private TestSupport() {
    }

    /** A fresh process: no loaded articles, no open database, stand-ins running, not subscribed. */
    public static Context freshApp() throws Exception {
        // Reflection sets each class's private static "instance" field to null so that the next
        // getInstance builds a new object. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException and every test fails in set-up.
        for (Class<?> c : new Class<?>[] {ArticleManager.class, DatabaseManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Passing null drops any subscription a previous test set, so every test starts as an
        // unpaid user.
        BillingHelper.setSubscribedForTest(null);
        StubServer.start(new File("stubs/data"));
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionName = "41.4.19-31 [0] [PR] 612345678";
        // Gives code that reads the installed store's version a package to find.
        // SplashActivityTest installs its own record with a different versionName.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
        return RuntimeEnvironment.getApplication();
    }

    /** The text of the latest toast, which the app shows in a view of its own. */
    public static String latestToast() {
        // Assumes the toast's view is a TextView; any other view type fails with
        // ClassCastException.
        return ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network info, the app sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, in step with real time for background work, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 15-second limit is measured in wall-clock time, not looper time, so a condition that
        // never holds costs 15 real seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep gives background threads, such as loads from StubServer, real time to
            // progress. idleFor then moves the main looper's clock by the same 20 ms, so posted
            // and delayed callbacks also run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks once more after the loop, so a condition that became true on the last step still
        // passes and a timeout fails with "timed out" instead of returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }
}
