/*
 * Loads the SectionedArticles collection from an ItemRepository on a background thread; BaseTask
 * then passes it to the listener with state 0.
 */
package com.pelnetia.catchew.task;

import android.content.Context;

import com.pelnetia.catchew.article.ItemRepository;
import com.pelnetia.catchew.model.SectionedArticles;

public class FetchTask extends BaseTask {

	public FetchTask(Context context, OnResultListener listener)
	{
		super(context, listener);
	}

	protected SectionedArticles fetchResult(Void... params) {
		ItemRepository repo = new ItemRepository();
		return repo.loadCollection(context);
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		// Any task parameters are ignored.
		return fetchResult();
	}

}
