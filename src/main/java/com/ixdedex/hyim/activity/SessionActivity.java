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
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.provider.NewMsgProvider;
import com.ixdedex.hyim.provider.SmsProvider;

/**
 * One row per conversation: its name, newest message and time, and its unread count; a tap opens
 * the chat or the group chat.
 */
public class SessionActivity extends AppCompatActivity {
    private ListView mListView;
    private CursorAdapter mAdapter;
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mAdapter.changeCursor(querySessions());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts);
        mListView = (ListView) findViewById(R.id.listView);
        initView();
        getContentResolver().registerContentObserver(SmsProvider.URI_SMS, true, mObserver);
    }

    /**
     * The newest row of each session_account.
     */
    private Cursor querySessions() {
        return getContentResolver().query(SmsProvider.URI_SMS, null,
                "_id IN (SELECT MAX(_id) FROM " + SmsProvider.TABLE + " GROUP BY session_account)",
                null, "time DESC");
    }

    private void initView() {
        mAdapter = new CursorAdapter(this, querySessions(), 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return View.inflate(context, R.layout.item_session, null);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                String session = cursor.getString(cursor.getColumnIndex("session_account"));
                ((TextView) view.findViewById(R.id.tv_name)).setText(getSessionName(cursor));
                ((TextView) view.findViewById(R.id.tv_body)).setText(cursor.getString(cursor.getColumnIndex("body")));
                ((TextView) view.findViewById(R.id.tv_time)).setText(cursor.getString(cursor.getColumnIndex("time")));
                String unread = getUnread(session);
                ((TextView) view.findViewById(R.id.tv_unread)).setText("0".equals(unread) ? "" : unread);
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) mAdapter.getItem(position);
                String session = c.getString(c.getColumnIndex("session_account"));
                Intent intent;
                if (Constants.GROUPCHAT.equals(c.getString(c.getColumnIndex("type")))) {
                    intent = new Intent(SessionActivity.this, GroupChatActivity.class);
                    intent.putExtra(GroupChatActivity.CLICKROOMID, session);
                    intent.putExtra(GroupChatActivity.CLICKROOMNICKNAME, c.getString(c.getColumnIndex("roomname")));
                    intent.putExtra(GroupChatActivity.CLICKACCOUNT, Constants.ACCOUNT);
                } else {
                    intent = new Intent(SessionActivity.this, ChatActivity.class);
                    intent.putExtra(ChatActivity.CLICKACCOUNT, session);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * The room's name for a group, else the friend's contact nickname or the account's local part.
     */
    private String getSessionName(Cursor cursor) {
        String session = cursor.getString(cursor.getColumnIndex("session_account"));
        if (Constants.GROUPCHAT.equals(cursor.getString(cursor.getColumnIndex("type")))) {
            return cursor.getString(cursor.getColumnIndex("roomname"));
        }
        String name = readFirst(getContentResolver().query(ContactsProvider.URI_CONTACT, null,
                "account=?", new String[]{session}, null), "nickname");
        return name == null || name.isEmpty() ? session.substring(0, session.indexOf("@")) : name;
    }

    private String getUnread(String session) {
        String num = readFirst(getContentResolver().query(NewMsgProvider.URI_NEWMSG, null,
                "session_account=?", new String[]{session}, null), "msgnum");
        return num == null ? "0" : num;
    }

    private String readFirst(Cursor c, String column) {
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        return value;
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }
}
