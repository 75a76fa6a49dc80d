/*
 * Binds one article to one slot of a widget's RemoteViews. bindArticle sets the title and summary
 * text and shows or hides the image area. It fills the thumbnail from the shared BitmapCache or
 * starts a BitmapLoadTask, attaches a click intent that opens MaskFristActivity at the article's
 * position, and pushes the views to the widget. When the task finishes, it calls setThumbnail on
 * this same object, which edits the same RemoteViews and pushes again. The view ids given to the
 * constructor choose which child views of the layout belong to this slot.
 */
package com.pelnetia.catchew.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.activity.MaskFristActivity;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;

public class WidgetArticleInfo {
    Context context;
    BitmapCache imageCache;
    private RemoteViews views;
    private int appWidgetId;
    private int widgetType;
    private boolean isPreview;
    private int articlePosition;
    public int rootViewId;
    public int thumbnailViewId;
    public int titleViewId;
    public int summaryViewId;
    public int errorViewId;
    public int imageContainerId;
    public int optionalViewId;
    public int placeholderViewId;

    public WidgetArticleInfo(int appWidgetId, BitmapCache imageCache,
                             RemoteViews views, Context context, boolean isPreview, int position , int widgetType,
                             int thumbnailViewId, int placeholderViewId, int titleViewId , int summaryViewId, int errorViewId,
                             int rootViewId, int imageContainerId, int optionalViewId) {
        this.appWidgetId = appWidgetId;
        this.imageCache = imageCache;
        this.views = views;
        this.thumbnailViewId = thumbnailViewId;
        this.placeholderViewId = placeholderViewId;
        this.titleViewId = titleViewId;
        this.summaryViewId = summaryViewId;
        this.errorViewId = errorViewId;
        this.context = context;
        this.rootViewId = rootViewId;
        this.imageContainerId = imageContainerId;
        this.optionalViewId = optionalViewId;
        this.widgetType = widgetType;
        this.articlePosition = position;
        this.isPreview = isPreview;
        // Falls back to the shared singleton when none exists yet or no cache was passed; in that
        // case imageCache and the static field refer to the same instance.
        if (WidgetStore.controller == null || this.imageCache == null) {
            WidgetStore.controller = BitmapCache.getInstance(context.getApplicationContext());
            this.imageCache = WidgetStore.controller;
        }
    }

    /**
     * Type 1 targets Widget4x2, type 2 Widget4x4; any other value pushes nothing. The views go to
     * this widget alone, or to every instance of that provider for id 0.
     */
    private void refreshWidget() {
        switch (widgetType) {
            case 1:
                CommonWidget.pushViews(context, Widget4x2.class, appWidgetId, views);
                break;
            case 2:
                CommonWidget.pushViews(context, Widget4x4.class, appWidgetId, views);
                break;
        }
    }


    public void setThumbnail(Bitmap thumbnail) {
        // Does nothing when the thumbnail setting, on by default, is off, so the views keep
        // whatever bindArticle last set.
        if (PrefUtils.getBoolean(context, "setting display thumbnail image", true)) {
            views.setViewVisibility(thumbnailViewId, View.VISIBLE);
            views.setViewVisibility(placeholderViewId, View.GONE);
            views.setViewVisibility(errorViewId, View.GONE);
            // A null result from a failed or empty download shows the error drawable in the
            // thumbnail view.
            if (thumbnail == null) {
                views.setImageViewResource(thumbnailViewId, R.drawable.widget_photo_error);
            } else {
                views.setImageViewBitmap(thumbnailViewId, thumbnail);
            }
            refreshWidget();
        }
    }

    public void bindArticle(Article artileSelect) {
        if (artileSelect != null) {
            views.setViewVisibility(rootViewId, View.VISIBLE);
            // -1 marks a slot with no optional view.
            if (optionalViewId != -1)
                views.setViewVisibility(optionalViewId, View.VISIBLE);
            views.setTextViewText(titleViewId, artileSelect.getDetail());
            views.setTextViewText(summaryViewId, artileSelect.getArticleId());
            // The getSubtitle value is used as the thumbnail URL and cache key; an empty one hides
            // the whole image container.
            String imageURL = artileSelect.getSubtitle();

            if (!TextUtils.isEmpty(imageURL)) {
                views.setViewVisibility(imageContainerId, View.VISIBLE);
                // With thumbnails turned off, only the placeholder is shown and no download
                // starts.
                if (!PrefUtils.getBoolean(context, "setting display thumbnail image", true)) {
                    views.setViewVisibility(thumbnailViewId, View.GONE);
                    views.setViewVisibility(placeholderViewId, View.VISIBLE);
                    views.setViewVisibility(errorViewId, View.GONE);
                } else {
                    views.setViewVisibility(placeholderViewId, View.GONE);
                    Bitmap cachedBitmap = imageCache.getBitmap(imageURL);
                    // On a miss the error view stays shown until the background load calls
                    // setThumbnail with the result.
                    if (cachedBitmap == null) {
                        views.setViewVisibility(thumbnailViewId, View.GONE);
                        views.setViewVisibility(errorViewId, View.VISIBLE);
                        CommonUtils.executeTask(new BitmapLoadTask(WidgetArticleInfo.this, imageURL), new Void[0]);
                    } else {
                        LogUtils.logError("WidgetArticleInfo", "Bitmap exist in cache : " + imageURL);
                        views.setViewVisibility(thumbnailViewId, View.VISIBLE);
                        views.setViewVisibility(errorViewId, View.GONE);
                        views.setImageViewBitmap(thumbnailViewId, cachedBitmap);
                    }
                }
            } else
                views.setViewVisibility(imageContainerId, View.GONE);

            // Previews get no click action and no push inside this branch; the final refreshWidget
            // below still pushes them.
            if (!isPreview) {
                Intent intent = new Intent(context, MaskFristActivity.class);
                intent.setAction("widget");
                intent.putExtra("ex_article_position", articlePosition);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.withAppendedPath(Uri.parse(CommonWidget.getWidgetTypeName(context, appWidgetId) + "://widget/id/"), String.valueOf(appWidgetId)));
                // Request code built from widget id and position so each article gets its own PendingIntent
                String requestId = appWidgetId + "" + articlePosition;
                // The URI carries no position, so the request code is what separates the slots of
                // one widget: widget 12 at position 3 gives "123", which parses as 123.
                int intentId = 0;
                try {
                    intentId = Integer.parseInt(requestId);
                } catch (NumberFormatException e) {
                    // Parsing fails when the digits exceed int range; for example, widget
                    // 300000000 at position 12 gives 30000000012, so the sum 300000012 is used
                    // instead.
                    intentId = articlePosition + appWidgetId;
                }
                PendingIntent pending = PendingIntent.getActivity(context, intentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(rootViewId, pending);
                refreshWidget();
            }
        }
        else {
            // With no article, the slot keeps its layout space but is hidden.
            views.setViewVisibility(rootViewId, View.INVISIBLE);
            if (optionalViewId != -1)
                views.setViewVisibility(optionalViewId, View.INVISIBLE);
        }
        refreshWidget();
    }



}
