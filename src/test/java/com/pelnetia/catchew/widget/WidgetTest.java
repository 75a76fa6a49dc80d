/*
 * Robolectric tests that drive the home-screen widgets through ShadowAppWidgetManager, which
 * places the 4x2 and 4x4 providers and renders their current RemoteViews into real views that the
 * assertions read. A click on a widget view queues an intent: a service start, an activity start
 * or a broadcast. The test takes that intent from the application's shadow and runs it by hand, so
 * every step from tap to screen runs in order. The preference "pre_widget_show_dialog" decides
 * whether a widget shows its guide or its news. Static state in WidgetStore and in the update
 * service's running flag is shared by all tests and is reset after each one.
 */
package com.pelnetia.catchew.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.TestSupport;
import com.pelnetia.catchew.activity.ArticleDetailActivity;
import com.pelnetia.catchew.activity.MaskFristActivity;
import com.pelnetia.catchew.activity.WidgetToast;
import com.pelnetia.catchew.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    /**
     * Robolectric's shadow of the widget manager: createWidget places a widget of the given
     * provider and layout, and getViewFor inflates what that widget currently shows.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestSupport.freshApp();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        // These fields are static and outlive a test, so clearing them keeps one test's stored
        // articles, guide flag or still-running service from leaking into the next.
        WidgetStore.items.clear();
        WidgetStore.dialogShown = false;
        WidgetAsahiUpdateService.running = false;
    }

    /**
     * Casts to TextView, so viewId must name a text view of that widget's layout; an id the layout
     * lacks gives null and then a NullPointerException on getText.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE of the rendered view; the rows use INVISIBLE and the
     * guide uses GONE.
     */
    private int visibility(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId).getVisibility();
    }

    /** Runs the update service as Android would for the intent the app sent, until its load ends. */
    private void runService(Intent intent) throws Exception {
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as a first start by
        // the system would; the load goes on after it returns, so the next line polls the static
        // running flag.
        Robolectric.buildService(WidgetAsahiUpdateService.class, intent).create().startCommand(0, 1);
        TestSupport.waitFor(() -> !WidgetAsahiUpdateService.running);
    }

    @Test
    public void placedWidgetsShowTheGuideThenTheNewsAfterOk() throws Exception {
        // No guide preference is set here, so both new widgets start on the guide with the main
        // list GONE; only the OK tap starts the update service.
        int small = widgets.createWidget(Widget4x2.class, R.layout.widget_4x2);
        int large = widgets.createWidget(Widget4x4.class, R.layout.widget_4x4);
        assertEquals(View.VISIBLE, visibility(small, R.id.widget_4x2_ll_guide));
        assertEquals(View.GONE, visibility(small, R.id.widget_4x2_ll_main));
        widgets.getViewFor(small).findViewById(R.id.widget_4x2_bt_ok).performClick();
        // getNextStartedService removes the intent it returns from the shadow's queue, so each
        // call sees the next start.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WidgetAsahiUpdateService.class.getName(), start.getComponent().getClassName());
        runService(start);
        // After OK, the preference is stored as true; the other tests set it directly to skip the
        // guide.
        assertTrue(PrefUtils.getBoolean(app, "pre_widget_show_dialog", false));
        assertEquals(View.GONE, visibility(small, R.id.widget_4x2_ll_guide));
        assertEquals("City opens new riverside park", text(small, R.id.widget_4x2_tv_title_first));
        assertEquals("2026/12/16 08:30", text(small, R.id.widget_4x2_tv_date_second));
        // the news feed's first group has two articles: the other rows stay empty
        assertEquals(View.INVISIBLE, visibility(small, R.id.widget_4x2_ll_third));
        // One service run fills both widget sizes from the same group: the 4x4 widget shows the
        // second article and leaves its fifth row empty.
        assertEquals(View.INVISIBLE, visibility(large, R.id.widget_4x4_ll_fifth));
        assertEquals("Winter storm expected this weekend", text(large, R.id.widget_4x4_tv_title_second));
        // the thumbnail arrives later and goes to the widget it was loaded for
        TestSupport.waitFor(() -> visibility(small, R.id.widget_4x2_iv_photo_first) == View.VISIBLE);
    }

    @Test
    public void reloadWithoutNetworkShowsTheErrorToast() throws Exception {
        // With the guide already accepted and no stored articles, a new widget shows its no-data
        // text rather than rows.
        PrefUtils.putBoolean(app, "pre_widget_show_dialog", true);
        int small = widgets.createWidget(Widget4x2.class, R.layout.widget_4x2);
        assertEquals(View.VISIBLE, visibility(small, R.id.widget_4x2_tv_no_data));
        TestSupport.setOffline();
        widgets.getViewFor(small).findViewById(R.id.widget_4x2_iv_reload).performClick();
        runService(shadowOf(app).getNextStartedService());
        // Idling the main looper runs the work the service posted, so the WidgetToast start is
        // queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toast = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetToast.class.getName(), toast.getComponent().getClassName());
        // setup() takes WidgetToast through create, start and resume; the toast the test expects
        // is the network error string.
        Robolectric.buildActivity(WidgetToast.class, toast).setup();
        assertEquals(app.getString(R.string.g02_dialog_widget_error_network), TestSupport.latestToast());
    }

    @Test
    public void rowTapOpensTheArticleThroughTheMaskAndTheReceiver() throws Exception {
        PrefUtils.putBoolean(app, "pre_widget_show_dialog", true);
        int small = widgets.createWidget(Widget4x2.class, R.layout.widget_4x2);
        // A plain intent with no extras runs the full update, so the widget has rows to tap.
        runService(new Intent(app, WidgetAsahiUpdateService.class));
        // Clears activities started during the update, so the next one read is the one the row tap
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // The second row is expected to open the article at position 1, so positions count from 0.
        widgets.getViewFor(small).findViewById(R.id.widget_4x2_ll_second).performClick();
        Intent mask = shadowOf(app).getNextStartedActivity();
        assertEquals(MaskFristActivity.class.getName(), mask.getComponent().getClassName());
        Robolectric.buildActivity(MaskFristActivity.class, mask).setup();
        // The detail activity is started by the receiver, per the test name, only after the main
        // looper runs what the mask sent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("ex_article_position", -1));
        assertTrue(detail.getBooleanExtra("ex_widget", false));
        ArticleDetailActivity opened = Robolectric.buildActivity(ArticleDetailActivity.class, detail).setup().get();
        assertFalse(opened.isFinishing());

        // with no database yet the mask says so and starts the update
        app.deleteDatabase("asahi.db");
        Robolectric.buildActivity(MaskFristActivity.class, mask).setup();
        assertEquals(app.getString(R.string.g02_data_was_clearned), TestSupport.latestToast());
        assertEquals(WidgetAsahiUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theIntervalArmsTheAlarmWhichStartsTheUpdateAndBootDoesToo() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        widgets.createWidget(Widget4x2.class, R.layout.widget_4x2);
        // No update interval is stored yet, so resetAlarm is expected to schedule nothing.
        CommonWidget.resetAlarm(app);
        assertNull(alarms.getNextScheduledAlarm());
        // The interval of 1,800,000 ms is 30 minutes.
        PrefUtils.putLong(app, "pre_setting_update_widget", 1800000L);
        long now = System.currentTimeMillis();
        CommonWidget.resetAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // now is taken before resetAlarm, so the trigger must fall within 5 s of now plus
        // 1,800,000 ms, which allows for the time spent between the two calls.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 1800000L) < 5000);
        // fireAlarm sends the alarm's PendingIntent; idling then delivers it to its receiver,
        // which starts the service.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetAsahiUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // an alarm that arrives late only arms the next one
        Intent late = new Intent(app, TimeAlarm.class).putExtra("TIME UPDATE WIDGET", System.currentTimeMillis() - 5000);
        new TimeAlarm().onReceive(app, late);
        // The service the alarm started was already taken from the queue above, so null shows that
        // the late alarm started none.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + 1700000L);

        // The boot broadcast reaches the app's own receiver only when the main looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetAsahiUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the system restarts the sticky service with no intent: it updates all the same
        Robolectric.buildService(WidgetAsahiUpdateService.class).create().get().onStartCommand(null, 0, 2);
        assertTrue(WidgetAsahiUpdateService.running);
        TestSupport.waitFor(() -> !WidgetAsahiUpdateService.running);
    }
}
