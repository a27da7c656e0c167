package com.ixdedex.hyim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.MainActivity;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.provider.RoomProvider;
import com.ixdedex.hyim.utils.PrefUtils;
import com.ixdedex.hyim.xmpp.XmppConnection;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the stand-in server of stubs/xmpp (started by .ci/run).
 * Demo accounts: alice, bob, carol (password name + 123), all friends; room "team".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String ALICE = "alice@xmpp.example";
    protected static final String BOB = "bob@xmpp.example";
    private XMPPConnection peer;

    @After
    public void closeConnections() {
        XmppConnection.getInstance().closeConnection();
        Constants.ACCOUNT = "";
        if (peer != null) {
            peer.disconnect();
        }
    }

    /**
     * Logs the app in with MainActivity's login button, and waits for the own vCard and room list.
     */
    protected MainActivity loginApp(String user) throws Exception {
        PrefUtils.setString(MyApplication.appContext, "userName", user);
        PrefUtils.setString(MyApplication.appContext, "passWord", user + "123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_login).performClick();
        String account = user + "@" + Constants.SERVER_NAME;
        waitFor(() -> account.equals(Constants.ACCOUNT)
                && first(ContactsProvider.URI_CONTACT, "nickname", "account=?", account) != null
                && first(RoomProvider.URI_ROOM, "naturalname", "roomname=?", "team") != null);
        return main;
    }

    /**
     * A second client, for the other side of a conversation.
     */
    protected XMPPConnection peer(String user) throws Exception {
        return peer(user, "peer");
    }

    protected XMPPConnection peer(String user, String resource) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(Constants.SERVER_HOST,
                Constants.SERVER_PORT, Constants.SERVER_NAME);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPConnection(config);
        peer.connect();
        peer.login(user, user + "123", resource);
        return peer;
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    protected static Cursor query(Uri uri, String selection, String... args) {
        return MyApplication.appContext.getContentResolver().query(uri, null, selection, args, null);
    }

    /**
     * The column of the first row that matches, or null.
     */
    protected static String first(Uri uri, String column, String selection, String... args) {
        Cursor c = query(uri, selection, args);
        String value = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        c.close();
        return value;
    }
}
