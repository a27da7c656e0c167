package com.ixdedex.hyim.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ixdedex.hyim.dbhelper.TableOpenHelper;

public class RoomProvider extends TableProvider {
    public static final String AUTHORITIES = RoomProvider.class.getCanonicalName();
    public static Uri URI_ROOM = Uri.parse("content://" + AUTHORITIES + "/room");
    public static final String TABLE = "t_room";

    public RoomProvider() {
        super(URI_ROOM, TABLE);
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context) {
        return new TableOpenHelper(context, "room.db", "CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, roomname TEXT, naturalname TEXT)");
    }
}
