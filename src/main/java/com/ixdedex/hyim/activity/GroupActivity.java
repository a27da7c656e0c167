package com.ixdedex.hyim.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdedex.R;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.provider.RoomProvider;

/**
 * The rooms of the room list that login asked for (RoomProvider), by natural name; a tap opens the
 * room's group chat.
 */
public class GroupActivity extends AppCompatActivity {
    private ListView mListView;
    private CursorAdapter mAdapter;
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mAdapter.changeCursor(queryRooms());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts);
        mListView = (ListView) findViewById(R.id.listView);
        initView();
        getContentResolver().registerContentObserver(RoomProvider.URI_ROOM, true, mObserver);
    }

    private Cursor queryRooms() {
        return getContentResolver().query(RoomProvider.URI_ROOM, null, null, null, "naturalname");
    }

    private void initView() {
        mAdapter = new CursorAdapter(this, queryRooms(), 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return View.inflate(context, R.layout.item_contact, null);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ((TextView) view.findViewById(R.id.account)).setText(cursor.getString(cursor.getColumnIndex("naturalname")));
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) mAdapter.getItem(position);
                Intent intent = new Intent(GroupActivity.this, GroupChatActivity.class);
                // The room list's roomName is the room's id that the relay and the incoming
                // group messages use.
                intent.putExtra(GroupChatActivity.CLICKROOMID, c.getString(c.getColumnIndex("roomname")));
                intent.putExtra(GroupChatActivity.CLICKROOMNICKNAME, c.getString(c.getColumnIndex("naturalname")));
                intent.putExtra(GroupChatActivity.CLICKACCOUNT, Constants.ACCOUNT);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }
}
