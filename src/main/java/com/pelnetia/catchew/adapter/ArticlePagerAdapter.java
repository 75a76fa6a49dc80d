/*
 * Builds one page per article for a ViewPager, each page showing title, date, an optional
 * thumbnail and body text. instantiateItem inflates the page, stores an ArticlePagerHolder with
 * the page's position as its tag, and only then calls updateContent and loadImage, which both read
 * that tag. updateContent picks the body text and which free-layout views show from the user state
 * and the freeMember flag, using a font size from preferences. The returned page view is itself
 * the key that isViewFromObject compares and destroyItem removes.
 */
package com.pelnetia.catchew.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.activity.AsahiShimbunApplication;
import com.pelnetia.catchew.article.AbstractImageLoader;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.util.PrefUtils;

import java.util.ArrayList;

/**
 *　記事詳細のViewPager用のAdapter
 *
 */
public class ArticlePagerAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList articles;
	/**
	 * Set through setImageLoader; while it is null, loadImage shows the bundled thumbnail drawable
	 * instead of a cached bitmap.
	 */
	private AbstractImageLoader imageLoader;
	/**
	 * Consulted only when the user state is 2; see updateContent.
	 */
	private boolean freeMember = false;
	
	public ArticlePagerAdapter(Context context, ArrayList articles) {
		this.articles = articles;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		int size = 0;
		if (this.articles != null) {
			size = this.articles.size();
		}
		return size;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object top = null;
		// Out-of-range positions and null articles return null and add nothing to the pager.
		if (articles != null && articles.size() > position) {
			Article article  = (Article) articles.get(position);
			if (article == null) {
				return top;
			}
			ArticlePagerHolder holder = new ArticlePagerHolder(this);
	        top = inflater.inflate(R.layout.article_detail_view_paper_item, null);
	        TextView title = (TextView)((View) top).findViewById(R.id.article_detail_view_pager_item_tv_title);
	        TextView date = (TextView) ((View) top).findViewById(R.id.article_detail_view_pager_item_tv_date);
	        holder.thumb = (ImageView)((View) top).findViewById(R.id.article_detail_view_pager_iv_thumb);
	        holder.progress = (ProgressBar) ((View) top).findViewById(R.id.article_detail_view_pager_progressbar);
	        FrameLayout thumbLayout = (FrameLayout) ((View) top).findViewById(R.id.article_detail_view_pager_item_fl_thumb_layout);
	        holder.content = (TextView)((View) top).findViewById(R.id.article_detail_view_paper_tv_content);
	        holder.freeLayout = (LinearLayout) ((View) top).findViewById(R.id.article_detail_view_pager_item_ll_free_layout);
	        holder.position = position;
	        ((View) top).setTag(holder);
	        // The holder has to be set as the tag before this call, because updateContent and
	        // loadImage both read it back from the view.
	        this.updateContent((View)top, AsahiShimbunApplication.
	        		getUserState(context));

	        title.setText(article.getDetail());
	        date.setText(article.getArticleId());
	        if (TextUtils.isEmpty(article.getSubtitle())) {
	        	thumbLayout.setVisibility(FrameLayout.GONE);
	        } else {
	        	thumbLayout.setVisibility(FrameLayout.VISIBLE);
	        	thumbLayout.setTag(article.getSubtitle());
	           	this.loadImage((View)top);
	        }
			
	        // The page is added to the container here, and the same view is returned as the page
	        // key.
	        ViewPager pager = (ViewPager)container;  
	        pager.addView((View) top, new ViewGroup.LayoutParams(  
	                ViewGroup.LayoutParams.MATCH_PARENT,  
	                ViewGroup.LayoutParams.MATCH_PARENT));
		}
        return top;		
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View popup, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return popup == ((View) object);
	}
	
	public void setImageLoader(AbstractImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * Pages already built keep their content; the flag takes effect only when updateContent is
	 * called again for them.
	 */
	public void setFreeMember(boolean isFree) {
		freeMember = isFree;
	}
	
	/**
	 *画面内の内容更新
	 */
	public void updateContent(View view, int userState) {
		if (view != null) {
			ArticlePagerHolder holder = (ArticlePagerHolder) view.getTag();
			if (holder != null) {
				Article article = (Article)articles.get(holder.position);
				// The font size preference defaults to 26 and is applied in pixels to the body and
				// campaign text.
				int textSize = PrefUtils.getInt(context,
						"pre_article_detail_font_size",
			    		26);
				String content;
				// User state 3, or 2 with freeMember set, shows the full body: the title, a blank
				// line and the article type, e.g. "T" and "X" give "T\n\nX"; any other state shows
				// the title alone with the free layout visible.
				if (userState == 3 || (userState == 2
						&& freeMember)) {
					holder.freeLayout.setVisibility(View.GONE);
					content = article.getTitle();
					if (!TextUtils.isEmpty(article.getArticleType())) {
						content += "\n\n" + article.getArticleType();
					}
				} else {
					content = article.getTitle();
					holder.freeLayout.setVisibility(View.VISIBLE);
					ImageView goToNext = (ImageView) view.findViewById(R.id.article_detail_view_pager_item_iv_goto_next);
					ImageView aboutPlay = (ImageView)view.findViewById(R.id.article_detail_view_pager_item_iv_about_playing);
					TextView campLabel = (TextView)view.findViewById(R.id.article_detail_view_pager_item_tv_campain_label);
					TextView campInfo = (TextView)view.findViewById(R.id.article_detail_view_paper_tv_content_for_free_member_in_campain);
					// Inside the free layout, state 2 shows the playing and campaign views and
					// puts the article type in campInfo, hidden when it is empty; every other
					// state shows only the go-to-next image.
					if (userState == 2) {
						goToNext.setVisibility(View.GONE);
						aboutPlay.setVisibility(View.VISIBLE);
						campLabel.setVisibility(View.VISIBLE);
						String campText = article.getArticleType();
						if (!TextUtils.isEmpty(campText)) {
							campInfo.setVisibility(View.VISIBLE);
							campInfo.setText(campText);
							campInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						} else {
							campInfo.setVisibility(View.GONE);
						}
					} else {
						goToNext.setVisibility(View.VISIBLE);
						aboutPlay.setVisibility(View.GONE);
						campLabel.setVisibility(View.GONE);
						campInfo.setVisibility(View.GONE);
					}
				}
				holder.content.setText(content);
				holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}

	
	/**
	 * 文章にある図片を入れる
	 *
	 */
    public void loadImage(View view) {
    	ArticlePagerHolder holder = (ArticlePagerHolder) view.getTag();
    	if (holder != null) {
    		if (imageLoader != null) {
            	// Bitmaps are looked up by the page position kept in the holder; a miss hides the
            	// thumbnail and shows the progress bar.
            	Bitmap bitmap = imageLoader.getCachedBitmap(holder.position);
            	if (bitmap != null) {
                    holder.thumb.setVisibility(ImageView.VISIBLE);
                    holder.thumb.setImageBitmap(bitmap);
                    holder.progress.setVisibility(ProgressBar.GONE);
            	} else {
                    holder.thumb.setVisibility(ImageView.GONE);
                    holder.progress.setVisibility(ProgressBar.VISIBLE);
            	}
    		} else {
    			//ローダーがない場合は、デフォルトのサムネイル画像を表示する
                holder.thumb.setVisibility(ImageView.VISIBLE);
                holder.thumb.setImageResource(R.drawable.img_thumbnail);
                holder.progress.setVisibility(ProgressBar.GONE);
    		}
    	}
    }

    /**
     * 画像クリア処理
     *
     */
    public void clearImage(View view) {
    	// Expects a view built by instantiateItem; only the bitmap is cleared, and the
    	// visibilities stay as they were.
    	ArticlePagerHolder holder = (ArticlePagerHolder) view.getTag();
    	if (holder != null && holder.thumb != null) {
    		holder.thumb.setImageBitmap(null);
    	}
    }
}
