/*
 * Creates, on the database's first open, one table named config with two text columns, name and
 * value. An upgrade leaves the table untouched, and the two getters hand out the table and column
 * names so queries elsewhere can use the same strings.
 */
package com.minonex.downserver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The name/value table behind the ConfigData provider.
 */
public class DbHandle extends SQLiteOpenHelper {
    private static final String TABLE = "config";
    private static final String NAME = "name";

    public DbHandle(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " (" + NAME + " text, value text)");
    }

    /**
     * This is empty, so raising the version keeps the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getTABLE() {
        return TABLE;
    }

    public String getNAME() {
        return NAME;
    }
}
