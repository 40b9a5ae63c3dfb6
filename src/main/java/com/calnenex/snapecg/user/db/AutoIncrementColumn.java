/*
 * Column that is always typed INTEGER and can end its SQL definition with the SQLite keyword
 * autoincrement.
 */
package com.calnenex.snapecg.user.db;

/**
 * 自增字段
 */

public class AutoIncrementColumn extends Column {

    /**
     * Off by default, so the definition matches the plain Column until setAutoIncrement(true) is
     * called.
     */
    private boolean autoIncrement = false;

    public AutoIncrementColumn(String name) {

        super(name, Type.INTEGER);
    }

    public AutoIncrementColumn setAutoIncrement(boolean autoIncrement) {

        this.autoIncrement = autoIncrement;

        return this;
    }


    @Override
    public String toColumnDefinition() {

        String sql = super.toColumnDefinition();

        // SQLite accepts autoincrement only on an INTEGER PRIMARY KEY, so callers also mark the
        // column as primary key.
        return autoIncrement ? sql + " autoincrement" : sql;
    }
}
