/*
 * Covers system messages end to end. Bob sends chat messages carrying the SystemMsgExtension
 * element plus properties for type, title, about-user and id. These are stored in
 * SystemMsgProvider and counted per type in NewSysMsgProvider. The order screen lists them newest
 * first with the about-user's nickname. A tap emits the type and id through HyIMBridgeExample and
 * finishes the screen, and pausing resets the unread count to "0". Further tests cover the
 * empty-list toast and check that each of five message screens closes its cursor when destroyed.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.MsgActivyActivity;
import com.ixdedex.hyim.activity.MsgCommentActivity;
import com.ixdedex.hyim.activity.MsgOrderActivity;
import com.ixdedex.hyim.activity.MsgPraiseActivity;
import com.ixdedex.hyim.activity.MsgSystemActivity;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.provider.NewSysMsgProvider;
import com.ixdedex.hyim.provider.SystemMsgProvider;
import com.ixdedex.hyim.xmpp.SystemMsgExtension;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SystemMsgTest extends AppTestBase {

    /**
     * The properties carry every field that is stored. The empty element with the
     * SystemMsgExtension name and namespace is what makes the message count as a system message.
     */
    private static void send(XMPPConnection from, String type, String title, String id) {
        Message m = new Message(ALICE, Message.Type.chat);
        m.setBody("body of " + title);
        m.setProperty("msgtype", type);
        m.setProperty("msgtitle", title);
        m.setProperty("aboutuser", "bob");
        m.setProperty("msgid", id);
        m.addExtension(new DefaultPacketExtension(SystemMsgExtension.EX_ENAME, SystemMsgExtension.EX_NAMESPACE));
        from.sendPacket(m);
    }

    @Test
    public void systemMessagesAreListedNewestFirst_tapHandsIdToJs_unreadReset() throws Exception {
        // Prepared before login, as the tap later in this test reads from the module's emitted
        // list.
        HyIMBridgeExample.hostModule();
        loginApp("alice");
        XMPPConnection bob = peer("bob");
        send(bob, "msg_order", "Order 41", "41");
        // The per-type unread count is the wait condition: it reads "1" after the first message
        // and "2" after the second.
        waitFor(() -> "1".equals(first(NewSysMsgProvider.URI_NEWSYSMSG, "msgnum", "msg_type=?", "msg_order")));
        Thread.sleep(1100); // one second apart, as msgtime counts seconds
        send(bob, "msg_order", "Order 42", "42");
        waitFor(() -> "2".equals(first(NewSysMsgProvider.URI_NEWSYSMSG, "msgnum", "msg_type=?", "msg_order")));
        assertEquals("body of Order 42", first(SystemMsgProvider.URI_SYSTEM_MSG, "msgbody", "msgid=?", "42"));
        assertEquals("bob", first(SystemMsgProvider.URI_SYSTEM_MSG, "aboutuser", "msgid=?", "42"));

        ActivityController<MsgOrderActivity> controller = Robolectric.buildActivity(MsgOrderActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // Position 0 holds "Order 42", the later message, so the list runs newest first. The
        // about-user "bob" is shown by his nickname, and the avatar lookup by account gives his
        // contact's avatar URL.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Order 42", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Bob", ((TextView) newest.findViewById(R.id.nickView)).getText().toString());
        assertEquals("http://127.0.0.1:1/avatar/bob.png", controller.get().getHeadviewByAccount(BOB));

        // Cleared so that index 0 holds what the tap emits.
        HyIMBridgeExample.emitted.clear();
        newest.findViewById(R.id.tv_title).performClick();
        assertEquals("msg_order", HyIMBridgeExample.emitted.get(0)[0]);
        assertEquals("42", HyIMBridgeExample.emitted.get(0)[1]);
        assertTrue(controller.get().isFinishing());
        // The unread count is checked only after pause, the step this relies on to reset it.
        controller.pause();
        assertEquals("0", first(NewSysMsgProvider.URI_NEWSYSMSG, "msgnum", "msg_type=?", "msg_order"));
    }

    @Test
    public void emptyListShowsToast() throws Exception {
        MsgSystemActivity screen = Robolectric.buildActivity(MsgSystemActivity.class).setup().get();
        // With no rows, the screen shows the empty toast and never sets an adapter.
        waitFor(() -> "暂无消息".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) screen.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void eachListClosesItsCursorWhenDestroyed() throws Exception {
        // The arrays pair by index: screens[i] lists messages of types[i]. Inserting one row of
        // that type first gives each list an adapter and a cursor to check.
        String[] types = {"msg_system", "msg_comment", "msg_activity", "msg_order", "msg_praise"};
        Class<?>[] screens = {MsgSystemActivity.class, MsgCommentActivity.class, MsgActivyActivity.class,
                MsgOrderActivity.class, MsgPraiseActivity.class};
        for (int i = 0; i < types.length; i++) {
            ContentValues values = new ContentValues();
            values.put("msgtype", types[i]);
            values.put("msgtime", "12-16 10:00:00");
            MyApplication.appContext.getContentResolver().insert(SystemMsgProvider.URI_SYSTEM_MSG, values);
            @SuppressWarnings("unchecked")
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) screens[i]).setup();
            ListView list = (ListView) controller.get().findViewById(R.id.listView);
            waitFor(() -> list.getAdapter() != null);
            Cursor cursor = ((CursorAdapter) list.getAdapter()).getCursor();
            // The cursor is taken before the screen goes through pause, stop and destroy. The type
            // name labels any failing case.
            controller.pause().stop().destroy();
            assertTrue(types[i], cursor.isClosed());
        }
    }
}
