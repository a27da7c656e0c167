package com.ixdedex.hyim.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ixdedex.R;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.provider.RoomProvider;

/**
 * The rooms of the room list that login asked for (RoomProvider), by natural name; a tap opens the
 * room's group chat.
 */
public class GroupActivity extends CursorListActivity {

    @Override
    protected Uri[] observedUris() {
        return new Uri[]{RoomProvider.URI_ROOM};
    }

    @Override
    protected Cursor query() {
        return getContentResolver().query(RoomProvider.URI_ROOM, null, null, null, "naturalname");
    }

    @Override
    protected CursorAdapter createAdapter(Cursor cursor) {
        return new CursorAdapter(this, cursor, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return View.inflate(context, R.layout.item_contact, null);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ((TextView) view.findViewById(R.id.account)).setText(cursor.getString(cursor.getColumnIndex("naturalname")));
            }
        };
    }

    @Override
    protected void onRowClick(Cursor row) {
        Intent intent = new Intent(this, GroupChatActivity.class);
        // The room list's roomName is the room's id that the relay and the incoming group
        // messages use.
        intent.putExtra(GroupChatActivity.CLICKROOMID, row.getString(row.getColumnIndex("roomname")));
        intent.putExtra(GroupChatActivity.CLICKROOMNICKNAME, row.getString(row.getColumnIndex("naturalname")));
        intent.putExtra(GroupChatActivity.CLICKACCOUNT, Constants.ACCOUNT);
        startActivity(intent);
    }
}
