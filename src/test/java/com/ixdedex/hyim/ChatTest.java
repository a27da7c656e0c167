package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.ChatActivity;
import com.ixdedex.hyim.provider.NewMsgProvider;
import com.ixdedex.hyim.provider.SmsProvider;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppTestBase {

    @Test
    public void sendsTextUntilReceipt_receivesReply_resetsUnreadOnLeaving() throws Exception {
        loginApp("alice");
        XMPPConnection bob = peer("bob");
        PacketCollector bobInbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.CLICKACCOUNT, BOB)).setup();
        ChatActivity chat = controller.get();
        assertEquals("与 Bob 的私信", ((TextView) chat.findViewById(R.id.title)).getText().toString());

        ((EditText) chat.findViewById(R.id.et_body)).setText("hello bob");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "1".equals(first(SmsProvider.URI_SMS, "msgstatus", "body=?", "hello bob")));
        assertEquals("hello bob", ((Message) bobInbox.nextResult(5000)).getBody());
        assertEquals(BOB, first(SmsProvider.URI_SMS, "session_account", "body=?", "hello bob"));

        Message reply = new Message(ALICE, Message.Type.chat);
        reply.setBody("hi alice");
        bob.sendPacket(reply);
        ListView list = (ListView) chat.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("1", first(NewMsgProvider.URI_NEWMSG, "msgnum", "session_account=?", BOB));
        View sent = list.getAdapter().getView(0, null, list);
        View received = list.getAdapter().getView(1, null, list);
        assertEquals("hello bob", ((TextView) sent.findViewById(R.id.content)).getText().toString());
        assertEquals(View.INVISIBLE, sent.findViewById(R.id.msg_staus_text).getVisibility());
        assertEquals("hi alice", ((TextView) received.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, received.findViewById(R.id.time).getVisibility());

        controller.pause();
        assertEquals("0", first(NewMsgProvider.URI_NEWMSG, "msgnum", "session_account=?", BOB));
        Cursor history = ((CursorAdapter) list.getAdapter()).getCursor();
        controller.stop().destroy();
        assertTrue(history.isClosed());
    }
}
