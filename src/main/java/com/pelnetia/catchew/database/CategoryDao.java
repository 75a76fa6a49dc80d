/*
 * Stores ArticleGroup objects as rows of category_table and deletes categories by group. The label
 * is written to the category id column, the detail to the category name column and the name to the
 * group id column. fromCursor reverses exactly that pairing. deleteByGroupId locks the shared
 * DatabaseManager, opens the database, deletes inside a transaction and closes the database in a
 * finally block.
 */
package com.pelnetia.catchew.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnetia.catchew.database.DatabaseTables.CategoryTable;
import com.pelnetia.catchew.model.ArticleGroup;
import com.pelnetia.catchew.util.LogUtils;

import java.util.ArrayList;

/**
 * CategoryTable DBAccess
 */
public class CategoryDao extends BaseDao {
	public static final String TAG = CategoryDao.class.getSimpleName();
	
	/**
	 * Deletes the categories of the given group.
	 * @return the number of deleted rows, or -1 if nothing was deleted
	 */
	public int deleteByGroupId(DatabaseManager databaseManager, String groupID) {
		// -1 is returned only when no delete ran because the manager or its database was null.
		int result = -1;
		if (databaseManager != null) {
			String[] args = new String[] {groupID};
			// The group id column holds ArticleGroup.getName(), so the rows removed are the groups
			// whose name equals groupID.
			String whereCause = CategoryTable.CATEGORY_GROUP_ID + " = ?";
			synchronized (databaseManager) {
				databaseManager.openDatabase();
				SQLiteDatabase database = databaseManager.getDatabase();
				if (database == null) {
					// This leaves the lock early, so no log line is written for this case.
					return result;
				}
				try {
					database.beginTransaction();
					TableSchema tableSchema = getTable();
					result = tableSchema.deleteWithArgs(database, whereCause, args);
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
					// Because the database is closed after each call, the next call must run
					// openDatabase again.
					database.close();
				}
			}
			LogUtils.logDebug(TAG,
					"deleteCategoryByGroup/ "
					+ "category_table table/"
					+ " deleted group : " + groupID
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
		// A null object gives null, and a getter that returns null puts a null value into its
		// column.
		ContentValues result = null;
		ArticleGroup articleGroup = (ArticleGroup)object;
		if (articleGroup != null) {
			result = new ContentValues();
			result.put(CategoryTable.CATEGORY_ID, articleGroup.getLabel());
			result.put(CategoryTable.CATEGORY_NAME, articleGroup.getDetail());
			result.put(CategoryTable.CATEGORY_GROUP_ID, articleGroup.getName());
		}
		return result;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.pelnetia.catchew.database.BaseDao#getTable()
	 */
	@Override
	TableSchema getTable() {
		return AsahiDatabaseHelper.categoryTable;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.pelnetia.catchew.database.BaseDao#fromCursor(android.database.Cursor)
	 */
	@Override
	ArrayList fromCursor(Cursor cursor) {
		// A null cursor gives null and a cursor without rows gives an empty list.
		ArrayList result = null;
		if (cursor != null) {
			result = new ArrayList();
			int length = cursor.getCount();
			for (int i = 0; i < length; i++) {
				cursor.moveToPosition(i);
				ArticleGroup articleGroup = new ArticleGroup();
				articleGroup.setLabel(cursor.getString(cursor.getColumnIndex(CategoryTable.CATEGORY_ID)));
				articleGroup.setDetail(cursor.getString(cursor.getColumnIndex(CategoryTable.CATEGORY_NAME)));
				articleGroup.setName(cursor.getString(cursor.getColumnIndex(CategoryTable.CATEGORY_GROUP_ID)));
				result.add(articleGroup);
			}//for loop
		}
		return result;
	}
	
}
