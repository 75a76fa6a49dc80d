/*
 * Stores Section objects as rows of category_article_table, which links articles to categories,
 * and deletes those rows by group. The section name goes to the article id column, the section id
 * to the category name column and the section type to the group id column. fromCursor reads them
 * back with the same pairing. deleteByGroupId locks the shared manager, opens the database,
 * deletes inside a transaction and closes the database, like the other DAOs.
 */
package com.pelnetia.catchew.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnetia.catchew.database.DatabaseTables.ArticleOwnerTable;
import com.pelnetia.catchew.model.Section;
import com.pelnetia.catchew.util.LogUtils;

import java.util.ArrayList;

/**
 * ArticleOwnerTable DBAccess
 */
public class ArticleOwnerDao extends BaseDao {
	public static final String TAG = ArticleOwnerDao.class.getSimpleName();
	
	/**
	 * Deletes the rows of the given group.
	 * @return the number of deleted rows, or -1 if nothing was deleted
	 */
	public int deleteByGroupId(DatabaseManager databaseManager,
			String groupID) {
		// This stays -1 when the manager is null or yields no database; otherwise it is whatever
		// deleteWithArgs returns.
		int result = -1;
		if (databaseManager != null) {
			String[] args = new String[] {groupID};
			// Group ids are stored from Section.getSectionType(), so this deletes every link whose
			// section type equals groupID.
			String whereCause = ArticleOwnerTable.ARTICLE_OWNER_GROUP_ID + " = ?";
			synchronized (databaseManager) {
				databaseManager.openDatabase();
				SQLiteDatabase database = databaseManager.getDatabase();
				if (database == null) {
					// Returning here also skips the debug log below.
					return result;
				}
				try {
					database.beginTransaction();
					TableSchema tableSchema = getTable();
					result = tableSchema.deleteWithArgs(database, whereCause, args);
					// Without this mark, endTransaction rolls the delete back.
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
					database.close();
				}
			}
			LogUtils.logDebug(TAG, "category_article_table table"
					+ "/ deleted group : " + groupID
					+ ", deleted record : " + result);
		}
		return result;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.pelnetia.catchew.database.BaseDao#toContentValues(java.lang.Object)
	 */
	@Override
	ContentValues toContentValues(Object object) {
		ContentValues result = null;
		Section section = (Section)object;
		if (section != null) {
			result = new ContentValues();
			result.put(ArticleOwnerTable.ARTICLE_OWNER_ARTICLE_ID, section.getSectionName());
			result.put(ArticleOwnerTable.ARTICLE_OWNER_CATEGORY_NAME, section.getSectionId());
			result.put(ArticleOwnerTable.ARTICLE_OWNER_GROUP_ID, section.getSectionType());
		}
		return result;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.pelnetia.catchew.database.BaseDao#getTable()
	 */
	@Override
	TableSchema getTable() {
		return AsahiDatabaseHelper.articleOwnerTable;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.pelnetia.catchew.database.BaseDao#fromCursor(android.database.Cursor)
	 */
	@Override
	ArrayList fromCursor(Cursor cursor) {
		// A null cursor gives null and an empty cursor gives an empty list; each row becomes one
		// Section.
		ArrayList result = null;
		if (cursor != null) {
			result = new ArrayList();
			int length = cursor.getCount();
			for (int i = 0; i < length; i++) {
				cursor.moveToPosition(i);
				Section section = new Section();
				section.setSectionName(cursor.getString(cursor.getColumnIndex(ArticleOwnerTable.ARTICLE_OWNER_ARTICLE_ID)));
				section.setSectionId(cursor.getString(cursor.getColumnIndex(ArticleOwnerTable.ARTICLE_OWNER_CATEGORY_NAME)));
				section.setSectionType(cursor.getString(cursor.getColumnIndex(ArticleOwnerTable.ARTICLE_OWNER_GROUP_ID)));
				result.add(section);
			}//for loop
		}
		return result;
	}

}
