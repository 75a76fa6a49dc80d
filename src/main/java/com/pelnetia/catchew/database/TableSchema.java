/*
 * Describes one table by reading annotations through reflection: the table name from a Table
 * annotation on the class, and one column per public field carrying a Column annotation. From that
 * it builds CREATE TABLE and ALTER TABLE statements. It forwards insert, update, delete and query
 * calls to SQLiteDatabase with its own table name filled in. The fields are final and set only in
 * the constructor, so the static schemas in the database helper can be shared.
 */
package com.pelnetia.catchew.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class TableSchema {

    private final String tableName;
    /**
     * Same order as columns; queryAll uses it as the projection, so cursor columns follow the
     * order readColumns returned.
     */
    private final String[] columnNames;
    private final ColumnInfo[] columns;

    @SuppressWarnings("rawtypes")
	public TableSchema(Class schemaClass) {
        tableName = readTableName(schemaClass);
        columns = readColumns(schemaClass);
        if (columns != null) {
            columnNames = new String[columns.length];
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = columns[i].name;
            }
        } else {
            columnNames = new String[0];
        }
    }

    @SuppressWarnings("rawtypes")
	private String readTableName(Class schemaClass) {
        DatabaseTables.Table table = (DatabaseTables.Table) schemaClass.getAnnotation(DatabaseTables.Table.class);
        // A class without the annotation gets a null name, which makes createTable and
        // addMissingColumns do nothing.
        return (table == null) ? null : table.name();
    }

    private void execute(SQLiteDatabase database, String statement) {
        database.execSQL(statement);
    }

    @SuppressWarnings("rawtypes")
	private ColumnInfo[] readColumns(Class schemaClass) {
        ArrayList columnList = new ArrayList();
        // getFields lists only public fields, inherited ones included, so an annotated non-public
        // field never becomes a column.
        Field[] fields = schemaClass.getFields();
        for (Field field : fields) {
            DatabaseTables.Column col = (DatabaseTables.Column) field.getAnnotation(DatabaseTables.Column.class);
            if (col != null) {
                columnList.add(new ColumnInfo(col.name(), col.type()));
            }
        }
        return (ColumnInfo[]) columnList.toArray(new ColumnInfo[columnList.size()]);
    }

    public int update(SQLiteDatabase database, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(tableName, values, whereClause, whereArgs);
    }

    public int deleteWhere(SQLiteDatabase database, String whereClause) {
        // A null whereClause deletes every row; no arguments are bound here, so any values must be
        // written into the clause itself.
        return database.delete(tableName, whereClause, null);
    }

    public int deleteWithArgs(SQLiteDatabase database, String whereClause, String[] whereArgs) {
        return database.delete(tableName, whereClause, whereArgs);
    }

    public long insert(SQLiteDatabase database, ContentValues values) {
        // Returns the new row id, or -1 when the insert failed.
        return database.insert(tableName, null, values);
    }

    public String getTableName() {
        return tableName;
    }

    public void createTable(SQLiteDatabase database) {
        if (tableName != null) {
            StringBuffer stringBuffer = new StringBuffer(CREATE_TABLE_TEMPLATE);
            // Every table gets an auto-incrementing _id primary key first, so an annotated _id
            // column is skipped below rather than declared twice. Example: columns title TEXT and
            // _id INTEGER give CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT);
            stringBuffer.append(tableName).append(ID_COLUMN);
            int colCount = columns.length;
            for (int i = 0; i < colCount; i++) {
                ColumnInfo columnInfo = columns[i];
                if (!columnInfo.isIdColumn()) {
                   stringBuffer.append(", ").append(columnInfo.name).append(" ").append(columnInfo.type);
                }
            }
            stringBuffer.append(");");
            execute(database, stringBuffer.toString());
        }
    }

    /**
     * Probes each column by querying it alone; SQLite rejects an unknown column with an
     * SQLException, and that column is then added with ALTER TABLE. A failing ALTER is swallowed
     * so the remaining columns are still checked. _id is never added, since SQLite cannot add a
     * primary key column to an existing table.
     */
    public void addMissingColumns(SQLiteDatabase database) {
        if (tableName != null) {
            StringBuffer stringBuffer = new StringBuffer("");
            int colCount = columns.length;

            for (int i = 0; i < colCount; i++) {
                ColumnInfo columnInfo = columns[i];
                String[] columnToCheckForLoc = {columnInfo.name.toString()};
                try {
                    database.query(tableName, columnToCheckForLoc, null, null, null, null, null).close();
                }
                catch (SQLException e) {
                    // the column is missing, so add it
                    if (!columnInfo.isIdColumn()) {
                        stringBuffer.append(ADD_COLUMN_TEMPLATE).append(tableName).append(ADD_COLUMN_TEMPLATE1).append(columnInfo.name).append(" ").append(columnInfo.type).append(";");
                        try {
                            execute(database, stringBuffer.toString());
                        }
                        catch (SQLException sqle) {
                        }
                        // Empties the buffer so the next missing column starts a fresh statement.
                        stringBuffer.delete(0, stringBuffer.length());
                    }
                }
            }
        }
    }

    public Cursor queryAll(SQLiteDatabase database) {
        return database.query(tableName, columnNames, null, null, null, null, null);
    }

    private static final String ADD_COLUMN_TEMPLATE = "ALTER TABLE ";
    private static final String ADD_COLUMN_TEMPLATE1 = " ADD COLUMN ";
    private static final String CREATE_TABLE_TEMPLATE = "CREATE TABLE ";
    private static final String ID_COLUMN = " (_id INTEGER PRIMARY KEY AUTOINCREMENT";
}
