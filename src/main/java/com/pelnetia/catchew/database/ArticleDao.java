/*
 * Maps Article objects to and from rows of the article table and updates stored articles in bulk.
 * toContentValues and fromCursor use the same pairing of columns and getters, which does not
 * follow the column names: the ARTICLE_ID column holds the label, ARTICLE_TITLE the detail, and so
 * on. A row written by one method is read back unchanged by the other only while both lists stay
 * in step. updateArticles locks the shared DatabaseManager, opens the database, rewrites each
 * article's row inside one transaction, then closes the database.
 */
package com.pelnetia.catchew.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnetia.catchew.database.DatabaseTables.ArticleTable;
import com.pelnetia.catchew.model.Article;

import java.util.ArrayList;

/**
 * ArticleTable DBAccess
 */
public class ArticleDao extends BaseDao {
	public static final String TAG = ArticleDao.class.getSimpleName();
	
	/*
	 *  (non-Javadoc)
	 * @see com.pelnetia.catchew.database.BaseDao#toContentValues(java.lang.Object)
	 */
	@Override
	ContentValues toContentValues(Object object) {
		// A null object gives null; any non-null object that is not an Article fails the cast with
		// a ClassCastException.
		ContentValues result = null;
		Article article = (Article)object;
		if (article != null) {
			result = new ContentValues();
			// Each column here must get the same getter whose matching setter fromCursor calls for
			// it; editing one side alone scrambles fields on the next read.
			result.put(ArticleTable.ARTICLE_ID, article.getLabel());
			result.put(ArticleTable.ARTICLE_TITLE, article.getDetail());
			result.put(ArticleTable.ARTICLE_DATE, article.getArticleId());
			result.put(ArticleTable.ARTICLE_DETAIL, article.getTitle());
			result.put(ArticleTable.ARTICLE_FULL_PAY_MEMBER, article.getArticleType());
			result.put(ArticleTable.ARTICLE_IMAGE_URL, article.getSubtitle());
			result.put(ArticleTable.ARTICLE_PC_WEB_URL, article.getBody());
			result.put(ArticleTable.ARTICLE_DESCRIPTION_IMAGE, article.getPhotoUrl());

			// The three section flags and the read flag are stored as the text "true" or "false",
			// because fromCursor turns them back with Boolean.parseBoolean.
			result.put(ArticleTable.ARTICLE_IS_IN_NEW_ARRIVAL_GROUP, Boolean.toString(article.isInSection1()));
			result.put(ArticleTable.ARTICLE_IS_IN_MORNING_GROUP, Boolean.toString(article.isInSection2()));
			result.put(ArticleTable.ARTICLE_IS_IN_READ_IMAGE_GROUP, Boolean.toString(article.isInSection3()));

			result.put(ArticleTable.ARTICLE_IS_READ, Boolean.toString(article.isRead()));

			result.put(ArticleTable.ARTICLE_IS_CLIP_WITH_CATELOGY_NAME, article.getUrl());
			result.put(ArticleTable.ARTICLE_CLIPPED_TIME, article.getPublishedAt());
		}
		return result;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.pelnetia.catchew.database.BaseDao#getTable()
	 */
	@Override
	TableSchema getTable() {
		return AsahiDatabaseHelper.articleTable;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.pelnetia.catchew.database.BaseDao#fromCursor(android.database.Cursor)
	 */
	@Override
	ArrayList fromCursor(Cursor cursor) {
		// A null cursor gives null and a cursor with no rows gives an empty list. Rows are read by
		// absolute position from 0 to getCount() - 1, so the cursor's position beforehand does not
		// matter.
		ArrayList result = null;
		if (cursor != null) {
			result = new ArrayList();
			int length = cursor.getCount();
			for (int i = 0; i < length; i++) {
				cursor.moveToPosition(i);
				Article article = new Article();
				article.setLabel(cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_ID)));
				article.setDetail(cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_TITLE)));
				article.setArticleId(cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_DATE)));
				article.setTitle(cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_DETAIL)));
				article.setArticleType(cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_FULL_PAY_MEMBER)));
				article.setSubtitle(cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_IMAGE_URL)));
				article.setBody(cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_PC_WEB_URL)));
				article.setPhotoUrl(cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_DESCRIPTION_IMAGE)));

				// parseBoolean yields true only for "true" in any letter case, so a null or any
				// other stored text reads as false.
				article.setInSection1(Boolean.parseBoolean(
						cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_IS_IN_NEW_ARRIVAL_GROUP))));
				article.setInSection2(Boolean.parseBoolean(
						cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_IS_IN_MORNING_GROUP))));
				article.setInSection3(Boolean.parseBoolean(
						cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_IS_IN_READ_IMAGE_GROUP))));
				article.setRead(Boolean.parseBoolean(
						cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_IS_READ))));
				
				article.setUrl(cursor.getString(cursor.getColumnIndex(ArticleTable.ARTICLE_IS_CLIP_WITH_CATELOGY_NAME)));
				// The published time is the one numeric field, read with getLong from the INTEGER
				// column.
				article.setPublishedAt(cursor.getLong(cursor.getColumnIndex(ArticleTable.ARTICLE_CLIPPED_TIME)));
				result.add(article); // adds the newly created article to the result list.
			}//for loop
		}
		return result;
	}
	
	/**
	 * Updates the article in the database.
	 * @param databaseManager
	 * @param articles
	 */
	public void updateArticles(DatabaseManager databaseManager, ArrayList articles) {
		// A null manager, a null list or an empty list returns before the database is opened.
		if (databaseManager == null || articles == null || articles.size() == 0) {
			return ;
		}
		
		// Locking on the manager serializes this with the other DAO methods that lock the same
		// instance, since they all share its one SQLiteDatabase field.
		synchronized (databaseManager) {
			// openDatabase is needed on every call because the finally block below closes the
			// database after each use.
			databaseManager.openDatabase();
			SQLiteDatabase database = databaseManager.getDatabase();
			if (database != null) {
				try {
					database.beginTransaction();
					TableSchema tableSchema = getTable();
					String[] args = new String[1];
					int length = articles.size();
					for (int i = 0; i < length; i++) {
						// Rows are matched on ARTICLE_ID, which holds the label, so an article
						// whose label matches no row changes nothing.
						args[0] = ((Article)articles.get(i)).getLabel();
						String whereCause = " " + ArticleTable.ARTICLE_ID + " = ? ";
						tableSchema.update(database, toContentValues(articles.get(i)), whereCause, args);
					}
					// This is reached only after every update ran; if any update throws,
					// endTransaction rolls all of them back.
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
					// After this close, getDatabase() returns the closed handle until openDatabase
					// is called again.
					database.close();
				}
			}//if
		}
	}
}
