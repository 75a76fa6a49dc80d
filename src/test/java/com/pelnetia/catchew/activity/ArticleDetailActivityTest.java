/*
 * Drives ArticleDetailActivity over articles that ArticleManager loads from StubServer. setUp
 * waits for the load, then selects category "1" and subcategory "0". open starts the screen at the
 * pager index given in the "ex_article_position" extra. The tests check page contents, read marks
 * that reach the database, thumbnail dialogs, the share chooser, clipping gated by subscription,
 * and back navigation after a widget launch. The positions used throughout refer to
 * getCurrentArticles of that selected list.
 */
package com.pelnetia.catchew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.TestSupport;
import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.customview.ArticleImageDialog;
import com.pelnetia.catchew.customview.GuideStartDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {
    private Context app;
    private ArticleManager manager;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
        manager = ArticleManager.getInstance(app);
        // -1 means "no result yet"; waitFor polls until load's callback has stored a value of 0 or
        // more.
        AtomicInteger result = new AtomicInteger(-1);
        manager.load(7, result::set, app);
        TestSupport.waitFor(() -> result.get() >= 0);
        // These two calls choose the list that getCurrentArticles returns, so positions 0 and 1
        // below refer to its first two articles.
        manager.setCategory("1");
        manager.setSubCategory("0");
    }

    private ActivityController<ArticleDetailActivity> open(int position) {
        Intent intent = new Intent(app, ArticleDetailActivity.class).putExtra("ex_article_position", position);
        ActivityController<ArticleDetailActivity> c = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        // Idling 300 ms lets posted pager layout and the first-start guide dialog appear before
        // any assertion runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return c;
    }

    /**
     * The list is raw, so every element is cast to Article where it is used.
     */
    private java.util.ArrayList articles() {
        return manager.getCurrentArticles();
    }

    private View page(ArticleDetailActivity detail, int position) {
        ViewPager pager = detail.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A pager child is matched by comparing its title text with getDetail of the article
            // at that position, not by child index. If no child matches, for example because the
            // page is not built, the helper throws AssertionError.
            if (((TextView) child.findViewById(R.id.article_detail_view_pager_item_tv_title)).getText().toString()
                    .equals(((Article) articles().get(position)).getDetail())) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * onMoreClick makes the popup the latest dialog. The item is clicked inside that dialog, and
     * the idle runs whatever the click posts.
     */
    private static void chooseFromMenu(ArticleDetailActivity detail, int item) {
        detail.onMoreClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerOpensAtTheArticleShowsItAndMarksPagesRead() throws Exception {
        // Stores the font size pref as 30, and the content text is expected to have text size 30
        // once the page opens.
        PrefUtils.putInt(app, "pre_article_detail_font_size", 30);
        ActivityController<ArticleDetailActivity> c = open(1);
        ArticleDetailActivity detail = c.get();
        // The guide dialog appears on the first open only; the end of this test resets
        // ShadowDialog and opens again to show it is not repeated.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideStartDialog);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, detail.viewPager.getCurrentItem());
        View page = page(detail, 1);
        assertEquals("2026/12/16 08:30", ((TextView) page.findViewById(R.id.article_detail_view_pager_item_tv_date)).getText());
        TextView content = page.findViewById(R.id.article_detail_view_paper_tv_content);
        assertEquals("Forecasters expect heavy snow in the north from Saturday.", content.getText().toString());
        assertEquals(30f, content.getTextSize(), 0.01);
        // Opening at position 1 marks only that article read; article 0 is marked once the pager
        // moves to it.
        assertTrue(((Article) articles().get(1)).isRead());
        assertFalse(((Article) articles().get(0)).isRead());
        android.widget.ImageView thumb = page.findViewById(R.id.article_detail_view_pager_iv_thumb);
        // The thumbnail loads in the background, so the test waits until a decoded bitmap 160 px
        // wide is set on the view.
        TestSupport.waitFor(() -> thumb.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160);
        detail.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Article) articles().get(0)).isRead());
        // Destroying the activity is followed by polling ArticleDao, because the read flag of
        // article n0001 reaches the database only after the pause-to-destroy sequence.
        c.pause().stop().destroy();
        TestSupport.waitFor(() -> {
            for (Object a : new com.pelnetia.catchew.database.ArticleDao().loadAll(
                    com.pelnetia.catchew.database.DatabaseManager.getInstance(app))) {
                if (((Article) a).getLabel().equals("n0001")) {
                    return ((Article) a).isRead();
                }
            }
            return false;
        });
        // the guide shows once only
        ShadowDialog.reset();
        open(0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof GuideStartDialog);
    }

    @Test
    public void thumbnailTapOpensTheImageOrTheErrorImage() throws Exception {
        ArticleDetailActivity detail = open(1).get();
        View thumb = page(detail, 1).findViewById(R.id.article_detail_view_pager_item_fl_thumb_layout);
        // The thumbnail layout's tag holds the image URL that a tap downloads.
        assertEquals("http://feed.example/img/n0002.png", thumb.getTag());
        thumb.performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ArticleImageDialog);
        Dialog image = ShadowDialog.getLatestDialog();
        assertEquals("Snow clouds over the hills",
                ((TextView) image.findViewById(R.id.article_detail_image_dialog_tv_caption)).getText().toString());
        image.dismiss();
        // Gives the dismissed dialog 300 ms of looper time to close before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // An unserved URL makes the download fail. A new ArticleImageDialog instance still opens,
        // and the failure toast is shown.
        thumb.setTag("http://feed.example/img/missing.png");
        detail.onThumbClick(thumb);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != image
                && ShadowDialog.getLatestDialog() instanceof ArticleImageDialog);
        assertEquals(app.getString(R.string.article_detail_error_download_image_fail), TestSupport.latestToast());
    }

    @Test
    public void shareSendsTheArticleToTheChosenApp() throws Exception {
        // Registers one activity that accepts ACTION_SEND with text/plain in the default category,
        // so the share list has exactly one target.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        ArticleDetailActivity detail = open(0).get();
        chooseFromMenu(detail, R.id.article_detail_popup_menu_ll_share);
        ListView targets = detail.shareDialog.findViewById(R.id.share_dialog_lv);
        assertEquals(1, targets.getAdapter().getCount());
        // Choosing row 0 starts that component with the title as subject and the title plus the
        // article's web URL, separated by a space, as text.
        targets.performItemClick(null, 0, 0);
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        assertEquals("City opens new riverside park", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("City opens new riverside park http://feed.example/web/n0001.html", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clipNeedsRegistrationThenClipsAndUnclips() throws Exception {
        // Without a subscription, the clip item shows the registration message, and its positive
        // button starts SettingRegisterMemberActivity.
        ArticleDetailActivity detail = open(0).get();
        chooseFromMenu(detail, R.id.article_detail_popup_menu_ll_clip);
        Dialog register = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.c05_dialog_register_message),
                ((TextView) register.findViewById(R.id.custom_dialog_screen_tv_message)).getText().toString());
        register.findViewById(R.id.custom_dialog_screen_bt_positive).performClick();
        assertEquals(SettingRegisterMemberActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();

        // After the subscription is set and SubscriptionManager.setUp runs, the same menu item
        // clips directly.
        BillingHelper.setSubscribedForTest("subscription_001");
        new SubscriptionManager(app).setUp();
        chooseFromMenu(detail, R.id.article_detail_popup_menu_ll_clip);
        Article park = (Article) articles().get(0);
        // Clipping stores the folder name "Top" in the article's url field and puts the article
        // first in getClipArticles. A second clip on the same article clears the field to "".
        assertEquals("Top", park.getUrl());
        assertEquals(park, manager.getClipArticles().get(0));
        chooseFromMenu(detail, R.id.article_detail_popup_menu_ll_clip);
        assertEquals("", park.getUrl());
        // Thirty addToClip calls fill the clip list, so the next clip attempt is refused with the
        // c02_clip_full toast.
        for (int i = 0; i < 30; i++) {
            manager.addToClip((Article) articles().get(1), "Top");
        }
        chooseFromMenu(detail, R.id.article_detail_popup_menu_ll_clip);
        assertEquals(app.getString(R.string.c02_clip_full), TestSupport.latestToast());
    }

    @Test
    public void backFromAWidgetLaunchGoesToTheTopScreen() throws Exception {
        // On a normal launch, back only finishes the screen and starts nothing.
        ActivityController<ArticleDetailActivity> plain = open(0);
        plain.get().onBackClick();
        assertEquals(null, shadowOf(plain.get()).getNextStartedActivity());
        assertTrue(plain.get().isFinishing());
        // With the widget category pref set and the "ex_widget" extra true, the screen still opens
        // at position 1, but back starts TopActivity.
        PrefUtils.putString(app, "pre_widget_category_id", "0");
        Intent intent = new Intent(app, ArticleDetailActivity.class).putExtra("ex_article_position", 1)
                .putExtra("ex_widget", true);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        assertEquals(1, detail.viewPager.getCurrentItem());
        detail.onBackClick();
        assertEquals(TopActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(articles());
    }
}
