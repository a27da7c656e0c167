package com.ixdedex.hyim.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ixdedex.hyim.dbhelper.NewSystemMsgOpenHelper;

public class NewSysMsgProvider extends TableProvider {
    public static final String AUTHORITIES = NewSysMsgProvider.class.getCanonicalName();
    public static Uri URI_NEWSYSMSG = Uri.parse("content://" + AUTHORITIES + "/newsysmsg");
    public static final String TABLE = NewSystemMsgOpenHelper.T_NEWSYSMSG;

    public NewSysMsgProvider() {
        super(URI_NEWSYSMSG, TABLE);
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new NewSystemMsgOpenHelper(context);
    }
}
