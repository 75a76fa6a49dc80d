/*
 * Writes a list of articles to the database through ArticleDao on a background thread, and reports
 * true to the listener with state 0 once the write returns.
 */
package com.pelnetia.catchew.task;

import android.content.Context;

import com.pelnetia.catchew.database.ArticleDao;
import com.pelnetia.catchew.database.DatabaseManager;

import java.util.ArrayList;

public class SaveTask extends BaseTask
{
	private ArrayList articles;

	public SaveTask(Context context, ArrayList articles, OnResultListener listener)
	{
		super(context, listener);
		this.articles = articles;
	}

	protected Boolean saveArticles(Void... params) {
		ArticleDao dao = new ArticleDao();
		DatabaseManager dbMgr = DatabaseManager.getInstance(context);
		dao.updateArticles(dbMgr, articles);
		// True whenever updateArticles returns normally, so the result carries no other outcome.
		return true;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return saveArticles();
	}
}
