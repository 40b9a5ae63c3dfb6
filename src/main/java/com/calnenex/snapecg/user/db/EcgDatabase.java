/*
 * Wraps one writable SQLiteDatabase, opened through UserDbHelper when the object is built, and
 * passes each query, insert, update, delete and raw SQL call straight to it. The caller must close
 * each Cursor returned.
 */
package com.calnenex.snapecg.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class EcgDatabase {

    private UserDbHelper helper;

    /**
     * Opened once in the constructor and reused by every call; close is the only place that closes
     * it.
     */
    private SQLiteDatabase sqliteDb;

    public EcgDatabase(Context context) {

        helper = new UserDbHelper(context);

        sqliteDb = helper.getWritableDatabase();
    }

    /**
     * Closes the connection if it is still open and drops the helper; nothing reopens it, so later
     * calls on this object use a closed database. Errors while closing are printed, not thrown.
     */
    public void close() {

        try {

            if (sqliteDb.isOpen()) {
                sqliteDb.close();
            }
            helper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * columnName is joined into the selection text, while columnValue is bound as an argument.
     */
    public Cursor queryByColumn(String tableName, String columnName, String columnValue, String orderBy) {
        return sqliteDb.query(tableName, null, " " + columnName + "=? ", new String[]{columnValue}, null, null, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return sqliteDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor queryByColumnNoOrder(String tableName, String columnName, String columnValue) {
        return sqliteDb.query(tableName, null, " " + columnName + "=? ", new String[]{columnValue}, null, null, null);
    }

    public Cursor queryTable(String tableName) {
        return sqliteDb.query(tableName, null, null, null, null, null, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return sqliteDb.rawQuery(sql, selectionArgs);
    }

    public Cursor queryWhere(String tableName, String[] columns, String whereClause, String[] selectionArgs) {
        return sqliteDb.query(tableName, columns, whereClause, selectionArgs, null, null, null);
    }

    /**
     * Returns the new row id, or -1 when SQLite reports an error, as SQLiteDatabase.insert does.
     */
    public long insert(String tableName, ContentValues values) {
        return sqliteDb.insert(tableName, null, values);
    }

    /**
     * Returns the number of rows changed, widened to long.
     */
    public long update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return sqliteDb.update(tableName, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return sqliteDb.delete(table, whereClause, whereArgs);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return sqliteDb.replace(table, nullColumnHack, values);
    }

    public void execSql(String sql) {
        sqliteDb.execSQL(sql);
    }

    /**
     * Deletes all rows and keeps the table itself.
     */
    public void deleteTable(String tableName) {
        sqliteDb.delete(tableName, null, null);
    }
}
