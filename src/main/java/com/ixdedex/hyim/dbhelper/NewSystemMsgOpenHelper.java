/*
 * Creates newsysmsg.db with a single table, t_newsysmsg, that pairs a message type with a count,
 * both stored as TEXT. The table is built once in onCreate, when the file is first opened through
 * SQLiteOpenHelper, and NewSysMsgTable provides its column names.
 */
package com.ixdedex.hyim.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * 保存，清空系统，未读消息（小红点）
 */
public class NewSystemMsgOpenHelper extends SQLiteOpenHelper {

    private static final String name="newsysmsg.db";
    /**
     * onUpgrade runs only when this number is raised above the version stored in the existing
     * file.
     */
    private static final int version=1;
    public static final String T_NEWSYSMSG = "t_newsysmsg";

    public NewSystemMsgOpenHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + T_NEWSYSMSG + "(" +
                NewSysMsgTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                NewSysMsgTable.MSG_TYPE + " TEXT, " +
                NewSysMsgTable.MSGNUM + " TEXT" +
                ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public class NewSysMsgTable implements BaseColumns {
        public static final String MSG_TYPE = "msg_type";
        public static final String MSGNUM = "msgnum";
    }
}
