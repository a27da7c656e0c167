package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.GroupActivity;
import com.ixdedex.hyim.activity.GroupChatActivity;
import com.ixdedex.hyim.provider.NewMsgProvider;
import com.ixdedex.hyim.provider.SmsProvider;
import com.ixdedex.hyim.xmpp.GroupChatExtension;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GroupChatTest extends AppTestBase {

    @Test
    public void groupListOpensRoom_sendsThroughRelay_showsSendersNickname() throws Exception {
        loginApp("alice");
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ListView rooms = (ListView) groups.findViewById(R.id.listView);
        int team = 0;
        while (!"Team".equals(((TextView) rooms.getAdapter().getView(team, null, rooms)
                .findViewById(R.id.account)).getText().toString())) {
            team++;
        }
        rooms.performItemClick(null, team, team);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals("team", open.getStringExtra(GroupChatActivity.CLICKROOMID));
        assertEquals("Team", open.getStringExtra(GroupChatActivity.CLICKROOMNICKNAME));
        assertEquals(ALICE, open.getStringExtra(GroupChatActivity.CLICKACCOUNT));

        XMPPConnection bob = peer("bob");
        PacketCollector bobInbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ActivityController<GroupChatActivity> controller = Robolectric.buildActivity(GroupChatActivity.class, open).setup();
        GroupChatActivity room = controller.get();
        ((EditText) room.findViewById(R.id.et_body)).setText("hello team");
        room.findViewById(R.id.btn_send).performClick();
        Message relayed = (Message) bobInbox.nextResult(5000);
        assertEquals("hello team", relayed.getBody());
        assertEquals("team", GroupChatExtension.getRoomID(relayed));
        waitFor(() -> "1".equals(first(SmsProvider.URI_SMS, "msgstatus", "body=?", "hello team")));

        Message fromBob = new Message("demouser@xmpp.example", Message.Type.chat);
        fromBob.setBody("hi from bob");
        fromBob.addExtension(new GroupChatExtension("team"));
        bob.sendPacket(fromBob);
        ListView list = (ListView) room.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View received = list.getAdapter().getView(1, null, list);
        assertEquals("Bob", ((TextView) received.findViewById(R.id.tv_group_nickname)).getText().toString());
        assertEquals("hi from bob", ((TextView) received.findViewById(R.id.content)).getText().toString());
        assertEquals("Team", first(SmsProvider.URI_SMS, "roomname", "body=?", "hi from bob"));
        assertEquals("1", first(NewMsgProvider.URI_NEWMSG, "msgnum", "session_account=?", "team"));
        Cursor history = ((CursorAdapter) list.getAdapter()).getCursor();
        controller.pause().stop().destroy();
        assertTrue(history.isClosed());
    }
}
