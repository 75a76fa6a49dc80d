/*
 * Reads keyword articles from an ArticleManager on a background thread, and BaseTask hands the
 * list to the listener with state 0.
 */
package com.pelnetia.catchew.task;

import android.content.Context;

import com.pelnetia.catchew.article.ArticleManager;

import java.util.ArrayList;

public class ListTask extends BaseTask
{
	private ArticleManager store;

	public ListTask(Context context, ArticleManager store, OnResultListener listener)
	{
		super(context, listener);
		this.store = store;
	}

	protected ArrayList loadArticles(Void... params) {
		// A null or empty store gives a null result, not an empty list, so listeners must handle
		// null.
		if (store == null || store.isEmpty()) return null;
		return store.getKeywordArticles();
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return loadArticles();
	}

}
