package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.ChatActivity;
import com.ixdedex.hyim.activity.GroupChatActivity;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.provider.SmsProvider;
import com.ixdedex.hyim.xmpp.XmppConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResendTest extends AppTestBase {

    @Test
    public void failedSendLogsInAgainAndResends() throws Exception {
        loginApp("alice");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.CLICKACCOUNT, BOB)).setup().get();
        // a connection that is up but not logged in makes the send fail
        XmppConnection.getInstance().closeConnection();
        XmppConnection.getInstance().getConnection();

        ((EditText) chat.findViewById(R.id.et_body)).setText("after failure");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "1".equals(first(SmsProvider.URI_SMS, "msgstatus", "body=?", "after failure")));
        assertEquals("发送中..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeFailedTriesEndInFailureToast() throws Exception {
        loginApp("alice");
        GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class, new Intent()
                .putExtra(GroupChatActivity.CLICKROOMID, "team")
                .putExtra(GroupChatActivity.CLICKROOMNICKNAME, "Team")
                .putExtra(GroupChatActivity.CLICKACCOUNT, ALICE)).setup().get();
        XmppConnection.getInstance().closeConnection();
        String host = Constants.SERVER_HOST;
        Constants.SERVER_HOST = "127.0.0.2"; // nothing listens there
        try {
            XmppConnection.getInstance().getConnection();
            ((EditText) group.findViewById(R.id.et_body)).setText("never sent");
            group.findViewById(R.id.btn_send).performClick();
            waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constants.SERVER_HOST = host;
        }
        assertNull(first(SmsProvider.URI_SMS, "msgid", "body=?", "never sent"));
    }
}
