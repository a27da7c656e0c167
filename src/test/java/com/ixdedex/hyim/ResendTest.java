/*
 * Checks how chat and group messages are sent again after a failed try. Each send starts on a
 * connection that is open but not logged in. The screen's static isLeaving flag is held on until
 * two timed tries have been logged under tag "muc", then cleared. The stored row is then expected
 * to reach msgstatus "1". The last test points the server host at an address with nothing
 * listening and expects the failure toast, with no row stored for that body.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.ChatActivity;
import com.ixdedex.hyim.activity.GroupChatActivity;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.provider.SmsProvider;
import com.ixdedex.hyim.xmpp.XmppConnection;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ResendTest extends AppTestBase {

    /**
     * The send fails on a connection that is up but not logged in; the first two timed tries are
     * skipped, as while the screen is left, so the third one sends, and no failure is shown.
     */
    private static void failThenSendOnThirdTry(Consumer<Boolean> leaving, Runnable send, String body) throws Exception {
        // Closing and reopening yields a connection that is up but not logged in, which makes the
        // next send fail.
        XmppConnection.getInstance().closeConnection();
        XmppConnection.getInstance().getConnection();
        // This baseline makes the wait below stop after exactly two new "muc" entries; for
        // example, with 5 entries beforehand it waits for 7.
        int tries = ShadowLog.getLogsForTag("muc").size();
        leaving.accept(true);
        try {
            send.run();
            waitFor(() -> ShadowLog.getLogsForTag("muc").size() == tries + 2);
        } finally {
            leaving.accept(false);
        }
        // The row is found by its body; msgstatus "1" is the state it reaches once the third try
        // has sent. The latest toast must be the sending notice, not the failure text.
        waitFor(() -> "1".equals(first(SmsProvider.URI_SMS, "msgstatus", "body=?", body)));
        assertEquals("发送中..", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the group screen as alice for room "team" with nickname "Team".
     */
    private static GroupChatActivity openTeam() {
        return Robolectric.buildActivity(GroupChatActivity.class, new Intent()
                .putExtra(GroupChatActivity.CLICKROOMID, "team")
                .putExtra(GroupChatActivity.CLICKROOMNICKNAME, "Team")
                .putExtra(GroupChatActivity.CLICKACCOUNT, ALICE)).setup().get();
    }

    @Test
    public void failedSendLogsInAgainAndResends() throws Exception {
        loginApp("alice");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.CLICKACCOUNT, BOB)).setup().get();
        ((EditText) chat.findViewById(R.id.et_body)).setText("after failure");
        failThenSendOnThirdTry(leaving -> ChatActivity.isLeaving = leaving,
                () -> chat.findViewById(R.id.btn_send).performClick(), "after failure");
    }

    @Test
    public void groupTextAndPictureResendOnTheThirdTry() throws Exception {
        loginApp("alice");
        GroupChatActivity group = openTeam();
        ((EditText) group.findViewById(R.id.et_body)).setText("to the team");
        failThenSendOnThirdTry(leaving -> GroupChatActivity.isLeaving = leaving,
                () -> group.findViewById(R.id.btn_send).performClick(), "to the team");

        // For a picture the stored body is the image path, so that path is what the row lookup
        // matches. The picker result supplies the name, Base64 data and path extras.
        String path = Constants.SAVE_IMG_PATH + "/resent.png";
        group.findViewById(R.id.chosePicBtn).performClick();
        Intent picker = shadowOf(group).getNextStartedActivityForResult().intent;
        failThenSendOnThirdTry(leaving -> GroupChatActivity.isLeaving = leaving,
                () -> shadowOf(group).receiveResult(picker, Activity.RESULT_OK, new Intent()
                        .putExtra("imgName", "resent.png").putExtra("base64String", "AAAA").putExtra("imgPath", path)),
                path);
    }

    @Test
    public void threeFailedTriesEndInFailureToast() throws Exception {
        loginApp("alice");
        GroupChatActivity group = openTeam();
        // SERVER_HOST is static and shared, so it is restored in finally after reconnecting
        // against the unreachable address.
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
        // A send that failed all three tries leaves no stored row with its body.
        assertNull(first(SmsProvider.URI_SMS, "msgid", "body=?", "never sent"));
    }
}
