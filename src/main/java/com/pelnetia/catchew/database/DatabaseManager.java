/*
 * Keeps one process-wide manager that owns the open helper and the latest SQLiteDatabase handle.
 * DAOs lock on it, call openDatabase, then getDatabase.
 */
package com.pelnetia.catchew.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
	private static DatabaseManager instance;
	private Context context;
	private AsahiDatabaseHelper helper;
	private SQLiteDatabase database;

	private DatabaseManager(Context context) {
		this.context = context;
		helper = new AsahiDatabaseHelper(this.context);
	}

	public static DatabaseManager getInstance(Context context) {
		// A new manager replaces the old one only when none exists or its helper is null;
		// otherwise the context argument is ignored.
		if (instance == null || instance.helper == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public static boolean databaseExists(Context context) {
		boolean exists = false;
		try {
			// Any exception, such as one from a null context, is swallowed and reported as false.
			exists = context.getDatabasePath("asahi.db").exists();
		} catch (Exception e) {}
		return exists;
	}

	public final SQLiteDatabase getDatabase() {
		return database;
	}
	
	public final void openDatabase() {
		if (helper != null) {
			database = helper.getWritableDatabase();
		}
	}
}
