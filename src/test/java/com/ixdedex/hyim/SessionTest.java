/*
 * Checks the conversation list. It is empty after login. After bob sends two chat messages and one
 * message tagged with a GroupChatExtension for "team", it shows two rows, each with the newest
 * body and the unread count. Marking bob's conversation read through NewMsgProvider must swap in a
 * new cursor and blank his count. Tapping rows must open the one-to-one or group chat with the
 * right extras.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.ChatActivity;
import com.ixdedex.hyim.activity.GroupChatActivity;
import com.ixdedex.hyim.activity.SessionActivity;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.provider.NewMsgProvider;
import com.ixdedex.hyim.xmpp.GroupChatExtension;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionTest extends AppTestBase {

    @Test
    public void listsConversationsWithNewestMessageAndUnreadCount() throws Exception {
        loginApp("alice");
        SessionActivity sessions = Robolectric.buildActivity(SessionActivity.class).setup().get();
        ListView list = (ListView) sessions.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());

        XMPPConnection bob = peer("bob");
        for (String body : new String[]{"first", "second"}) {
            Message m = new Message(ALICE, Message.Type.chat);
            m.setBody(body);
            bob.sendPacket(m);
        }
        // This message goes to a different account, yet the extension carrying "team" makes it
        // appear as the row named "Team" with one unread message.
        Message group = new Message("demouser@xmpp.example", Message.Type.chat);
        group.setBody("to the team");
        group.addExtension(new GroupChatExtension("team"));
        bob.sendPacket(group);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Row order depends on arrival, so the room row is found by name and bob's row is the
        // other one, 1 - room.
        int room = "Team".equals(text(list, 0, R.id.tv_name)) ? 0 : 1;
        assertEquals("to the team", text(list, room, R.id.tv_body));
        assertEquals("1", text(list, room, R.id.tv_unread));
        assertEquals("Bob", text(list, 1 - room, R.id.tv_name));
        assertEquals("second", text(list, 1 - room, R.id.tv_body));
        assertEquals("2", text(list, 1 - room, R.id.tv_unread));

        // Keeps the cursor shown now, so it can be checked that the update below causes a requery
        // rather than reuse.
        android.database.Cursor shown = ((android.widget.CursorAdapter) list.getAdapter()).getCursor();
        ContentValues read = new ContentValues();
        read.put("msgnum", "0");
        MyApplication.appContext.getContentResolver().update(NewMsgProvider.URI_NEWMSG, read, "session_account=?", new String[]{BOB});
        // Idling the main looper delivers the change notification before the cursors are compared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotSame(shown, ((android.widget.CursorAdapter) list.getAdapter()).getCursor());
        // A count of zero is shown as empty text, not "0".
        assertEquals("", text(list, 1 - room, R.id.tv_unread));

        list.performItemClick(null, 1 - room, 0);
        Intent chat = shadowOf(sessions).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(BOB, chat.getStringExtra(ChatActivity.CLICKACCOUNT));
        list.performItemClick(null, room, 0);
        Intent groupChat = shadowOf(sessions).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), groupChat.getComponent().getClassName());
        assertEquals("team", groupChat.getStringExtra(GroupChatActivity.CLICKROOMID));
        assertEquals("Team", groupChat.getStringExtra(GroupChatActivity.CLICKROOMNICKNAME));
    }

    /**
     * Builds a fresh row view for the position, since convertView is null, and returns the text of
     * the given child.
     */
    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
