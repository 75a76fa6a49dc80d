/*
 * Binds article rows into a list view using the item list, context, inflater and dataSource
 * inherited from the superclass chain. getView inflates a row once, caches its child views in an
 * ArticleHolder set as the row's tag, and on every bind fills title, date, imageClip and thumbnail
 * from the Article at that position. Thumbnail rows go through loadImage, which shows a cached
 * bitmap, a progress bar while none is cached, or the no-photo image when there is no dataSource.
 * setFlags changes the first row's title size and rebinds the list.
 */
package com.pelnetia.catchew.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.article.AbstractImageLoader;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.util.LogUtils;

import java.util.ArrayList;

public class ArticleAdapter extends BaseArticleAdapter {
	private String logTag = "ArticleAdapter";
	/**
	 * Compared with "1" and "0" in getTitleTextSize; both stay null until setFlags is called,
	 * which leaves every title at the normal size.
	 */
	private String mainFlag;
	private String subFlag;

	public ArticleAdapter(Context context,ArrayList articles,AbstractImageLoader loader) {
		
		super(context, articles, loader);
	}

	/**
	 * 各リストアイテムにおけるタイトルのテキストサイズを取得する
	 */
	private float getTitleTextSize(int position) {
		// Stays 0 when the position is outside items or there is no context, and getView then
		// applies that 0 as the pixel size.
		float size = 0;
		if (items == null || (position < 0) || (position >= items.size()) || context == null) {
			return size;
		}
        //メイン項目とサブ項目のフラグを判定する
		boolean flag = false;
		// Only the pair mainFlag "1", subFlag "0" selects the larger size, and only for position
		// 0; e.g. flags ("1","0") give position 0 the item_first dimension and position 3 the
		// normal one, while ("1","1") give every row the normal one.
		if (!TextUtils.isEmpty(mainFlag) && !TextUtils.isEmpty(subFlag)
				&& TextUtils.equals(mainFlag, "1") && TextUtils.equals(subFlag, "0")) {
			flag = true;
			if (position != 0) {
				flag = false;
			}
		}
        //指定テキストサイズ
		if (flag == true) {
			size = context.getResources().getDimension(
					R.dimen.list_article_item_tv_title_size_item_first);
		} else {
			size = context.getResources().getDimension(R.dimen.list_article_item_tv_title_size);
		}
		return size;
	}

    /**
     *イメージをクリアする
     */
    public void clearImage(View view) {
        // Drops only the bitmap; the image, no-photo and progress visibilities are left for the
        // next loadImage call to set.
        if (view != null) {
        	ArticleHolder holder = (ArticleHolder) view.getTag();
        	if (holder != null && holder.image != null) {
        		holder.image.setImageBitmap(null);
        	}
        }
    }

    /**
     *イメージをロードする
     */
    public void loadImage(View view, int position) {
        // The view must already carry an ArticleHolder tag from getView; a null view or a position
        // outside items does nothing.
        if (items != null && view != null && position >= 0 && position < items.size()) {
        	ArticleHolder holder = (ArticleHolder) view.getTag();
        	if (holder != null) {
	            if (dataSource != null) {
	            	// A null bitmap means nothing is cached for this position yet, so the progress
	            	// bar stays visible until loadImage runs again for this row.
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
                	//ローダーがない時、No Photo画像を表示する
                    holder.image.setVisibility(View.GONE);
                    holder.noPhoto.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
	            }
        	}
        }
    }

    /**
     * 记事被点击的时候，变化色
     */
    public void setPressed(View view, boolean pressed) {
    	if (view != null) {
    		ArticleHolder holder = (ArticleHolder) view.getTag();
    		if (holder != null && holder.mainLayout != null) {
    			LogUtils.logDebug(logTag, "setUnFocus");
    			holder.mainLayout.setPressed(pressed);
    		}
    	}
    }
    /**
     * 设置标志并触发listView的刷新
     */
    public void setFlags(String mainFlag,String subFlag) {
    	// getTitleTextSize reads these flags during getView, so notifyDataSetChanged is needed to
    	// rebind the visible rows with the new sizes.
    	this.mainFlag = mainFlag;
    	this.subFlag = subFlag;
    	notifyDataSetChanged();
    }


    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ArticleHolder holder;
        // A null convertView means no recycled row; the findViewById lookups run only here, and
        // the holder tag lets later binds reuse them.
        if (convertView == null) {
        	//初始化List Item View
            convertView = inflater.inflate(R.layout.activity_list_article_item, null);
            holder = new ArticleHolder(this);
            holder.title = (TextView)convertView.findViewById(R.id.list_article_item_title_tv);
            holder.date = (TextView)convertView.findViewById(R.id.list_article_item_date_tv);
            holder.image = (ImageView)convertView.findViewById(R.id.list_article_item_img);
            holder.noPhoto = (ImageView)convertView.findViewById(R.id.list_article_item_iv_no_photo);
            holder.imageClip = (ImageView) convertView.findViewById(R.id.list_article_item_img_clip);
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.list_article_item_ll_thumb);
            holder.progress = (ProgressBar)convertView.findViewById(R.id.list_article_item_progress);
            holder.mainLayout = (LinearLayout)convertView.findViewById(R.id.list_article_item_ll_main);
            convertView.setTag(holder);
        } else {
            holder = (ArticleHolder) convertView.getTag();
        }
        Article article = (Article)getItem(position);
        if (article == null || context == null) {
        	//如果数据为空,返回空的view对象
        	convertView = null;
        	return convertView;
        }
        //タイトルのテキストサイズを設定する
        float size = getTitleTextSize(position);
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid a
        // second density scaling.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        if (!TextUtils.isEmpty(article.getDetail())) {
        	holder.title.setText(article.getDetail());
        	// The read state picks between the readed and default title colours.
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
	        if (!TextUtils.isEmpty(article.getUrl())) {
	        	holder.imageClip.setVisibility(View.VISIBLE);
	        } else {
	        	holder.imageClip.setVisibility(View.GONE);
	        }
        // Rows with an empty subtitle hide the whole thumbnail area and never call loadImage.
        if (TextUtils.isEmpty(article.getSubtitle())) {
        	holder.thumbLayout.setVisibility(View.GONE);
        } else {
        	holder.thumbLayout.setVisibility(View.VISIBLE);
        	this.loadImage(convertView, position);
        }
        return convertView;
	}

}
