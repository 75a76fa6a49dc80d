/*
 * Binds article rows with an optional checkbox per row, using the same row layout and image
 * handling as ArticleAdapter. The checked list passed in holds one Boolean per item and is shared
 * with CheckClickListener, which flips entries and reports the new value to toggleListener.
 * setCheckMode shows or hides every checkbox by rebinding the list, and getView reads checked only
 * while check mode is on. Each row also shows a category label whose width getCategoryLayoutParams
 * picks from the text's measured width and its length.
 */
package com.pelnetia.catchew.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.article.AbstractImageLoader;
import com.pelnetia.catchew.listener.ToggleListener;
import com.pelnetia.catchew.model.Article;

import java.util.ArrayList;

/**
 * 保存文章をリストで使用するためのAdapter
 *
 */
public class ArticleClipAdapter extends BaseArticleAdapter{
	/**
	 * Off by default, so checked is not read until setCheckMode(true) is called.
	 */
	private boolean checkMode = false;
	/**
	 * Must hold a Boolean at every position getView binds in check mode, because getView casts
	 * each entry; CheckClickListener changes the entries in place.
	 */
	ArrayList checked;
	ToggleListener toggleListener;
	public ArticleClipAdapter(Context context,ArrayList articles,AbstractImageLoader loader,ArrayList checked,ToggleListener toggleListener) {
		super(context,articles,loader);
		this.checked = checked;
		this.toggleListener = toggleListener;
	}
	
	/**
	 * Example: "abc" measures under maxWidth and has 3 characters, so it gets the fixed default
	 * width; "abcde" has 5 characters and wraps its content whatever its width. The measurement
	 * uses a new Paint with its default text size, not the label's own font, and a missing context
	 * returns null.
	 */
	private LinearLayout.LayoutParams getCategoryLayoutParams(String value) {
		LinearLayout.LayoutParams layoutParams = null;
		if (context == null) {
			return layoutParams;
		}
		int defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.list_article_clip_item_tv_category_width_default);
		int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.list_article_clip_item_tv_category_width);
        Paint p = new Paint(); 
        float width = p.measureText(value);
        // Either test alone switches to WRAP_CONTENT; both branches use MATCH_PARENT height and
        // weight 17.
        if ((int) width >= maxWidth || value.length() >= 5) {
        	layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        			LinearLayout.LayoutParams.MATCH_PARENT, 17);
        } else {
        	layoutParams = new LinearLayout.LayoutParams(defaultWidth,
        			LinearLayout.LayoutParams.MATCH_PARENT , 17);
        }
        return layoutParams;
	}

    /**
     * 图片清空
     */
    public void clearImage(View view) {
        // Only the bitmap is removed; loadImage sets the visibilities again on the next bind.
        if (view != null) {
            ArticleClipHolder holder = (ArticleClipHolder) view.getTag();
            if (holder != null && holder.image != null) {
                holder.image.setImageBitmap(null);
            }
        }
    }

    /**
     * 図片読み込み

     */
    public void loadImage(View view, int position) {
        // Same three outcomes as in ArticleAdapter: the cached bitmap, the progress bar while
        // nothing is cached for this position, or the no-photo image when dataSource is null.
        if (items != null && view != null && position >= 0 && position < items.size()) {
            ArticleClipHolder holder = (ArticleClipHolder) view.getTag();
            if (holder != null) {
            	if (dataSource != null) {
                    Bitmap bitmap = dataSource.getCachedBitmap(position);
                    if (bitmap != null) {
                        holder.image.setVisibility(View.VISIBLE);
                        holder.image.setImageBitmap(bitmap);
                        holder.noPhoto.setVisibility(View.GONE);
                        holder.progress.setVisibility(View.GONE);
                    } else {
                        holder.noPhoto.setVisibility(View.GONE);
                        holder.image.setVisibility(View.GONE);
                        holder.progress.setVisibility(View.VISIBLE);
                    }
                } else {
                	//ローダーがない場合は、No Photo画像を表示します
                    holder.image.setVisibility(View.GONE);
                    holder.noPhoto.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                }
            }
        }
    }

	public void setCheckMode(boolean checkMode) {
		// Rebinds every visible row so the checkboxes appear or disappear and pick up their
		// checked state.
		this.checkMode = checkMode;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleClipHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_list_article_item, null);
            holder = new ArticleClipHolder(this);
            holder.title = (TextView)convertView.findViewById(R.id.list_article_item_title_tv);
            holder.date = (TextView)convertView.findViewById(R.id.list_article_item_date_tv);
            holder.image = (ImageView)convertView.findViewById(R.id.list_article_item_img);
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.list_article_item_ll_thumb);
            holder.noPhoto = (ImageView)convertView.findViewById(R.id.list_article_item_iv_no_photo);
            holder.progress = (ProgressBar)convertView.findViewById(R.id.list_article_item_progress);
            holder.categoryName = (TextView)convertView.findViewById(R.id.list_article_item_tv_category_name);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.list_article_item_cb);
            // One listener per inflated row; it finds the row's position through the checkbox tag
            // instead of capturing it, because the row is recycled.
            holder.checkBox.setOnClickListener(new CheckClickListener(this));
            convertView.setTag(holder);
        } else {
            holder = (ArticleClipHolder) convertView.getTag();
        }
        // Set on every bind, recycled rows included, so CheckClickListener toggles the entry for
        // the position now shown.
        holder.checkBox.setTag(position);
        // Looked up on each bind because the category container is not kept in the holder.
        LinearLayout categoryLayout = (LinearLayout)convertView.findViewById(R.id.list_article_item_ll_category_name);
        Article article = (Article)getItem(position);
        if (article == null || context == null) {
        	convertView = null;
        	return convertView;
        }
        if (checkMode) {
        	holder.checkBox.setVisibility(View.VISIBLE);
        	// Sets the checkbox from checked on each bind, since a recycled checkbox would
        	// otherwise keep the state of the row it last showed.
        	if ((Boolean)checked.get(position)) {
        		holder.checkBox.setChecked(true);
        	} else {
        		holder.checkBox.setChecked(false);
        	}
        } else {
        	holder.checkBox.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(article.getDetail())) {
        	holder.title.setText(article.getDetail());
        	if (article.isRead()) {
        		holder.title.setTextColor(context.getResources().getColor(R.color.list_article_item_tv_title_color_readed));
        	} else {
        		holder.title.setTextColor(context.getResources().getColor(R.color.list_article_item_tv_title_color_default));
        	}
        } else {
        	holder.title.setText("");
        }
        if (!TextUtils.isEmpty(article.getArticleId())) {
            holder.date.setText(article.getArticleId());
        } else {
            holder.date.setText("");
        }
        // The category label text comes from article.getUrl(); an empty value hides the category
        // container.
        String categoryName = article.getUrl().toString();
        if (!TextUtils.isEmpty(categoryName)) {
        	categoryLayout.setVisibility(View.VISIBLE);
        	LinearLayout.LayoutParams layoutParams = getCategoryLayoutParams(categoryName);
        	if (layoutParams != null) {
        		holder.categoryName.setLayoutParams(layoutParams);
        	}
        	holder.categoryName.setText(categoryName);
        } else {
        	categoryLayout.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(article.getSubtitle())) {
        	holder.thumbLayout.setVisibility(View.GONE);
        } else {
        	holder.thumbLayout.setVisibility(View.VISIBLE);
        	this.loadImage(convertView, position);
        }
        return convertView;
	}

}
