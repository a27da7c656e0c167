/*
 * Logs alice in through the main screen. It checks the saved user name, the own nickname and
 * avatar written to the contacts provider, and the room nickname map filled during login. It then
 * presses exit and expects the connection to be null and the user name empty. A second test
 * expects login with a wrong password to return false.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.MainActivity;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.xmpp.User;
import com.ixdedex.hyim.xmpp.XmppConnection;
import com.ixdedex.hyim.xmpp.XmppIQListener;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void loginKeepsOwnVcardAndRoomList_exitLogsOut() throws Exception {
        MainActivity main = loginApp("alice");
        assertEquals("alice", Constants.USER_NAME);
        assertEquals(ALICE, User.me.barejid);
        assertEquals("Alice", first(ContactsProvider.URI_CONTACT, "nickname", "account=?", ALICE));
        assertEquals("http://127.0.0.1:1/avatar/alice.png",
                first(ContactsProvider.URI_CONTACT, "avatar", "account=?", ALICE));
        assertEquals("Team", XmppIQListener.mRoomNickName.get("team"));

        main.findViewById(R.id.btn_exit_login).performClick();
        assertNull(XmppConnection.connection);
        assertEquals("", Constants.USER_NAME);
    }

    @Test
    public void wrongPasswordDoesNotLogIn() {
        assertEquals(false, XmppConnection.getInstance().login("alice", "wrong"));
    }
}
