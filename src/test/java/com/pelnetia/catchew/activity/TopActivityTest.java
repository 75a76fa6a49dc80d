/*
 * Tests TopActivity and holds static helpers that SettingsTest reuses. startTop builds the screen
 * and waits for the side menu list to fill. The dialog helpers read the latest CustomDialog. tap
 * and pull build touch sequences from MotionEvents with a shared down time. The tests cover menu
 * contents, category navigation, pull-to-refresh, header buttons gated by user state, menu
 * toggling, starting offline, and dialogs waiting their turn.
 */
package com.pelnetia.catchew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.TestSupport;
import com.pelnetia.catchew.customview.CustomDialog;
import com.pelnetia.catchew.customview.PullToRefreshView;
import com.pelnetia.catchew.readimage.ArticleFragment;
import com.pelnetia.catchew.readimage.BaseFragment;
import com.pelnetia.catchew.readimage.KeywordFragment;
import com.pelnetia.catchew.readimage.ReadImageFragment;
import com.pelnetia.catchew.readimage.SettingFragment;
import com.pelnetia.catchew.util.PrefUtils;
import com.pelnetia.catchew.util.billing.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
    }

    public static TopActivity startTop() throws Exception {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        ListView menu = top.findViewById(R.id.actions_lv);
        // The menu counts its footer as a row, so a count above 1 means the categories have
        // loaded.
        TestSupport.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 1);
        return top;
    }

    public static void waitForDialog() throws Exception {
        // Requires the dialog to be both a CustomDialog and showing, because a queued dialog may
        // exist before it is shown.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    public static CustomDialog dialog() {
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    public static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    public static void closeDialogs() {
        // The first idle lets pending dialogs appear. Each dismissal is followed by 200 ms of idle
        // because the next queued dialog is shown only after the previous one closes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    public static BaseFragment page(TopActivity top) {
        return (BaseFragment) top.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    public static ListView pageList(TopActivity top) {
        return page(top).getView().findViewById(R.id.fragment_article_list_lv);
    }

    public static View menuRow(TopActivity top, int position) {
        ListView menu = top.findViewById(R.id.actions_lv);
        // Builds a new row view from the adapter rather than reading a list child, so rows that
        // are off screen can be reached as well; clicks act on this new view's listeners.
        return menu.getAdapter().getView(position, null, menu);
    }

    public static void tap(View v) {
        // DOWN and UP are sent at (5, 5), 50 ms apart, with the same down time, and then 300 ms of
        // idle lets the click and its effects run.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** A finger's pull: a down at y, then moves of step px, 500 px in all, then the release. */
    public static void pull(View v, float x, int y, int step) {
        pull(v, x, y, step, 500, MotionEvent.ACTION_UP);
    }

    /** A pull of length px that ends with the given action. */
    public static void pull(View v, float x, int y, int step, int length, int end) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves go from y+step to y+length. With step 4 and length 60, that is 15 moves at y+4 to
        // y+60; with length 500, it is 125 moves.
        for (int d = step; d <= length; d += step) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y + d, 0));
        }
        // The last event has time t+600 at the full length. Passing ACTION_MOVE as the end keeps
        // the finger down, so no refresh is triggered.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, end, x, y + length, 0));
    }

    @Test
    public void loadShowsTheMenuAndTheFirstCategory() throws Exception {
        TopActivity top = startTop();
        ListView menu = top.findViewById(R.id.actions_lv);
        // Seven category rows plus one footer give 8 adapter rows.
        assertEquals(1, menu.getFooterViewsCount());
        assertEquals(7 + 1, menu.getAdapter().getCount());
        View first = menuRow(top, 0);
        assertEquals("Top", ((TextView) first.findViewById(R.id.action_menu_item_article_tv)).getText());
        assertEquals("2", ((TextView) first.findViewById(R.id.action_menu_item_article_number_tv)).getText());
        assertEquals(View.VISIBLE, first.findViewById(R.id.action_menu_item_img_group).getVisibility());
        assertEquals(View.VISIBLE, menuRow(top, 4).findViewById(R.id.action_menu_item_img_group).getVisibility());
        assertEquals(View.GONE, menuRow(top, 1).findViewById(R.id.action_menu_item_img_group).getVisibility());
        // The first page is a KeywordFragment with two articles, and the test waits until the
        // first row's image has decoded.
        assertTrue(page(top) instanceof KeywordFragment);
        ListView list = pageList(top);
        assertEquals(2, list.getAdapter().getCount());
        TestSupport.waitFor(() -> list.getChildCount() > 0 && ((android.widget.ImageView) list.getChildAt(0)
                .findViewById(R.id.list_article_item_img)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // the feed's campaign message shows once
        waitForDialog();
        assertEquals("Welcome to Catchew News.\n\nPull the menu down to refresh the feeds.",
                dialogText(R.id.custom_dialog_screen_scroll_tv_message));
        // Once the campaign message is shown, "pre_campaign_show" is set to false so it is not
        // shown again.
        assertFalse(PrefUtils.getBoolean(app, "pre_campaign_show", true));
    }

    @Test
    public void categoryRowsOpenTheirListAcrossBothSectionsAndArticlesOpenTheDetail() throws Exception {
        TopActivity top = startTop();
        closeDialogs();
        // Row 5 selects category "2" and subcategory "1", a one-article list. Row 1 returns to a
        // two-article list, and tapping article 1 starts the detail screen with position 1.
        menuRow(top, 5).findViewById(R.id.action_menu_item_ll_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", top.getArticlesManager().getCategory());
        assertEquals("1", top.getArticlesManager().getSubCategory());
        ListView list = pageList(top);
        assertEquals(1, list.getAdapter().getCount());
        menuRow(top, 1).findViewById(R.id.action_menu_item_ll_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = pageList(top);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(top).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("ex_article_position", -1));
        assertEquals("Mayor announces new transport plan",
                ((com.pelnetia.catchew.model.Article) top.getArticlesManager().getCurrentArticles().get(1)).getDetail());
    }

    @Test
    public void pullingTheMenuReloadsAndShowsTheLastUpdate() throws Exception {
        TopActivity top = startTop();
        closeDialogs();
        // Resetting the last-update time to 0 means the later check for a value above 0 proves the
        // refresh saved a new time.
        PrefUtils.putLong(app, "LAST TIME UPDATE DATA SUCCESS", 0L);
        PullToRefreshView pull = top.findViewById(R.id.actions_pull_refresh_view);
        ((ListView) top.findViewById(R.id.actions_lv)).setSelection(0);
        // a short pull through the window moves the header as one sent to the view itself does
        top.actionsContentView.toggleActions();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        LinearLayout.LayoutParams header = (LinearLayout.LayoutParams) pull.getChildAt(0).getLayoutParams();
        // A held 60 px pull sent to the view itself sets the header margin used for comparison. A
        // cancel then ends that gesture.
        pull(pull, 10, 10, 4, 60, MotionEvent.ACTION_MOVE);
        int direct = header.topMargin;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 70, 0));
        int[] at = new int[2];
        // Window coordinates place the same gesture at offset (10, 10) inside the pull view when
        // it is sent through the decor view.
        pull.getLocationInWindow(at);
        View window = top.getWindow().getDecorView();
        pull(window, at[0] + 10, at[1] + 10, 4, 60, MotionEvent.ACTION_MOVE);
        assertEquals(direct, header.topMargin);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 70, 0));
        // Neither held pull started loading. The full 500 px pull released with UP does start
        // loading.
        assertFalse(top.isLoadingData());
        pull(pull, 10, 10, 4);
        assertTrue(top.isLoadingData());
        TestSupport.waitFor(() -> !top.isLoadingData());
        assertTrue(PrefUtils.getLong(app, "LAST TIME UPDATE DATA SUCCESS", 0L) > 0);
        String lastUpdate = ((TextView) pull.findViewById(R.id.pull_to_refresh_updated_at)).getText().toString();
        // The label must begin with the last-update text followed by the today text.
        assertTrue(lastUpdate, lastUpdate.startsWith(app.getString(R.string.pull_to_refresh_last_update)
                + app.getString(R.string.pull_to_refresh_today)));
    }

    @Test
    public void headerButtonsOpenTheirPagesAndRegistrationGatesPhotoAndClips() throws Exception {
        TopActivity top = startTop();
        closeDialogs();
        tap(top.findViewById(R.id.action_menu_item_btn_setting));
        assertTrue(page(top) instanceof SettingFragment);
        tap(top.findViewById(R.id.action_menu_item_btn_keyword));
        assertTrue(page(top) instanceof KeywordFragment);
        // The keyword button selects category "5".
        assertEquals("5", top.getArticlesManager().getCategory());
        // user state 1: photos and clips offer registration instead
        tap(top.findViewById(R.id.action_menu_item_btn_clip));
        assertEquals(app.getString(R.string.c05_dialog_register_message), dialogText(R.id.custom_dialog_screen_tv_message));
        dialog().findViewById(R.id.custom_dialog_screen_bt_positive).performClick();
        assertEquals(SettingRegisterMemberActivity.class.getName(),
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        // After subscribing, a new top screen is built so the footer shows the photo and clip
        // entries.
        BillingHelper.setSubscribedForTest("subscription_001");
        new com.pelnetia.catchew.model.SubscriptionManager(app).setUp();
        top = startTop();
        closeDialogs();
        ListView menu = top.findViewById(R.id.actions_lv);
        // The footer is the adapter's last position.
        View footer = menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu);
        footer.findViewById(R.id.action_menu_item_ll_photo_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(top) instanceof ReadImageFragment);
        // Idles 300 ms between the two footer clicks, so work from the first click has finished
        // before the second.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        footer.findViewById(R.id.action_menu_item_ll_clip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(top) instanceof ArticleFragment);
    }

    @Test
    public void backMenuKeyAndCoverMoveTheMenu() throws Exception {
        TopActivity top = startTop();
        closeDialogs();
        assertTrue(top.actionsContentView.isContentShown());
        // Each MENU key press toggles the content: hidden, then shown, then hidden again.
        for (boolean shown : new boolean[] {false, true, false}) {
            top.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            top.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            assertEquals(shown, top.actionsContentView.isContentShown());
        }
        View cover = top.findViewById(R.id.action_content_fr_cover_disable);
        // The cover is visible while the menu is open, and clicking it closes the menu and hides
        // the cover.
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(top.actionsContentView.isContentShown());
        assertEquals(View.GONE, cover.getVisibility());
        // With the menu open, the first back press only closes it. The second back press finishes
        // the activity.
        top.actionsContentView.toggleActions();
        top.onBackPressed();
        assertTrue(top.actionsContentView.isContentShown());
        assertFalse(top.isFinishing());
        top.onBackPressed();
        assertTrue(top.isFinishing());
    }

    @Test
    public void firstStartWithoutNetworkOffersRetryOrClose() throws Exception {
        // Starting offline shows the network error dialog. After Wi-Fi is set to CONNECTED, its
        // positive button retries, and the menu then fills.
        TestSupport.setOffline();
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals(app.getString(R.string.a00_network_error_message), dialogText(R.id.custom_dialog_screen_tv_message));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog().findViewById(R.id.custom_dialog_screen_bt_positive).performClick();
        ListView menu = top.findViewById(R.id.actions_lv);
        TestSupport.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 1);
    }

    @Test
    public void firstStartWithoutNetworkCanCloseTheApp() throws Exception {
        TestSupport.setOffline();
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // The negative button of the network error dialog finishes the activity.
        dialog().findViewById(R.id.custom_dialog_screen_bt_negative).performClick();
        assertTrue(top.isFinishing());
    }

    @Test
    public void newVersionDialogOpensTheStoreThenTheCampaignFollows() throws Exception {
        // Setting "pre version up show" makes the new-version dialog appear first. Its positive
        // button opens the store page with ACTION_VIEW, and the campaign message is shown
        // afterwards.
        PrefUtils.putBoolean(app, "pre version up show", true);
        TopActivity top = startTop();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.dialog_new_version_message), dialogText(R.id.custom_dialog_screen_tv_message));
        dialog().findViewById(R.id.custom_dialog_screen_bt_positive).performClick();
        Intent store = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelnetia.catchew", store.getDataString());
        TestSupport.waitFor(() -> dialog().isShowing());
        assertEquals("Welcome to Catchew News.\n\nPull the menu down to refresh the feeds.",
                dialogText(R.id.custom_dialog_screen_scroll_tv_message));
    }

    @Test
    public void aSecondMessageWaitsUntilTheFirstDialogCloses() throws Exception {
        TopActivity top = startTop();
        closeDialogs();
        // The second message is held while the first dialog is showing and appears only after that
        // dialog is dismissed and the looper has run.
        top.showErrorDialogWithButtons("one", "first", "OK", null, "Cancel", null);
        top.showErrorDialog("two", "second");
        assertEquals("first", dialogText(R.id.custom_dialog_screen_tv_message));
        dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog().isShowing());
        assertEquals("second", dialogText(R.id.custom_dialog_screen_tv_message));
        // the plain message keeps none of the first dialog's buttons
        assertFalse(dialog().findViewById(R.id.custom_dialog_screen_bt_negative).isShown());
        assertNotNull(top.getArticlesManager());
    }
}
