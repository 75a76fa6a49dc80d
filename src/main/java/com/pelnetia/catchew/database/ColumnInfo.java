/*
 * Holds one column's name and SQL type as read from a schema annotation; _id is singled out
 * because TableSchema always declares that column itself.
 */
package com.pelnetia.catchew.database;

final class ColumnInfo {
    public final String name;
    public final String type;

    public ColumnInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public boolean isIdColumn() {
        return name.equals("_id");
    }
}
