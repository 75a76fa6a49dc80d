/*
 * Opens the article detail screen for a tapped thumbnail. A tap counts only when the view and
 * activity exist, disableViewTemporarily returns true, the fragment is neither paused nor pending
 * and no guide dialog shows; the strip's label becomes the data source's subcategory and the
 * tapped position goes in the intent.
 */
package com.pelnetia.catchew.readimage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelnetia.catchew.activity.ArticleDetailActivity;
import com.pelnetia.catchew.activity.AsahiShimbunApplication;
import com.pelnetia.catchew.customview.HorizontalListView;

class ReadImageItemClickListener implements AdapterView.OnItemClickListener {

	private ReadImageFragment fragment;
	
	ReadImageItemClickListener(ReadImageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if ((view != null) && (fragment.topActivity != null)) {
			synchronized (view) {
				if (AsahiShimbunApplication.disableViewTemporarily(view)
						&& !fragment.viewPaused && !fragment.pending) {
					fragment.pending = true;
					synchronized (fragment.categoryArticles) {
						if (fragment.guideDialog != null && fragment.guideDialog.isShowing()) {
							//If guide dialog is showing.
						} else {
						    String categoryId = (String) ((HorizontalListView) parent)
	    							.getTag();
						    // The subcategory is set before starting the detail screen, which
						    // receives only the position within it.
						    fragment.dataSource.setSubCategory(categoryId);
	    					
	    					Intent intent = new Intent(fragment.topActivity
	    							.getApplicationContext(),
	    							ArticleDetailActivity.class);
	    					intent.putExtra("ex_article_position", position);
	    
	    					fragment.startActivity(intent);
                        }
					}
				}
			}
		}
	}
}
