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
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.provider.NewMsgProvider;
import com.ixdedex.hyim.provider.SmsProvider;

/**
 * One row per conversation: its name, newest message and time, and its unread count; a tap opens
 * the chat or the group chat.
 */
public class SessionActivity extends CursorListActivity {

    @Override
    protected Uri[] observedUris() {
        return new Uri[]{SmsProvider.URI_SMS, NewMsgProvider.URI_NEWMSG};
    }

    /**
     * The newest row of each session_account.
     */
    @Override
    protected Cursor query() {
        return getContentResolver().query(SmsProvider.URI_SMS, null,
                "_id IN (SELECT MAX(_id) FROM " + SmsProvider.TABLE + " GROUP BY session_account)",
                null, "time DESC");
    }

    @Override
    protected CursorAdapter createAdapter(Cursor cursor) {
        return new CursorAdapter(this, cursor, 0) {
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
    }

    @Override
    protected void onRowClick(Cursor row) {
        String session = row.getString(row.getColumnIndex("session_account"));
        Intent intent;
        if (Constants.GROUPCHAT.equals(row.getString(row.getColumnIndex("type")))) {
            intent = new Intent(this, GroupChatActivity.class);
            intent.putExtra(GroupChatActivity.CLICKROOMID, session);
            intent.putExtra(GroupChatActivity.CLICKROOMNICKNAME, row.getString(row.getColumnIndex("roomname")));
            intent.putExtra(GroupChatActivity.CLICKACCOUNT, Constants.ACCOUNT);
        } else {
            intent = new Intent(this, ChatActivity.class);
            intent.putExtra(ChatActivity.CLICKACCOUNT, session);
        }
        startActivity(intent);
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
}
