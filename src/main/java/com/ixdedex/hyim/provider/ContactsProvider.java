package com.ixdedex.hyim.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ixdedex.hyim.dbhelper.TableOpenHelper;

public class ContactsProvider extends TableProvider {
    public static final String AUTHORITIES = ContactsProvider.class.getCanonicalName();
    public static Uri URI_CONTACT = Uri.parse("content://" + AUTHORITIES + "/contact");
    public static final String TABLE = "t_contact";

    public ContactsProvider() {
        super(URI_CONTACT, TABLE);
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new TableOpenHelper(context, "contacts.db", "CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, nickname TEXT, avatar TEXT)");
    }
}
