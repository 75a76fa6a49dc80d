/*
 * Caches the child views of one ArticleClipAdapter row; getView fills it once per inflated row and
 * stores it as the row tag, where clearImage and loadImage read it back.
 */
package com.pelnetia.catchew.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ArticleClipHolder {
	// 外部クラスArticleClipAdapterの参照
	final ArticleClipAdapter adapter;
	
	TextView title;
	TextView date;
	ImageView image;
	RelativeLayout thumbLayout;
	// 画像読み込みの代わりに使う画像
	ImageView noPhoto;
	ProgressBar progress;
	// カテゴリ名
	TextView categoryName;
	CheckBox checkBox;
	
	public ArticleClipHolder(ArticleClipAdapter adapter) {
		this.adapter = adapter;
	}
}
