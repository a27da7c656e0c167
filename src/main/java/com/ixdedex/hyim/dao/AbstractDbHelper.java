/*
 * Gives every table helper one shared SQLite database and a hook that lets each helper create its
 * own table. installHelper must run before any subclass is built, because the constructor calls
 * getWritableDatabase, which reads the static helper.
 */
package com.ixdedex.hyim.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractDbHelper {
    public static final String STRING_EMPTY = "";
    private final static int DB_VERSION = 1;
    private final static String DB_NAME = "haiXunDB";
    private boolean isCreated = false;
    protected static SQLiteOpenHelper helper;

    /**
     * Opens the database at construction, which runs the subclass onCreate before the subclass
     * constructor body.
     */
    public AbstractDbHelper() {
        getWritableDatabase();
    }

    public static String getEmptyString(String s) {
        return s == null ? STRING_EMPTY : s;
    }

    protected abstract void onCreate(SQLiteDatabase db);

    public static void installHelper(Context context) {
        // The open helper's own onCreate makes no tables; each subclass creates its table in its
        // onCreate with IF NOT EXISTS.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                dropTable(db);
                onCreate(db);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            private void dropTable(SQLiteDatabase db) {
                String sql = "DROP TABLE IF EXISTS " + DB_NAME;
                db.execSQL(sql);
            }
        };
    }

    protected SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The isCreated flag belongs to each instance, so each helper object runs onCreate once,
        // on its first call.
        if (!isCreated) {
            onCreate(db);
            isCreated = true;
        }
        return db;
    }
}
