package com.ixdedex.hyim.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ixdedex.hyim.dbhelper.NewMsgOpenHelper;

public class NewMsgProvider extends TableProvider {
    public static final String AUTHORITIES = NewMsgProvider.class.getCanonicalName();
    public static Uri URI_NEWMSG = Uri.parse("content://" + AUTHORITIES + "/newmsg");
    public static final String TABLE = NewMsgOpenHelper.T_NEWMSG;

    public NewMsgProvider() {
        super(URI_NEWMSG, TABLE);
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new NewMsgOpenHelper(context);
    }
}
