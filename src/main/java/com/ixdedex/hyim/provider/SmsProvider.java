package com.ixdedex.hyim.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ixdedex.hyim.dbhelper.TableOpenHelper;

public class SmsProvider extends TableProvider {
    public static final String AUTHORITIES = SmsProvider.class.getCanonicalName();
    public static Uri URI_SMS = Uri.parse("content://" + AUTHORITIES + "/sms");
    public static final String TABLE = "t_sms";

    public SmsProvider() {
        super(URI_SMS, TABLE);
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new TableOpenHelper(context, "sms.db", "CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, from_account TEXT, to_account TEXT, body TEXT, status TEXT, roomname TEXT, type TEXT, time TEXT, msgid TEXT, msgstatus TEXT, session_account TEXT)");
    }
}
