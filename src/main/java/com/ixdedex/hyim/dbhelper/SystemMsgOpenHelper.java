/*
 * Owns system_msg.db and its single table t_systemmsg, where each row is one system message and
 * every column except _ID is TEXT. SystemMsgProvider opens the database through this helper, so
 * the table is created on the provider's first read or write.
 */
package com.ixdedex.hyim.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SystemMsgOpenHelper extends SQLiteOpenHelper {
    public static final String T_SYSTEMMSG = "t_systemmsg";

    public SystemMsgOpenHelper(Context context) {
        super(context, "system_msg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msgtime is TEXT, so ORDER BY on it sorts lexically; for example "10" comes before "9"
        // unless times are written at a fixed width.
        String sql = "CREATE TABLE " + T_SYSTEMMSG +
                "(" + SystemMsgTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SystemMsgTable.FROM + " TEXT, " +
                SystemMsgTable.BODY + " TEXT, " +
                SystemMsgTable.ABOUTUSER + " TEXT, " +
                SystemMsgTable.TYPE + " TEXT, " +
                SystemMsgTable.TITLE + " TEXT, " +
                SystemMsgTable.TIME + " TEXT, " +
                SystemMsgTable.MSGID + " TEXT" +
                ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * SQL column names differ from the constant names; for example, FROM maps to msgfrom. Queries
     * should use the constant values rather than the field names.
     */
    public class SystemMsgTable implements BaseColumns {
        public static final String FROM = "msgfrom";
        public static final String BODY = "msgbody";
        public static final String ABOUTUSER = "aboutuser";
        public static final String TYPE = "msgtype";
        public static final String TITLE = "msgtitle";
        public static final String TIME = "msgtime";
        public static final String MSGID = "msgid";
    }
}
