package com.ixdedex.hyim.xmpp;

import android.util.Log;

import com.ixdedex.hyim.constants.Constants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The one connection to the XMPP server, shared by the screens.
 */
public class XmppConnection {
    private static final String RESOURCE = "hyim";
    public static XMPPConnection connection = null;
    private static XmppConnection instance;
    private String receiver;

    public static synchronized XmppConnection getInstance() {
        if (instance == null) {
            instance = new XmppConnection();
        }
        return instance;
    }

    static {
        ProviderManager pm = ProviderManager.getInstance();
        pm.addIQProvider(MUCIQProvider.EX_ENAME, MUCIQProvider.EX_NAMESPACE, new MUCIQProvider());
        pm.addExtensionProvider(ReceiptExtension.EX_ENAME, ReceiptExtension.EX_NAMESPACE, new ReceiptExtension());
        pm.addExtensionProvider(GroupChatExtension.EX_ENAME, GroupChatExtension.EX_NAMESPACE, new GroupChatExtension());
        pm.addExtensionProvider(SystemMsgExtension.EX_ENAME, SystemMsgExtension.EX_NAMESPACE, new SystemMsgExtension());
    }

    /**
     * Connects when there is no connection yet; returns null when the server can't be reached.
     */
    public synchronized XMPPConnection getConnection() {
        if (connection == null) {
            ConnectionConfiguration config = new ConnectionConfiguration(Constants.SERVER_HOST,
                    Constants.SERVER_PORT, Constants.SERVER_NAME);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            // XmppConnecionListener logs in again itself.
            config.setReconnectionAllowed(false);
            XMPPConnection conn = new XMPPConnection(config);
            try {
                conn.connect();
            } catch (XMPPException e) {
                Log.e("smack xmpp", "连接失败" + e);
                return null;
            }
            conn.addConnectionListener(new XmppConnecionListener());
            conn.addPacketListener(new XmppIQListener(), new PacketTypeFilter(IQ.class));
            conn.addPacketListener(new XmppMessageListener(), new PacketTypeFilter(Message.class));
            connection = conn;
        }
        return connection;
    }

    /**
     * @return whether the login worked; on success User.me is the logged-in user
     */
    public boolean login(String userName, String passWord) {
        XMPPConnection conn = getConnection();
        if (conn == null) {
            return false;
        }
        try {
            if (!conn.isAuthenticated()) {
                conn.login(userName, passWord, RESOURCE);
            }
            User.me = new User(conn.getUser());
            return true;
        } catch (Exception e) {
            Log.e("smack xmpp", "登录失败" + e);
            return false;
        }
    }

    public XMPPConnection getAuthenticatedConnection() throws XMPPException {
        XMPPConnection conn = connection;
        if (conn == null || !conn.isAuthenticated()) {
            throw new XMPPException("not logged in");
        }
        return conn;
    }

    /**
     * Sends the iq and waits for the reply with its id, at most SmackConfiguration's reply timeout.
     */
    public IQ sendIQ(IQ iq) throws XMPPException {
        XMPPConnection conn = getAuthenticatedConnection();
        PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        conn.sendPacket(iq);
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (result == null) {
            throw new XMPPException("no reply to " + iq.getPacketID());
        }
        return result;
    }

    public void closeConnection() {
        XMPPConnection conn = connection;
        connection = null;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public void setNull() {
        connection = null;
    }

    /**
     * Logs in again with the saved account.
     */
    public static boolean autoLogin() {
        getInstance().closeConnection();
        return getInstance().login(Constants.USER_NAME, Constants.PWD);
    }

    /**
     * Sets the partner that a message without an address goes to.
     */
    public void setReceiver(String receiver, int chatType) {
        this.receiver = receiver;
    }

    public void sendMsg(Message msg, String sendType) throws XMPPException {
        XMPPConnection conn = getAuthenticatedConnection();
        if (msg.getTo() == null) {
            msg.setTo(receiver + "@" + Constants.SERVER_NAME);
        }
        conn.sendPacket(msg);
    }

    /**
     * Sends the message with the values as its properties, e.g. imgData.
     */
    public void sendMsgWithParms(Message msg, String[] names, Object[] values, int sendType)
            throws XMPPException {
        for (int i = 0; i < names.length; i++) {
            msg.setProperty(names[i], values[i]);
        }
        sendMsg(msg, String.valueOf(sendType));
    }
}
