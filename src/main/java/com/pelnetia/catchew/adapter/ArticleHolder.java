/*
 * Caches the child views of one ArticleAdapter row; getView fills it once per inflated row and
 * sets it as the row tag, where loadImage, clearImage and setPressed read it back.
 */
package com.pelnetia.catchew.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ArticleHolder {
	// 外部クラスArticleAdapterの参照
	final ArticleAdapter adapter;
	TextView title;
	TextView date;
	ImageView image;
	// No Photo
	ImageView noPhoto;
	ProgressBar progress;
	// 夹子
	ImageView imageClip;
	// サムネイル領域
	RelativeLayout thumbLayout;
    LinearLayout mainLayout;
	
	public ArticleHolder(ArticleAdapter adapter) {
		this.adapter = adapter;
	}
}
