package com.ixdedex.hyim.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database file holding one table, created by the given statement.
 */
public class TableOpenHelper extends SQLiteOpenHelper {
    private final String createSql;

    public TableOpenHelper(Context context, String name, String createSql) {
        super(context, name, null, 1);
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
