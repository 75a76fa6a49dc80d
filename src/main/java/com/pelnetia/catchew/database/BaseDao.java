/*
 * Shared load, clear and bulk-insert logic for data-access classes; each subclass supplies its
 * table schema and the mapping between model objects and rows. Every operation locks on the
 * DatabaseManager, opens it and works on the database it exposes. It closes that database before
 * releasing the lock, so calls on the same manager from different threads run one at a time.
 * Writes are wrapped in a transaction that commits only when the loop finishes without throwing.
 */
package com.pelnetia.catchew.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class BaseDao {
    /**
     * Turns one element of the list passed to insertAll into column values; implementations cast
     * the object as they need.
     */
    abstract ContentValues toContentValues(Object object);
    abstract TableSchema getTable();
    /**
     * Builds model objects from every row of the cursor; loadAll closes the cursor afterwards.
     */
    abstract ArrayList fromCursor(Cursor cursor);

    /**
     * Returns null when the manager is null, no database is obtained or the query gives no cursor;
     * an empty table yields whatever fromCursor makes of an empty cursor.
     */
    public ArrayList loadAll(DatabaseManager manager) {
        ArrayList result = null;
        if (manager != null) {
            synchronized (manager) {
                TableSchema table = getTable();
                manager.openDatabase();
                SQLiteDatabase database = manager.getDatabase();
                if (database != null) {
                    Cursor cursor = table.queryAll(database);
                    if (cursor != null) {
                        result = fromCursor(cursor);
                        cursor.close();
                    }
                    database.close();
                }
            }
        }
        return result;
    }

    public void deleteAll(DatabaseManager manager) {
        if (manager != null) {
            synchronized (manager) {
                manager.openDatabase();
                SQLiteDatabase database = manager.getDatabase();
                if (database != null) {
                    try {
                        database.beginTransaction();
                        TableSchema table = getTable();
                        // A null where clause deletes every row.
                        table.deleteWhere(database, null);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                        database.close();
                    }
                }
            }
        }
    }

    /**
     * A null or empty list returns at once without opening the database.
     */
    public void insertAll(DatabaseManager manager, ArrayList items) {
        if (manager != null && items != null && items.size() != 0) {
            synchronized (manager) {
                manager.openDatabase();
                SQLiteDatabase database = manager.getDatabase();
                if (database != null) {
                    try {
                        database.beginTransaction();
                        TableSchema table = getTable();
                        for (int i = 0; i < items.size(); i++) {
                            ContentValues values = toContentValues(items.get(i));
                            // SQLiteDatabase.insert reports a failed row by returning -1 rather
                            // than throwing, and the value is ignored here, so such a row is
                            // skipped and the batch still commits.
                            table.insert(database, values);
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                        database.close();
                    }
                }
            }
        }
    }
}
