/*
 * Holds one page's thumbnail, body, progress and free-layout views plus its position, used to find
 * the page's article and bitmap.
 */
package com.pelnetia.catchew.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class ArticlePagerHolder {
	final ArticlePagerAdapter adapter;
	ImageView thumb;
	TextView content;
	ProgressBar progress;
	int position;
	LinearLayout freeLayout;
	
	ArticlePagerHolder(ArticlePagerAdapter adapter) {
		this.adapter = adapter;
	}
}
