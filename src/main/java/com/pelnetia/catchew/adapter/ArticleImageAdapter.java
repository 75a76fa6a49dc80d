/*
 * Binds articles to a list of image items. Each article's subtitle is used as the name of its
 * thumbnail in the image cache, under the adapter's group ID. Articles with an empty subtitle use
 * a title-only frame, and the others show a thumb frame whose bitmap comes from the cache. The
 * holder records the position it was bound to, so loadImage can check that the view still shows
 * the same article. Pressed feedback is set on the visible frame and cleared either manually or
 * after a delay.
 */
package com.pelnetia.catchew.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.article.ReadImageDownloader;
import com.pelnetia.catchew.customview.EllipsizeTextView;
import com.pelnetia.catchew.model.Article;

import java.util.ArrayList;

public class ArticleImageAdapter extends ArticleListAdapter {

    /**
     * Group ID used together with the image name as the cache lookup key.
     */
    private String groupId;
    private ReadImageDownloader imageCache;
    public ArticleImageAdapter(Context context, ArrayList data, ReadImageDownloader downloader, String groupId) {
        super(context, data);
        this.groupId = groupId;
        imageCache = downloader;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Drops the thumbnail bitmap and restores the placeholder background; views without a holder
     * or thumb are skipped.
     */
    public void clearImage(View view) {
        if (view != null) {
            ArticleImageViewHolder holder = (ArticleImageViewHolder) view.getTag();
            if (holder != null && holder.thumb != null) {
                holder.thumb.setImageBitmap(null);
                holder.thumb.setBackgroundResource(R.drawable.photo_area);
            }
        }

    }

    /**
     * Sets the pressed state on the frame that matches the article at n, then posts
     * PressResetRunnable to clear it 400 ms later. The Handler is created on the calling thread,
     * which must have a Looper.
     */
    public void pressFeedback(View view, int n) {
        if (view != null) {
            Article article = (Article) getItem(n);
            ArticleImageViewHolder holder = (ArticleImageViewHolder) view.getTag();
            final Handler handler = new Handler();
            if (TextUtils.isEmpty(article.getSubtitle())) {
                holder.noThumbFrame.setVisibility(View.VISIBLE);
                holder.noThumbFrame.setPressed(true);
            }
            else {
                holder.existThumbFrame.setVisibility(View.VISIBLE);
                holder.existThumbFrame.setPressed(true);
            }
            handler.postDelayed(new PressResetRunnable(this, holder), 400l);
        }
    }

    /**
     * Uses holder.position from the last getView. A mismatch between the subtitle and imageName
     * means the view now shows another article, and the image is not applied.
     */
    public void loadImage(View view, String imageName) {
        ArticleImageViewHolder holder = (ArticleImageViewHolder) view.getTag();
        Article article = (Article) getItem(holder.position);
        if (article != null && TextUtils.equals(article.getSubtitle(), imageName)) {
            if (! TextUtils.isEmpty(imageName)) {
                // A cache miss shows the placeholder background. A hit removes the background and
                // sets the bitmap unless it has been recycled.
                Bitmap b = imageCache.getBitmapFromCache(groupId, imageName);
                if (b == null) {
                    holder.thumb.setImageBitmap(null);
                    holder.thumb.setBackgroundResource(R.drawable.photo_area);
                }
                else {
                    holder.thumb.setBackgroundResource(0);
                    if (b != null && ! b.isRecycled()) {
                        holder.thumb.setImageBitmap(b);
                    }
                }
            }
        }

    }

    public void setImageCache(ReadImageDownloader readImageDownloader) {
        imageCache = readImageDownloader;
    }

    /**
     * Sets the same pressed state as pressFeedback but without the timed reset; clearPressed
     * undoes it.
     */
    public void setPressed(View view, int n) {
        if (view != null) {
            Article article = (Article) getItem(n);
            ArticleImageViewHolder holder = (ArticleImageViewHolder) view.getTag();
            if (TextUtils.isEmpty(article.getSubtitle())) {
                holder.noThumbFrame.setVisibility(View.VISIBLE);
                holder.noThumbFrame.setPressed(true);
            }
            else {
                holder.existThumbFrame.setVisibility(View.VISIBLE);
                holder.existThumbFrame.setPressed(true);
            }
        }
    }

    /**
     * Clears the pressed state on both frames; n is not used.
     */
    public void clearPressed(View view, int n) {
        if (view != null) {
            ArticleImageViewHolder holder = (ArticleImageViewHolder) view.getTag();
            holder.noThumbFrame.setPressed(false);
            holder.existThumbFrame.setPressed(false);
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ArticleImageViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.activity_read_image_category_item, null);

            holder = new ArticleImageViewHolder(this);
            holder.existThumbFrame = (FrameLayout) v.findViewById(R.id.activity_read_image_category_item_ff_exist_thumb);
            holder.noThumbFrame = (FrameLayout) v.findViewById(R.id.activity_read_image_category_item_ff_no_thumb);
            holder.thumb = (ImageView) v.findViewById(R.id.activity_read_image_category_item_iv_thumb);
            holder.title = (EllipsizeTextView) v.findViewById(R.id.activity_read_image_category_item_tv_title);
            holder.noThumbTitle = (EllipsizeTextView) v.findViewById(R.id.activity_read_image_category_item_tv_no_thumb_title);
            v.setTag(holder);

        }
        else {

            holder = (ArticleImageViewHolder) v.getTag();
        }

        // The position is stored so later loadImage calls can tell which article this view shows.
        holder.position = position;
        Article article = (Article) getItem(position);
        if (TextUtils.isEmpty(article.getSubtitle())) {
            holder.noThumbFrame.setVisibility(View.VISIBLE);
            holder.existThumbFrame.setVisibility(View.GONE);
            holder.noThumbTitle.setData(article.getDetail());
        }
        else {
            holder.noThumbFrame.setVisibility(View.GONE);
            holder.existThumbFrame.setVisibility(View.VISIBLE);
            holder.title.setData(article.getDetail());
            loadImage(v, article.getSubtitle());
        }

        return v;
    }
}
