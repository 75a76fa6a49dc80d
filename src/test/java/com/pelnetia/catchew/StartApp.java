/*
 * Robolectric runner that brings the app up as a device would. It starts StubServer on the
 * stubs/data directory, installs one extra package, fires the app's launch intent, and then
 * advances the paused main looper in real time for a set number of seconds. On each 50 ms tick it
 * completes loads handed to WebViews, and it launches any activity of the app's own package that
 * was started, making that the new top. The final top activity, with any dialog showing, is drawn
 * to a PNG file.
 */
package com.pelnetia.catchew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's start, not a test: `mvn test -Dtest=StartApp` (see README). It plays the phone's part:
 * starts the stand-in servers, installs a Play Store package, launches the LAUNCHER activity,
 * starts each activity the app asks for, lets the main looper and clock run in real time, and
 * saves what the screen shows as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The run length comes from the start.seconds system property and is 8 seconds when the
        // property is unset.
        long seconds = Long.getLong("start.seconds", 8);
        StubServer.start(new File("stubs/data"));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionName = "41.4.19-31 [0] [PR] 612345678";
        // From here on, the package manager reports this package as installed, with this version
        // name.
        shadowOf(app.getPackageManager()).installPackage(playStore);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = launch(intent);
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // Sleeping 50 ms and then idling the looper for 50 ms keeps the Robolectric clock in
            // step with the wall clock, so timed posts fire at about their real delays.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            finishWebPages(top.getWindow().getDecorView());
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents for other packages, such as a store page, are ignored, and only the app's
            // own activities are launched.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                // The earlier activity is not finished; only the latest one is scanned and
                // captured.
                top = launch(next);
            }
        }
        screenshot(top, new File("target/screen.png"));
    }

    /**
     * Last content seen for each WebView, so the page callbacks fire once per new load.
     */
    private final Map<WebView, Object> pages = new HashMap<>();

    /** The phone's WebView engine: a page that was handed new content finishes loading. */
    private void finishWebPages(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            Object page = shadowOf(web).getLastLoadDataWithBaseURL();
            // put returns the previous content. The identity comparison fires the callbacks only
            // when a different object was loaded, and nothing happens for a WebView with no
            // client.
            if (page != null && pages.put(web, page) != page && shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageStarted(web, "about:blank", null);
                shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishWebPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("[start] starting " + intent.getComponent().getClassName());
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out before the loop scans them.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // The dialog is centred over a half-dim black layer; for example, a 600 by 400 dialog
            // is shifted by (60, 440).
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            canvas.drawARGB(0x88, 0, 0, 0);
            d.draw(canvas);
        }
        // try-with-resources closes the file even when compression fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] " + activity.getClass().getSimpleName() + " on screen, saved " + file);
    }
}
