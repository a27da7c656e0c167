package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.MainActivity;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.provider.RoomProvider;
import com.ixdedex.hyim.utils.PrefUtils;
import com.ixdedex.hyim.xmpp.XmppConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

    @Test
    public void loginButtonLogsInKeepsOwnVcardAndRoomList_exitLogsOut() throws Exception {
        PrefUtils.setString(MyApplication.appContext, "userName", "alice");
        PrefUtils.setString(MyApplication.appContext, "passWord", "alice123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        ((Button) activity.findViewById(R.id.btn_login)).performClick();
        waitFor(() -> "Team".equals(first(RoomProvider.URI_ROOM, "naturalname", "roomname=?", "team"))
                && first(ContactsProvider.URI_CONTACT, "nickname", "account=?", ALICE) != null);
        assertEquals(ALICE, Constants.ACCOUNT);
        assertEquals("Alice", first(ContactsProvider.URI_CONTACT, "nickname", "account=?", ALICE));
        assertEquals("http://127.0.0.1:1/avatar/alice.png",
                first(ContactsProvider.URI_CONTACT, "avatar", "account=?", ALICE));

        ((Button) activity.findViewById(R.id.btn_exit_login)).performClick();
        assertNull(XmppConnection.connection);
        assertEquals("", Constants.USER_NAME);
    }
}
