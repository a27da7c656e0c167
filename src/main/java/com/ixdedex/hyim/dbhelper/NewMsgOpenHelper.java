/*
 * Creates the SQLite file newsmg.db with one table, t_newmsg, that pairs a session account with a
 * message count. SQLiteOpenHelper runs onCreate once, on the first getReadableDatabase or
 * getWritableDatabase call when the file does not yet exist. NewMsgTable supplies the column names
 * shared by the CREATE statement and by callers.
 */
package com.ixdedex.hyim.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * 保存，清空好友最新消息
 */
public class NewMsgOpenHelper extends SQLiteOpenHelper {


    private static final String name="newsmg.db";
    private static final int version=1;
    public static final String T_NEWMSG= "t_newmsg";

    public NewMsgOpenHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Both data columns are TEXT, so MSGNUM values are stored and compared as strings; _ID
        // comes from BaseColumns and is assigned automatically on insert.
        String sql = "CREATE TABLE " + T_NEWMSG + "(" +
                NewMsgTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                NewMsgTable.SESSION_ACCOUNT + " TEXT, " +
                NewMsgTable.MSGNUM + " TEXT" +
                ");";
        db.execSQL(sql);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * onCreate uses only _ID, SESSION_ACCOUNT and MSGNUM from this set of names.
     */
    public class NewMsgTable implements BaseColumns {
        public static final String SESSION_ACCOUNT = "session_account";
        public static final String MSGNUM = "msgnum";
        public static final String SESSION_NICKNAME = "session_nickname";
        public static final String SESSION_TYPE = "session_type";
        public static final String SESSION_TIME = "session_time";
        public static final String SESSION_NEWMSG = "session_newmsg";
    }
}
