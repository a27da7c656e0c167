package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdedex.hyim.xmpp.XmppConnecionListener;
import com.ixdedex.hyim.xmpp.XmppConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConnectionLossTest extends AppTestBase {

    @Test
    public void signingInElsewhereShowsConflictToastAndStaysOut() throws Exception {
        loginApp("alice");
        XMPPConnection app = XmppConnection.connection;
        XMPPConnection elsewhere = peer("alice", "hyim");
        waitFor(() -> "账号在其他地方登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(elsewhere.isAuthenticated());
        assertEquals(false, app.isConnected());
    }

    @Test
    public void otherErrorShowsItsMessageAndLogsInAgain() throws Exception {
        loginApp("alice");
        XMPPConnection lost = XmppConnection.connection;
        new XmppConnecionListener().connectionClosedOnError(new Exception("Connection reset"));
        waitFor(() -> "Connection reset".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(XmppConnection.connection != lost && XmppConnection.connection.isAuthenticated());

        lost = XmppConnection.connection;
        new XmppConnecionListener().connectionClosedOnError(new java.io.EOFException());
        waitFor(() -> "java.io.EOFException".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(XmppConnection.connection != lost && XmppConnection.connection.isAuthenticated());
    }

    @Test
    public void closeResetsTheConnection() throws Exception {
        loginApp("alice");
        XmppConnection.connection.disconnect();
        assertNull(XmppConnection.connection);
    }
}
