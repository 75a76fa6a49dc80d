/*
 * Tests the settings page reached from TopActivity's header setting button, reusing
 * TopActivityTest's static helpers. setUp stores a keyword, starts the top screen, clears its
 * dialogs, and keeps the SettingFragment that becomes the current page. open taps a row, checks
 * the intent the top screen started, and builds that activity from the same intent, since
 * Robolectric records started activities without launching them. The tests cover the values the
 * page shows, font size, thumbnails, the widget interval alarm, registration and the web pages.
 */
package com.pelnetia.catchew.activity;

import static com.pelnetia.catchew.activity.TopActivityTest.closeDialogs;
import static com.pelnetia.catchew.activity.TopActivityTest.page;
import static com.pelnetia.catchew.activity.TopActivityTest.startTop;
import static com.pelnetia.catchew.activity.TopActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.TestSupport;
import com.pelnetia.catchew.model.SubscriptionManager;
import com.pelnetia.catchew.readimage.SettingFragment;
import com.pelnetia.catchew.util.PrefUtils;
import com.pelnetia.catchew.util.billing.BillingHelper;
import com.pelnetia.catchew.widget.Widget4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context app;
    private TopActivity top;
    private SettingFragment settings;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
        // The word is saved under "pre_setting_word2", yet the page shows it in the keyword1 row
        // and hides the keyword2 row.
        PrefUtils.putString(app, "pre_setting_word2", "snow");
        top = startTop();
        closeDialogs();
        tap(top.findViewById(R.id.action_menu_item_btn_setting));
        settings = (SettingFragment) page(top);
    }

    private String text(int id) {
        return ((TextView) settings.getView().findViewById(id)).getText().toString();
    }

    /** Taps a settings row and starts the screen it asks for, as the phone would. */
    private <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
        // Lets main-looper work from earlier taps run out before the row is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        settings.getView().findViewById(row).performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void settingsPageShowsTheCurrentValues() {
        // With fresh prefs, the page shows font size 26px, thumbnails on, widget updates never,
        // and no advertising area.
        assertEquals("26px", text(R.id.activity_setting_tv_font_size));
        assertEquals(app.getString(R.string.f01_setting_displaying_image), text(R.id.activity_setting_tv_displaying_image));
        assertEquals("snow", text(R.id.activity_setting_tv_keyword1));
        assertEquals(View.GONE, settings.getView().findViewById(R.id.activity_setting_tv_keyword2).getVisibility());
        assertEquals(app.getString(R.string.f03_setting_updating_widget_never), text(R.id.activity_setting_tv_update_widget));
        assertEquals(View.GONE, top.findViewById(R.id.advertising_sdk_ll).getVisibility());
    }

    @Test
    public void fontSizeSeekBarSavesAndPreviews() {
        ActivityController<SettingFontSizeActivity> c = open(R.id.activity_setting_fl_font_size, SettingFontSizeActivity.class);
        ((SeekBar) c.get().findViewById(R.id.activity_setting_font_size_sb)).setProgress(20);
        assertEquals(32, PrefUtils.getInt(app, "pre_article_detail_font_size", 0));
        assertEquals(32f, ((TextView) c.get().findViewById(R.id.activity_setting_font_size_tv_preview_content)).getTextSize(), 0.01);
        c.pause().stop().destroy();
        // onResume is called by hand so the page rereads the saved value after the font screen is
        // destroyed.
        settings.onResume();
        assertEquals("32px", text(R.id.activity_setting_tv_font_size));
    }

    @Test
    public void thumbnailChoiceIsSaved() {
        ActivityController<SettingDisplayingImageActivity> c = open(R.id.activity_setting_fl_displaying_image,
                SettingDisplayingImageActivity.class);
        assertTrue(((RadioButton) c.get().findViewById(R.id.activity_setting_display_image_rb_yes)).isChecked());
        ((RadioButton) c.get().findViewById(R.id.activity_setting_display_image_rb_no)).setChecked(true);
        // The assertion follows pause, the point at which the choice is shown to be saved. The
        // default of true means that reading false proves a value was written.
        c.pause();
        assertFalse(PrefUtils.getBoolean(app, "setting display thumbnail image", true));
    }

    @Test
    public void widgetIntervalIsSavedAndTheAlarmSetAgain() {
        // Creates one Widget4x2 so that finishing the widget screen has a widget to schedule
        // updates for.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget4x2.class, R.layout.widget_4x2);
        ActivityController<SettingWidgetActivity> c = open(R.id.activity_setting_fl_update_widget, SettingWidgetActivity.class);
        ((RadioButton) c.get().findViewById(R.id.activity_setting_widget_rb_one_hour)).setChecked(true);
        // Recording the time before finish lets the alarm be checked as one hour (3600000 ms)
        // after it, within 5 seconds.
        long before = System.currentTimeMillis();
        // Finishing saves the one-hour interval and sets an RTC_WAKEUP alarm.
        c.get().finish();
        assertEquals(3600000L, PrefUtils.getLong(app, "pre_setting_update_widget", 0L));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 3600000L) < 5000);
    }

    @Test
    public void registrationAnswersUnpaidUntilTheStoreReportsTheSubscription() {
        ActivityController<SettingRegisterMemberActivity> c = open(R.id.activity_setting_fl_member,
                SettingRegisterMemberActivity.class);
        SettingRegisterMemberActivity member = c.get();
        // With no subscription, the buy button shows the subscriptions-not-available message, the
        // user state stays 1, and the registered-user section stays hidden.
        member.findViewById(R.id.activity_setting_register_member_iv_goto_buy).performClick();
        assertEquals(app.getString(R.string.f04_iab_subscriptions_not_available),
                ((TextView) TopActivityTest.dialog().findViewById(R.id.custom_dialog_screen_tv_message)).getText().toString());
        assertEquals(1, AsahiShimbunApplication.getUserState(app));
        assertEquals(View.GONE, member.findViewById(R.id.activity_setting_register_member_for_registered_user).getVisibility());
        // a later dialog gets the buttons asked for, not the close button of the one before
        TopActivityTest.dialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean[] chosen = {false};
        // The positive button of this later dialog must run the given listener, which sets
        // chosen[0].
        member.showErrorDialogWithButtons("Title", "Message", "Yes", v -> chosen[0] = true, "No", null);
        TopActivityTest.dialog().findViewById(R.id.custom_dialog_screen_bt_positive).performClick();
        assertTrue(chosen[0]);
        c.pause().stop().destroy();

        // With a subscription set, reopening the screen reports user state 3 and shows the
        // registered-user section. Its store button opens the app's store page, and a further
        // SubscriptionManager.setUp leaves the state at 3.
        BillingHelper.setSubscribedForTest("subscription_001");
        member = open(R.id.activity_setting_fl_member, SettingRegisterMemberActivity.class).get();
        assertEquals(3, AsahiShimbunApplication.getUserState(app));
        assertEquals(View.VISIBLE, member.findViewById(R.id.activity_setting_register_member_for_registered_user).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        member.findViewById(R.id.activity_setting_register_member_iv_goto_googleplay).performClick();
        Intent store = shadowOf(member).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.pelnetia.catchew", store.getDataString());
        new SubscriptionManager(app).setUp();
        assertEquals(3, AsahiShimbunApplication.getUserState(app));
    }

    @Test
    public void webPagesLoadWithTheirTitlesAndShowTheErrorOffline() {
        WebViewActivity copyright = open(R.id.activity_setting_fl_copyright, WebViewActivity.class).get();
        ShadowWebView web = shadowOf(copyright.webView);
        assertEquals("file:///android_asset/copyright.html", web.getLastLoadedUrl());
        assertEquals(app.getString(R.string.f01_setting_copyright_tv),
                ((TextView) copyright.findViewById(R.id.title_bar_tv)).getText().toString());
        // A URL with %20 is loaded as given, while the activity's url field holds the decoded form
        // with a space.
        web.getWebViewClient().shouldOverrideUrlLoading(copyright.webView, "http://app.news.example/a%20b.html");
        assertEquals("http://app.news.example/a%20b.html", web.getLastLoadedUrl());
        assertEquals("http://app.news.example/a b.html", copyright.url);
        // a link that no app takes does nothing
        shadowOf(copyright.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an unresolvable intent throw. A true return with no
        // exception shows the mailto link is handled by doing nothing.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(copyright.webView, "mailto:news@example.org"));
        shadowOf(copyright.getApplication()).checkActivities(false);

        // Going offline before opening help makes the screen show its error text and hide the
        // WebView.
        TestSupport.setOffline();
        WebViewActivity help = open(R.id.activity_setting_fl_help, WebViewActivity.class).get();
        assertEquals(app.getString(R.string.f01_setting_help_tv),
                ((TextView) help.findViewById(R.id.title_bar_tv)).getText().toString());
        assertEquals(View.VISIBLE, help.findViewById(R.id.activity_web_view_tv_error).getVisibility());
        assertEquals(View.GONE, help.webView.getVisibility());
    }
}
