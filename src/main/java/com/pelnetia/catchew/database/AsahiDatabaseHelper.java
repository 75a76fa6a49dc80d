/*
 * Creates the app's SQLite database and keeps its schema current. Four tables are described by
 * TableSchema objects, built once in a static block from annotated classes in DatabaseTables. On
 * first creation every table is built from its schema. On a version change each table is probed
 * with a SELECT: a table that answers gets its missing columns added, and one that throws is
 * created. The whole upgrade runs in one transaction, so an exception escaping the loop rolls back
 * every change made so far.
 */
package com.pelnetia.catchew.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AsahiDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "asahi.db";
    /**
     * Raising this number is what makes the framework call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public static final TableSchema categoryTable;
    public static final TableSchema campaignTable;
    public static final TableSchema articleTable;
    public static final TableSchema articleOwnerTable;

    static {
        categoryTable = new TableSchema(DatabaseTables.CategoryTable.class);
        campaignTable = new TableSchema(DatabaseTables.CampaignTable.class);
        articleTable = new TableSchema(DatabaseTables.ArticleTable.class);
        articleOwnerTable = new TableSchema(DatabaseTables.ArticleOwnerTable.class);
    }

    /**
     * Filled only inside onUpgrade, which replaces it with a new list of the four schemas on every
     * call.
     */
    private static ArrayList tables = null;

    public AsahiDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        categoryTable.createTable(database);
        campaignTable.createTable(database);
        articleTable.createTable(database);
        articleOwnerTable.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        tables = new ArrayList();
        tables.add(categoryTable);
        tables.add(campaignTable);
        tables.add(articleTable);
        tables.add(articleOwnerTable);

        database.beginTransaction();
        try {
            for (int i= 0 ; i < tables.size() ; i++) {
                try {
                    String tableName = ((TableSchema)tables.get(i)).getTableName();
                    // The probe throws SQLException when the table is missing, which sends control
                    // to the catch that creates it. Otherwise the cursor is only closed and the
                    // columns are checked.
                    Cursor cursor = database.rawQuery(new StringBuffer("SELECT * FROM ").append("'").append(tableName).append("'").toString(), null);
                    if (cursor != null) {
                        cursor.close();
                        ((TableSchema)tables.get(i)).addMissingColumns(database);
                    }
                }
                catch (SQLException e) {
                    // the table does not exist yet
                    ((TableSchema)tables.get(i)).createTable(database);
                }
            }

            // Without this, endTransaction rolls back every CREATE and ALTER made above.
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
    }

}
