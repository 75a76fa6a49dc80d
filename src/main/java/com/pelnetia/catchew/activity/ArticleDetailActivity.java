/*
 * Shows the shared ArticleManager's current articles one per page in a ViewPager and handles
 * per-article actions: marking read, clipping, sharing and zooming images. onCreate restores the
 * position and category, then either refreshes the manager with this activity as position listener
 * or calls refreshViews directly. refreshViews builds the title bar, pager and indicator through
 * checkIsCurrentTask. An image loader is started in onResume and stopped in onPause, and its
 * onResult callbacks reload the images of the attached pages. finish opens the top screen after a
 * widget launch or an empty list, and otherwise returns RESULT_OK.
 */
package com.pelnetia.catchew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.adapter.ArticlePagerAdapter;
import com.pelnetia.catchew.adapter.ShareTargetAdapter;
import com.pelnetia.catchew.article.AbstractImageLoader;
import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.article.ImageUrlAdapter;
import com.pelnetia.catchew.article.OnPositionReadyListener;
import com.pelnetia.catchew.article.ResultCallback;
import com.pelnetia.catchew.customview.ArticleDetailMenuDialog;
import com.pelnetia.catchew.customview.ArticleImageDialog;
import com.pelnetia.catchew.customview.GuideStartDialog;
import com.pelnetia.catchew.customview.PageIndicator;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.model.ArticleGroup;
import com.pelnetia.catchew.task.SaveTask;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;
import com.pelnetia.catchew.widget.WidgetStore;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity extends ActivityBase implements
                                                       ViewPager.OnPageChangeListener, ResultCallback,
                                                       OnPositionReadyListener {

    ViewPager viewPager;
    ArticlePagerAdapter pagerAdapter;
    Dialog shareDialog;
    TitleBarView titleBar;

    ArticleManager articleManager;
    /**
     * Set from ArticleManager.getCurrentArticles in refreshViews. Each element is cast to Article,
     * and pager page indexes index into it directly.
     */
    private ArrayList articles;
    /**
     * Index of the shown page. It is read from the intent or saved state in onCreate, updated by
     * onPageSelected and written back by onSaveInstanceState under the same key.
     */
    private int currentPosition;
    /**
     * Created lazily by startDownloader and kept across pause and resume; onDestroy releases its
     * memory and drops it.
     */
    private AbstractImageLoader downloader = null;

    /**
     * Cleared and refilled from the package manager each time the share dialog opens.
     */
    List shareTargets = new ArrayList();
    private ShareTargetAdapter shareAdapter;
    ArticleDetailMenuDialog articleMenuDialog;

    /**
     * Built only for the category named "4", with one entry per article in the same order, so
     * clipArticle can pick an entry by page index.
     */
    private ArrayList clipUrls = null;
    private ArticleGroup category;
    private GuideStartDialog guideDialog;

    /**
     * User state seen at the last onResume. It is -1 until the first resume, so the first resume
     * never updates page content.
     */
    private int lastUserState = -1;

    /**
     * Ends the thumbnail tap begun in onThumbClick by dismissing its progress message. A state of
     * 2 shows only an error toast. Any other state opens the zoom dialog with the given bitmap and
     * the current page's photo URL, and a state of 1 also shows a download-failure toast.
     */
    void onImageLoaded(final int state, Bitmap bmp) {
        dismissProgress();
        if (viewPager != null && articles != null) {
            if (state == 2) {
                showToastById(R.string.c04_error_tap_image,
                              true);
                return;
            }
            int position = viewPager.getCurrentItem();
            // Guards the list access; an out-of-range page shows no dialog.
            if (position < articles.size()) {
                String url = ((Article) articles.get(
                    position)).getPhotoUrl();
                ArticleImageDialog imgZoom = new ArticleImageDialog(this, bmp, url);
                imgZoom.show();
                if (state == 1) {
                    showToastById(R.string.article_detail_error_download_image_fail,
                                  false);
                }
            }
        }
    }

    /**
     * Pulls the current articles from the manager and builds the screen from them. A null or empty
     * list finishes the activity at once, and setting startedFromWidget first makes finish open
     * the top screen instead of returning a result.
     */
    final void refreshViews() {
        articles = articleManager.getCurrentArticles();
        if (articles == null || articles.size() == 0) {
            LogUtils.logDebug(ArticleDetailActivity.class.getSimpleName(),
                              "init: mArticles == null ");
            startedFromWidget = true;
            finish();
        }
        else {

            // The flag is written before the guide is shown, so the guide appears only once even
            // if it is dismissed early.
            if (!PrefUtils.getBoolean(getApplicationContext(),
                                       "pre_guide_article_detail",
                                       false)) {
                PrefUtils.putBoolean(getApplicationContext(),
                                      "pre_guide_article_detail",
                                      true);
                guideDialog = new GuideStartDialog(this, R.drawable.guide_news_text, false);

                guideDialog.show();
            }

            category = articleManager.getCurrentCategory();
            // Only this category fills clipUrls with the article URLs; for any other category
            // clipUrls keeps its previous value.
            if (TextUtils.equals(category.getName(), "4")) {

                clipUrls = new ArrayList();
                for (Object object : articles) {
                    clipUrls.add(((Article) object).getUrl());
                }
            }
            checkIsCurrentTask();
        }
    }

    /**
     * Marks the article at position as read through the manager unless it already is; an
     * out-of-range position or a null category does nothing.
     */
    private void markArticleRead(final int position) {
        if (articles != null && category != null && articles.size() > position
            && position >= 0) {
            Article article = (Article) articles.get(position);
            if (!article.isRead()) {
                articleManager.markAsRead(article);
            }
        }
    }

    /**
     * Wires the title bar, the pager adapter and the page indicator. It then calls onPageSelected
     * directly so the starting page is marked read and the loader range is set, as happens on
     * later page changes.
     */
    private void checkIsCurrentTask() {
        if (articles != null && articleManager != null) {
            titleBar = (TitleBarView) findViewById(R.id.title_bar_fl);

            int flagBits = CommonUtils.toFlagBits(category.getName());
            // Flag bits derived from the category name are ORed with 5 before binding, and the
            // category detail string is passed along.
            titleBar.bindTitleBar(this,
                                  flagBits | 5,
                                  category.getDetail());

            viewPager = (ViewPager) findViewById(R.id.activity_article_detial_view_pager);
            pagerAdapter = new ArticlePagerAdapter(this, articles);
            // A manager category of "2" puts the pager adapter into free-member mode before it is
            // attached.
            if (TextUtils.equals(articleManager.getCategory(), "2")) {
                pagerAdapter.setFreeMember(true);
            }
            viewPager.setAdapter(pagerAdapter);
            PageIndicator indicator = (PageIndicator) findViewById(R.id.activity_article_detail_indicator);
            indicator.setOnPageChangeListener(this);

            // The indicator takes over the pager, starts at currentPosition and reports page
            // changes back to this activity.
            indicator.setViewPager(viewPager,
                                   currentPosition);
            onPageSelected(currentPosition);
        }
    }

    /**
     * Toggles the clip state of the article at position. When the user state is 1, the register
     * dialog is shown instead. Otherwise an article with an empty URL is added to the clip under a
     * parent ID, and an article with a URL is removed.
     */
    final void clipArticle(int position) {
        if (articles != null && category != null && articles.size() > position
            && position >= 0) {
            if (AsahiShimbunApplication.getUserState(getApplicationContext()) == 1) {
                registerTaskReceiver();
            }

            else {
                Article findArticle = (Article) articles.get(position);
                if (TextUtils.isEmpty(findArticle.getUrl())) {
                    // The parent ID defaults to the category detail and is replaced by the
                    // matching clipUrls entry when the list reaches this position. For example,
                    // with three entries position 2 uses clipUrls[2] and position 3 keeps the
                    // detail.
                    String parentId = category.getDetail();
                    if (clipUrls != null && clipUrls.size() > position) {
                        parentId = (String) clipUrls.get(position);
                    }

                    // A false result from addToClip is reported as the clip-full toast.
                    if (!articleManager.addToClip(findArticle,
                                                  parentId)) {
                        showToastById(R.string.c02_clip_full,
                                      true);
                    }
                }
                else {
                    articleManager.removeFromClip(findArticle);
                }
            }
        }
    }

    /**
     * Shows the register dialog. Its OK button runs ArticleRegisterClickListener, and its cancel
     * button gets a null listener.
     */
    private void registerTaskReceiver() {
        String title = getString(R.string.c05_dialog_register_title);
        String message = getString(R.string.c05_dialog_register_message);
        String okText = getString(R.string.ok);
        String cancelText = getString(R.string.cancel);

        showErrorDialogWithButtons(title,
                                   message,
                                   okText,
                                   new ArticleRegisterClickListener(this),
                                   cancelText,
                                   null);
    }

    /**
     * Starts thumbnail loading for the pager. With the display-thumbnail preference off (it
     * defaults to on), the adapter's loader is cleared and nothing starts. On the first call with
     * articles, the loader is created with its range set to the current page and handed to the
     * pager adapter, images are requested for every attached page view, and the pager is redrawn.
     */
    final void startDownloader() {
        boolean isViewImage = PrefUtils.getBoolean(getApplicationContext(),
                                                    "setting display thumbnail image",
                                                    true);

        LogUtils.logError("ArticleDetailActivity",
                          "is View image: " + isViewImage);
        if (!isViewImage) {
            if (pagerAdapter != null) {
                pagerAdapter.setImageLoader((AbstractImageLoader) null);
            }

            return;
        }

        // No loader is created for a missing or empty list.
        if (articles == null || articles.size() == 0) {
            return;
        }

        if (downloader == null) {
            LogUtils.logError("ArticleDetailActivity",
                              "[startDownloader]");
            downloader = new ImageUrlAdapter(getApplicationContext(), this, articles, 30,
                                             -1, true);
            if (viewPager != null) {
                downloader.setRange(viewPager.getCurrentItem(),
                                    viewPager.getCurrentItem());
            }
            startDownloader();

            if (pagerAdapter != null) {
                pagerAdapter.setImageLoader(downloader);
                int childCount = viewPager.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    pagerAdapter.loadImage(viewPager.getChildAt(i));
                }

                viewPager.invalidate();
            }

        }

        // Runs on every call, so a loader stopped in onPause starts again in onResume.
        downloader.start();
    }

    private void stopDownloader() {

        if (downloader != null) {
            LogUtils.logError("ArticleDetailActivity",
                              "[stopDownloader]");
            downloader.stop();
        }
    }

    /**
     * Lists activities that accept a plain-text ACTION_SEND. MATCH_DEFAULT_ONLY keeps only those
     * that handle the default category, as an implicit startActivity would.
     */
    private List queryShareTargets() {
        List targets = null;
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        PackageManager next = getApplicationContext().getPackageManager();
        targets = next.queryIntentActivities(mIntent,
                                             PackageManager.MATCH_DEFAULT_ONLY);
        return targets;
    }

    /**
     * Clears the widget flag and starts the top screen; finish calls this when startedFromWidget
     * is set.
     */
    private void openTopActivity() {
        startedFromWidget = false;
        Intent intent = new Intent(getApplicationContext(), TopActivity.class);
        startActivity(intent);
    }

    /**
     * Remembers the page for state saving, marks its article read and narrows the loader's range
     * to that single page.
     */
    @Override
    public void onPageSelected(int position) {
        LogUtils.logDebug("ArticleDetailActivity",
                          "onPageSelected: " + position);
        currentPosition = position;
        markArticleRead(position);
        if (downloader != null) {
            downloader.setRange(position,
                                position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Loader callback carrying the index of a finished image. A null or negative result is
     * ignored, and so is any call made before the pager and its adapter exist.
     */
    @Override
    public void onResult(Object object) {
        if (object == null || viewPager == null || pagerAdapter == null) {
            return;
        }

        int pos = (Integer) object;
        if (pos < 0) {
            return;
        }

        LogUtils.logError("ArticleDetailActivity", "onFinishDownload: pos = " + pos + ";" +
                                                   "current pos = " + viewPager.getCurrentItem());

        int childCount = viewPager.getChildCount();

        // Notify dataset changed only when image is near current position.
        int n = viewPager.getCurrentItem();
        // Reloads only when pos lies strictly within childCount pages of the current item. For
        // example, with current item 5 and 3 children, positions 3 to 7 reload and positions 2 and
        // 8 return early.
        if (pos <= n - childCount || pos >= n + childCount) {
            return;
        }

        LogUtils.logError("ArticleDetailActivity", "onFinishDownload: call notifyDasetChanged ");
        // Each attached page view reloads its image from the loader, and then the pager is
        // redrawn.
        for (int i = 0; i < childCount; i++) {
            pagerAdapter.loadImage(viewPager.getChildAt(i));
        }

        viewPager.invalidate();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Opens the menu for the current page, counting an article with a non-empty URL as clipped.
     * The dialog is created once with its dismiss listener; later calls only reset its clipped
     * state and show it again.
     */
    @Override
    public void onMoreClick() {
        if (viewPager == null || articles == null || articles.size() == 0) {
            return;
        }

        int position = viewPager.getCurrentItem();
        if (position < articles.size()) {
            boolean isClipped = false;
            Article article = (Article) articles.get(position);
            if (!TextUtils.isEmpty(article.getUrl())) {
                isClipped = true;
            }

            if (articleMenuDialog != null) {
                articleMenuDialog.reset(isClipped);
            }
            else {
                articleMenuDialog = new ArticleDetailMenuDialog(this, isClipped);
                articleMenuDialog.setOnDismissListener(new ArticleDetailDismissListener(
                    this));
            }

            articleMenuDialog.show();
        }
    }

    /**
     * Shows the share dialog for the article at pos. The dialog and its layout are created once
     * and reused, while the target list is queried again each time. An empty list hides the list
     * view and shows the empty message. Otherwise a new adapter and a click listener bound to this
     * article are installed.
     */
    protected void showShareDialog(int pos) {
        if (articles == null || articles.size() <= pos) {
            return;
        }

        Article article = (Article) articles.get(pos);
        shareTargets.clear();
        List tmpList = queryShareTargets();
        if (tmpList != null) {
            shareTargets.addAll(tmpList);
        }

        if (shareDialog == null) {
            shareDialog = new Dialog(this);
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareDialog.setContentView(R.layout.share_dialog);
        }

        ListView lv = (ListView) shareDialog.findViewById(R.id.share_dialog_lv);
        if (shareTargets == null || shareTargets != null && shareTargets.size() == 0) {
            lv.setVisibility(View.GONE);
            View v = shareDialog.findViewById(R.id.share_dialog_tv_empty);
            v.setVisibility(View.VISIBLE);
        }
        else {
            shareAdapter = new ShareTargetAdapter(this, shareTargets);
            lv.setAdapter(shareAdapter);
            lv.setOnItemClickListener(new ArticleShareItemClickListener(this, article));
        }

        shareDialog.show();
    }

    /**
     * pos is not used. The runnable goes through runOnUiThread, so it runs on the UI thread
     * whichever thread calls this.
     */
    @Override
    public void onPositionReady(final int pos) {

        runOnUiThread(new ArticleDetailRunnable(this));

    }

    /**
     * After a widget launch, or after refreshViews found no articles, this opens the top screen
     * instead of setting a result. Otherwise it sets RESULT_OK with an empty intent before
     * finishing.
     */
    @Override
    public void finish() {
        if (startedFromWidget) {
            openTopActivity();
        }
        else {
            Intent in = new Intent();
            setResult(RESULT_OK,
                      in);
        }
        super.finish();
    }

    /**
     * Click handler for buttons on pager items. It returns without acting when
     * disableViewTemporarily returns false or when paused is set.
     */
    public void onButtonClick(View v) {
        if (v == null) {
            return;
        }

        synchronized (v) {
            if (!AsahiShimbunApplication.disableViewTemporarily(v)) {
                return;
            }

            if (paused) {
                return;
            }

            switch (v.getId()) {
                // The next button shows the register dialog, and the other button opens
                // SettingRegisterMemberActivity.
                case R.id.article_detail_view_pager_item_iv_goto_next:
                    registerTaskReceiver();
                    break;
                case R.id.article_detail_view_pager_item_iv_about_playing:
                    Intent intent = new Intent(getApplicationContext(),
                                               SettingRegisterMemberActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The manager is fetched, and refreshed if it is empty, before super.onCreate runs. The
     * position and category are then restored from the intent or the saved bundle. The view is
     * built here only when the manager already holds data; otherwise the refresh reports back
     * through onPositionReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        articleManager = ArticleManager.getInstance(getApplicationContext());
        if (articleManager.isEmpty()) {
            showProgressMessage(R.string.common_working);
            articleManager.refresh((OnPositionReadyListener) this);
        }

        if (savedInstanceState == null) {
            currentPosition = getIntent().getIntExtra("ex_article_position",
                                                      0);
        }
        else {
            // After recreation, the saved position and category pair replace the intent values,
            // read with the keys that onSaveInstanceState writes.
            currentPosition = savedInstanceState.getInt("ex_article_position",
                                                        0);
            if (articleManager != null) {

                articleManager.setCategory(savedInstanceState.getString("ex_group_id"));
                articleManager.setSubCategory(savedInstanceState.getString("ex_category_id"));
            }



        }

        startedFromWidget = getIntent().getBooleanExtra("ex_widget",
                                                        false);


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article_detail);
        // A widget launch overrides any restored category with WidgetStore.version and uses the
        // sub-category stored for the widget, which defaults to "0".
        if (startedFromWidget) {
            String groupId = PrefUtils.getString(getApplicationContext(),
                                                  "pre_widget_category_id",
                                                  "0");
            if (articleManager != null) {
                articleManager.setCategory(WidgetStore.version);
                articleManager.setSubCategory(groupId);
            }

        }

        if (!articleManager.isEmpty()) {
            refreshViews();
        }
    }

    /**
     * Dismisses both dialogs, hides the pager and clears the image on each attached page view.
     * Only then does the loader release its memory and get dropped.
     */
    @Override
    protected void onDestroy() {
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (articleMenuDialog != null) {
            articleMenuDialog.dismiss();
            articleMenuDialog = null;
        }

        if (viewPager != null && pagerAdapter != null) {
            viewPager.setVisibility(View.GONE);
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View view = viewPager.getChildAt(i);
                pagerAdapter.clearImage(view);
            }

        }

        if (downloader != null) {
            downloader.releaseMemory();
            downloader = null;
        }

        super.onDestroy();
    }

    /**
     * Stops image loading and hands the article list to a SaveTask run through
     * CommonUtils.executeTask before the activity pauses.
     */
    @Override
    protected void onPause() {
        stopDownloader();

        CommonUtils.executeTask(new SaveTask(getApplicationContext(), articles, null), new Void[0]);

        super.onPause();
    }

    /**
     * Shows the pager again, since onDestroy hides it. When the user state differs from the last
     * resume, the content of every attached page is updated for the new state; for example, a
     * change from 0 to 1 updates the pages, and -1 never does. Image loading then restarts.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int newUserState = AsahiShimbunApplication.getUserState(getApplicationContext());
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
            if (lastUserState != -1 && lastUserState != newUserState && viewPager.getChildCount() > 0) {
                if (pagerAdapter != null) {
                    for (int i = 0; i < viewPager.getChildCount(); i++) {
                        View view = viewPager.getChildAt(i);
                        pagerAdapter.updateContent(view, newUserState);
                    }
                }

            }
        }
        lastUserState = newUserState;
        startDownloader();

    }

    /**
     * Stores the page index and the manager's category pair under the keys that onCreate reads
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("ex_article_position",
                            currentPosition);
            if (articleManager != null) {
                outState.putString("ex_group_id", articleManager.getCategory());
                outState.putString("ex_category_id", articleManager.getSubCategory());
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles a thumbnail tap. The view's tag holds the image URL, and an empty tag does nothing.
     * Otherwise the load task starts and a progress message shows, which onImageLoaded dismisses.
     */
    public void onThumbClick(View v) {
        if (v != null) {
            synchronized (v) {
                if (!AsahiShimbunApplication.disableViewTemporarily(v)) {
                    return;
                }

                String url = (String) v.getTag();
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                CommonUtils.executeTask(new ArticleImageLoadTask(this, url), new Void[0]);
                showProgressMessage(R.string.common_working);
            }
        }
    }

}
