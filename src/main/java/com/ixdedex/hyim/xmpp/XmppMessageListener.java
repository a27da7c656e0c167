package com.ixdedex.hyim.xmpp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.model.MsgItem;
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.provider.NewMsgProvider;
import com.ixdedex.hyim.provider.NewSysMsgProvider;
import com.ixdedex.hyim.provider.SmsProvider;
import com.ixdedex.hyim.provider.SystemMsgProvider;
import com.ixdedex.hyim.utils.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Files the messages that arrive: chats, group messages and pictures in SmsProvider, receipts as
 * the sent row's msgstatus, system messages in SystemMsgProvider, each counted as unread.
 */
public class XmppMessageListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        Message msg = (Message) packet;
        Log.e("xmppchat come message", msg.toXML());
        ContentResolver resolver = MyApplication.appContext.getContentResolver();
        if (ReceiptExtension.isReceipt(msg)) {
            if (ReceiptExtension.getStatus(msg) == MsgItem.Status.normal) {
                ContentValues values = new ContentValues();
                values.put("msgstatus", "1");
                resolver.update(SmsProvider.URI_SMS, values, "msgid=?",
                        new String[]{ReceiptExtension.getText(msg)});
            }
        } else if (SystemMsgExtension.isSystemMsg(msg)) {
            String type = (String) msg.getProperty("msgtype");
            String aboutUser = (String) msg.getProperty("aboutuser");
            if (aboutUser != null) {
                saveContact(resolver, aboutUser + "@" + Constants.SERVER_NAME);
            }
            ContentValues values = new ContentValues();
            values.put("msgfrom", msg.getFrom());
            values.put("msgbody", msg.getBody());
            values.put("msgtype", type);
            values.put("msgtitle", (String) msg.getProperty("msgtitle"));
            values.put("aboutuser", aboutUser);
            values.put("msgid", (String) msg.getProperty("msgid"));
            values.put("msgtime", DateUtil.now_MM_dd_HH_mm_ss());
            resolver.insert(SystemMsgProvider.URI_SYSTEM_MSG, values);
            countUnread(resolver, NewSysMsgProvider.URI_NEWSYSMSG, "msg_type", type);
        } else if (msg.getBody() != null) {
            boolean group = GroupChatExtension.isGroupChat(msg);
            String from = toAccount(msg.getFrom());
            String session = group ? GroupChatExtension.getRoomID(msg) : from;
            ContentValues values = new ContentValues();
            values.put("from_account", from);
            values.put("to_account", Constants.ACCOUNT);
            values.put("body", savePicture(msg));
            values.put("status", "online");
            values.put("roomname", group ? XmppIQListener.mRoomNickName.get(session) : "noRoomName");
            values.put("type", group ? Constants.GROUPCHAT : Constants.CHAT);
            values.put("time", DateUtil.now_MM_dd_HH_mm_ss());
            values.put("msgid", msg.getPacketID());
            values.put("msgstatus", "1");
            values.put("session_account", session);
            saveContact(resolver, from);
            resolver.insert(SmsProvider.URI_SMS, values);
            countUnread(resolver, NewMsgProvider.URI_NEWMSG, "session_account", session);
        }
    }

    private String toAccount(String jid) {
        return StringUtils.parseName(jid) + "@" + Constants.SERVER_NAME;
    }

    /**
     * A picture (imgData) is written under SAVE_IMG_PATH with the body as its name, and its path
     * becomes the body.
     */
    private String savePicture(Message msg) {
        Object imgData = msg.getProperty("imgData");
        if (imgData == null) {
            return msg.getBody();
        }
        File file = new File(Constants.SAVE_IMG_PATH, new File(msg.getBody()).getName());
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(Base64.decode(imgData.toString(), Base64.DEFAULT));
            out.close();
        } catch (IOException e) {
            Log.e("xmppchat", "保存图片失败" + e);
        }
        return file.getAbsolutePath();
    }

    /**
     * Keeps a sender's or an aboutuser's vCard name and avatar as a contact, so the lists can show
     * them.
     */
    private void saveContact(ContentResolver resolver, String account) {
        Cursor c = resolver.query(ContactsProvider.URI_CONTACT, null, "account=?",
                new String[]{account}, null);
        boolean known = c.getCount() > 0;
        c.close();
        if (!known) {
            try {
                VCard vCard = new VCard();
                vCard.load(XmppConnection.getInstance().getAuthenticatedConnection(), account);
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("nickname", vCard.getField("displayName"));
                values.put("avatar", vCard.getField("avatarUrl"));
                resolver.insert(ContactsProvider.URI_CONTACT, values);
            } catch (Exception e) {
                Log.e("操作vcard异常 ", "操作vcard异常" + e);
            }
        }
    }

    /**
     * Raises the unread msgnum of the row whose column has the key, making the row when there is
     * none.
     */
    private void countUnread(ContentResolver resolver, Uri uri, String column, String key) {
        Cursor c = resolver.query(uri, null, column + "=?", new String[]{key}, null);
        int num = 0;
        if (c.moveToFirst()) {
            num = Integer.parseInt(c.getString(c.getColumnIndex("msgnum")));
        }
        boolean exists = c.getCount() > 0;
        c.close();
        ContentValues values = new ContentValues();
        values.put(column, key);
        values.put("msgnum", String.valueOf(num + 1));
        if (exists) {
            resolver.update(uri, values, column + "=?", new String[]{key});
        } else {
            resolver.insert(uri, values);
        }
    }
}
