/*
 * Drives TopActivity through its photo, clip and keyword pages using the tap, page and pull
 * helpers from TopActivityTest. Each test starts from a fresh app with a subscription marked
 * active. It then checks the views a page builds and what taps on them change in ArticleManager.
 */
package com.pelnetia.catchew.readimage;

import static com.pelnetia.catchew.activity.TopActivityTest.closeDialogs;
import static com.pelnetia.catchew.activity.TopActivityTest.page;
import static com.pelnetia.catchew.activity.TopActivityTest.pageList;
import static com.pelnetia.catchew.activity.TopActivityTest.pull;
import static com.pelnetia.catchew.activity.TopActivityTest.startTop;
import static com.pelnetia.catchew.activity.TopActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.TestSupport;
import com.pelnetia.catchew.activity.ArticleDetailActivity;
import com.pelnetia.catchew.activity.SettingKeyWordActivity;
import com.pelnetia.catchew.activity.TopActivity;
import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.customview.GuideStartDialog;
import com.pelnetia.catchew.customview.HorizontalListView;
import com.pelnetia.catchew.customview.PullToRefreshView;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.model.SubscriptionManager;
import com.pelnetia.catchew.util.PrefUtils;
import com.pelnetia.catchew.util.billing.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
        // The subscription is set before SubscriptionManager.setUp runs; the photo test then
        // expects the advertising area to be gone.
        BillingHelper.setSubscribedForTest("subscription_001");
        new SubscriptionManager(app).setUp();
    }

    private static String titles(ArrayList articles) {
        ArrayList<String> titles = new ArrayList<>();
        for (Object a : articles) {
            titles.add(((Article) a).getDetail());
        }
        return titles.toString();
    }

    /**
     * Advances 300 ms of main-looper time so posted work, such as dialog actions and list
     * rebuilds, runs before views are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void photoViewShowsARowPerCategoryAndOpensTheDetail() throws Exception {
        TopActivity top = startTop();
        closeDialogs();
        tap(top.findViewById(R.id.action_menu_item_btn_image_view));
        ReadImageFragment photos = (ReadImageFragment) page(top);
        // The first visit to the photo page shows the guide dialog, which is dismissed before the
        // rows are checked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideStartDialog);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.GONE, top.findViewById(R.id.advertising_sdk_ll).getVisibility());
        // One row per photo category: row 1 is Sports photos, and its child 1 is the thumbnail
        // list with two items.
        ViewGroup rows = photos.getView().findViewById(R.id.activity_read_image_ll_main);
        assertEquals(2, rows.getChildCount());
        ViewGroup sports = (ViewGroup) rows.getChildAt(1);
        assertEquals("Sports photos", ((TextView) sports.findViewById(R.id.activity_read_image_category_tv_category_title)).getText());
        HorizontalListView thumbs = (HorizontalListView) sports.getChildAt(1);
        assertEquals(2, thumbs.getAdapter().getCount());
        View first = thumbs.getAdapter().getView(0, null, thumbs);
        assertEquals("Cup final", ((TextView) first.findViewById(R.id.activity_read_image_category_item_tv_title)).getText().toString());
        // Thumbnails load in the background, so the test polls until the first image holds a
        // bitmap; the item then fills the list's height.
        TestSupport.waitFor(() -> {
            ImageView iv = thumbs.getAdapter().getView(0, null, thumbs).findViewById(R.id.activity_read_image_category_item_iv_thumb);
            return iv.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(thumbs.getHeight(), thumbs.getChildAt(0).getHeight());
        // a finger's pull on a category's title reloads the photo feed only
        PullToRefreshView pull = photos.getView().findViewById(R.id.activity_read_image_ptrv);
        // The pull starts 20 px right of and 10 px below the sports row's corner, moved into the
        // pull view's coordinates by subtracting the two window positions.
        int[] row = new int[2], view = new int[2];
        sports.getLocationInWindow(row);
        pull.getLocationInWindow(view);
        pull(pull, row[0] - view[0] + 20, row[1] - view[1] + 10, 4);
        // The pull must start a load at once; after it ends, the rows are looked up again because
        // the reload rebuilt them.
        assertTrue(top.isLoadingData());
        TestSupport.waitFor(() -> !top.isLoadingData());
        rows = photos.getView().findViewById(R.id.activity_read_image_ll_main);
        assertEquals(2, rows.getChildCount());
        idle();
        HorizontalListView reloaded = (HorizontalListView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1);
        View second = reloaded.getChildAt(1);
        // A down and an up 50 ms apart at the middle of the second thumbnail form a tap. It must
        // open the detail page at position 1 and make that row the manager's current list, whose
        // index 1 is Marathon.
        long t = android.os.SystemClock.uptimeMillis();
        float x = second.getLeft() + second.getWidth() / 2f;
        reloaded.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        reloaded.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 10, 0));
        Intent detail = shadowOf(top).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("ex_article_position", -1));
        assertEquals("Marathon", ((Article) top.getArticlesManager().getCurrentArticles().get(1)).getDetail());
    }

    /**
     * Clips two Top articles and then one Economy article; newest first puts the Economy one at
     * row 0 with its category name shown.
     */
    @Test
    public void clipListShowsClipsNewestFirstAndDeletesSelectedOrAll() throws Exception {
        TopActivity top = startTop();
        closeDialogs();
        ArticleManager manager = top.getArticlesManager();
        ArrayList news = manager.getArticles("0", "1");
        manager.addToClip((Article) news.get(0), "Top");
        manager.addToClip((Article) news.get(1), "Top");
        manager.addToClip((Article) manager.getArticles("2", "1").get(0), "Economy");
        tap(top.findViewById(R.id.action_menu_item_btn_clip));
        ArticleFragment clips = (ArticleFragment) page(top);
        ListView list = pageList(top);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Stock market closes higher", ((TextView) row.findViewById(R.id.list_article_item_title_tv)).getText().toString());
        assertEquals("Economy", ((TextView) row.findViewById(R.id.list_article_item_tv_category_name)).getText().toString());

        // The first select-to-delete shows check boxes. Ticking row 1, the second Top article, and
        // choosing select-to-delete again removes it, leaving two rows and that article's getUrl
        // empty.
        clips.onMoreClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.list_article_clip_popup_menu_ll_select_to_delete).performClick();
        idle();
        list = pageList(top);
        list.getAdapter().getView(1, null, list).findViewById(R.id.list_article_item_cb).performClick();
        clips.onMoreClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.list_article_clip_popup_menu_ll_select_to_delete).performClick();
        idle();
        assertEquals(2, pageList(top).getAdapter().getCount());
        assertEquals("", ((Article) news.get(1)).getUrl());

        // Delete all empties the list and leaves getClipArticles null.
        clips.onMoreClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.list_article_clip_popup_menu_ll_delete_all).performClick();
        idle();
        assertEquals(0, pageList(top).getAdapter().getCount());
        assertNull(manager.getClipArticles());
    }

    @Test
    public void keywordsSavedInSettingsListTheMatchingArticles() throws Exception {
        // Pausing the settings page saves the words, with word1 stored without its space and
        // newline.
        ActivityController<SettingKeyWordActivity> words = Robolectric.buildActivity(SettingKeyWordActivity.class).setup();
        ((TextView) words.get().findViewById(R.id.activity_setting_word_et_word1)).setText(" park\n");
        ((TextView) words.get().findViewById(R.id.activity_setting_word_et_word3)).setText("STOCK");
        words.pause();
        assertEquals("park", PrefUtils.getString(app, "pre_setting_word1", ""));

        TopActivity top = startTop();
        closeDialogs();
        tap(top.findViewById(R.id.action_menu_item_btn_keyword));
        ListView list = pageList(top);
        // Three articles match park or STOCK, and row 1 follows the manager's keyword order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("[City opens new riverside park, Stock market closes higher, Editorial: parks for everyone]",
                titles(top.getArticlesManager().getKeywordArticles()));
        assertEquals("Stock market closes higher",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_article_item_title_tv)).getText().toString());

        // With the words blanked, going to settings and back reopens the keyword page with no
        // rows, and the activity must stay open.
        PrefUtils.putString(app, "pre_setting_word1", "");
        PrefUtils.putString(app, "pre_setting_word3", "");
        tap(top.findViewById(R.id.action_menu_item_btn_setting));
        tap(top.findViewById(R.id.action_menu_item_btn_keyword));
        assertEquals(0, pageList(top).getAdapter().getCount());
        assertFalse(top.isFinishing());
    }
}
