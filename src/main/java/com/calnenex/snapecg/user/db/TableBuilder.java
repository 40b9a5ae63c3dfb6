/*
 * Builds a "create table" statement from a table name and an ordered list of Column objects. Each
 * column's own definition text is appended in insertion order and the pieces are joined with ", ".
 */
package com.calnenex.snapecg.user.db;

import java.util.ArrayList;
import java.util.List;

/**
 * db 表创建构造器
 */

public class TableBuilder {

    public static final String TABLE_RECORD = "ecgRecord";
    public static final String TABLE_RECORD_ITEM = "ecgRecordItem";
    public static final String TABLE_OTHER_PATIENT = "ecgOtherPatient";

    private String tableName;
    private List<Column> columns = new ArrayList<Column>();
    /**
     * Added after every column and then trimmed once from the end, so no comma follows the last
     * column.
     */
    private String separator = ", ";

    public TableBuilder(String name) {

        this.tableName = name;
    }

    /**
     * With columns a and b on table t, the result has the shape "create table t( <a>, <b> )"; with
     * no columns it is just "create table t", with no parentheses.
     */
    public String toSql() {

        String sql = "create table " + tableName;

        if (columns.size() > 0) {

            sql += "( ";

            for (Column column : columns) {

                sql += column.toColumnDefinition();

                sql += separator;

            }

            sql = removeSuffix(sql, separator);

            sql += " )";
        }

        return sql;
    }

    /**
     * Strips one trailing copy of suffix, e.g. "x, y, " with ", " gives "x, y"; input that does
     * not end with suffix is returned unchanged.
     */
    public static String removeSuffix(String src, String suffix) {

        if (src.endsWith(suffix)) {

            src = src.substring(0, src.length() - suffix.length());
        }

        return src;
    }

    /**
     * Returns this so calls can be chained; duplicate columns are not checked.
     */
    public TableBuilder addColumn(Column col) {

        columns.add(col);
        return this;
    }

    public String getTableName() {

        return tableName;
    }
}
