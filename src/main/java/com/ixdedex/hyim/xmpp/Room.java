package com.ixdedex.hyim.xmpp;

import android.util.Log;

import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.dao.RoomDbHelper;
import com.ixdedex.hyim.dao.RoomMemDbHelper;
import com.ixdedex.hyim.utils.ToastUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class Room implements Serializable {
    public static final String BROADCAST_ROOMMEM4ROOM_CHANGE = "roommem4roomchange";
    public static final String BROADCAST_ROOM_CHANGE = "roomchange";
    private static final long serialVersionUID = 1L;
    /**
     * Shared cache of every stored room, filled by initRooms or getAllRooms; null means it has not
     * been loaded yet.
     */
    public static List<Room> rooms = null;
    private static String STRING_NULL = "";
    public String roomName;
    public String domain;
    public String serviceSubdomain;
    public String naturalName;
    public String creationDate;
    public String serviceDescription;
    public String roomID;
    public String serviceID;
    public String subject;
    public String description;
    public String jid;  // 群的jid
    /**
     * Built on demand from roomName, serviceSubdomain and domain, or set directly by the
     * one-argument constructor.
     */
    private String fullName; // roomname@subname.domain
    private List<RoomMem> roommems;

    public Room() {
    }

    public Room(String fullName) {
        String[] sp = fullName.split("@");
        roomName = sp[0];

        sp = sp[1].split("\\.", 2);
        serviceSubdomain = sp[0];
        domain = sp[1];

        this.fullName = fullName;
    }

    public Room(String domain,
                String serviceID,
                String serSubdomain,
                String serDescription,
                String roomID,
                String roomName,
                String naturalName,
                String description,
                String creationDate,
                String subject,
                String jid) {

        this.domain = domain;
        this.serviceID = serviceID;
        this.serviceSubdomain = serSubdomain;
        this.serviceDescription = serDescription;
        this.roomID = roomID;
        this.roomName = roomName;
        this.naturalName = naturalName;
        this.description = description;
        this.creationDate = creationDate;
        this.subject = subject;
        this.jid = jid;
    }

    public String getDisplay() {
        // Shows the natural name followed by roomName in brackets when a natural name exists,
        // otherwise just roomName; naturalName "Team" and roomName "t1" give "Team(t1)".
        return naturalName == null || STRING_NULL.equals(naturalName) ? roomName : naturalName + "(" + roomName + ")";
    }

    public String getFullName() {
        // Caches the first result, so later changes to roomName, serviceSubdomain or domain do not
        // change the name returned.
        if (fullName == null) {
            fullName = roomName + "@" + serviceSubdomain + "." + domain;
        }
        return fullName;
    }

    public void saveDB() {
        RoomDbHelper.getInstance().addRoom(this);
    }

    public void updateDB() {
        RoomDbHelper.getInstance().updateRoom(this);
    }

    public void freshRoomMem() throws Exception {
    }

    public List<RoomMem> getRoomMems() {
        return getRoomMems(false);
    }

    public List<RoomMem> getRoomMems(boolean update) {
        // Reloads this room's members by domain and roomID from the database when update is true
        // or on first use; otherwise returns the cached list.
        if (update || roommems == null) {
            List<RoomMem> rms = RoomMemDbHelper.getInstance().getRoomMemsByRoom(domain, roomID);

            if (rms != roommems) {
                roommems = rms;
            }
        }

        return roommems;
    }

    public boolean equals(Object obj) {
        boolean b;

        if (obj instanceof Room) {
            Room t = (Room) obj;
            // Two rooms are equal when roomID and domain both match, the same pair
            // getRoomByRoomIDandDomain searches by; both fields must be non-null on this room.
            b = roomID.equals(t.roomID) && domain.equals(t.domain);
        } else {
            b = super.equals(obj);
        }

        return b;
    }

    /**
     * Writes one self-closing room element with each field as an attribute; StringBuilder appends
     * a null field as the text "null".
     */
    public String toXML() {
        StringBuilder sb = new StringBuilder();

        sb.append("<room ");

        sb.append("domain=\"").append(domain).append("\" ");
        sb.append("serviceID=\"").append(serviceID).append("\" ");
        sb.append("serviceSubdomain=\"").append(serviceSubdomain).append("\" ");
        sb.append("serviceDescription=\"").append(serviceDescription).append("\" ");

        sb.append("roomID=\"").append(roomID).append("\" ");
        sb.append("roomName=\"").append(roomName).append("\" ");
        sb.append("naturalName=\"").append(naturalName).append("\" ");
        sb.append("description=\"").append(description).append("\" ");
        sb.append("creationDate=\"").append(creationDate).append("\" ");
        sb.append("subject=\"").append(subject).append("\" ");

        sb.append("/>");

        return sb.toString();
    }
    /**
     * Always reloads the shared cache from the database, unlike getAllRooms, which keeps an
     * existing list.
     */
    public static void initRooms(){
          rooms = RoomDbHelper.getInstance().getAllRooms();
    }

    public static List<Room> getAllRooms() {
        return getAllRooms(false);
    }

    public static List<Room> getAllRooms(boolean update) {
        // Loads from the database only on first use or when update is true; the result replaces
        // the shared cache, which every other static lookup reads.
        if (update || rooms == null) {
            List<Room> rs = RoomDbHelper.getInstance().getAllRooms();

            if (rs != rooms) {
                rooms = rs;
            }
        }

        return rooms;
    }

    public static Room getRoom(String roomFullName) {
        // Loads the cache if needed, then matches each room's full name exactly, so an address
        // with a resource part will not match unless it first goes through getFullName(String).
        getAllRooms();
        if (rooms == null || rooms.isEmpty()) {
            return null;
        }
        for (Room room : rooms) {
            if (room.getFullName().equals(roomFullName)) {
                return room;
            }
        }
        return null;
    }

    public static Room getRoomByRoomIDandDomain(String roomID, String domain) {
        // Loads the cache only while it is still null; an empty cache returns null without
        // searching.
        if (rooms == null) {
            getAllRooms();
        }

        if (rooms.isEmpty()) {
            return null;
        }

        for (Room room : rooms) {
            if (room.roomID.equals(roomID) && room.domain.equals(domain)) {
                return room;
            }
        }

        return null;
    }

    public static String getFullName(String address) {
        return StringUtils.parseBareAddress(address);
    }

    public static String getBarejid(String address) throws Exception {
        // Takes the part after the first slash, the occupant resource of a room address. If that
        // part is already a JID, its bare form is returned; otherwise it is treated as a user name
        // on the current server. An address without a slash throws ArrayIndexOutOfBoundsException.
        String uj = address.split("/", 2)[1];

        return uj.indexOf("@") != -1 ? StringUtils.parseBareAddress(uj) : uj + "@" + XmppConnection.getInstance().getConnection().getServiceName();
    }


    /**
     * @param roomName 创建的新房间名称
     * @return 新房间的MultiUserChat对象，创建失败返回null
     */
    public static MultiUserChat createRoom(String roomName) {
        MultiUserChat muc = null;
        XMPPConnection conn = null;
        try {
            // Without a connection no room can be created, so the stack trace is printed and null
            // is returned.
            conn = XmppConnection.getInstance().getConnection();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            // 创建一个MultiUserChat
            muc = new MultiUserChat(conn, roomName + "@conference." + conn.getServiceName());
            // The room address is roomName@conference.<service name>; the two listeners only log
            // received messages and participant presence.
            muc.addMessageListener(new PacketListener() {
                public void processPacket(Packet pk) {
                    Log.e("ray", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd: " + pk.toXML());
                }
            });

            muc.addParticipantListener(new PacketListener() {

                @Override
                public void processPacket(Packet pk) {
                    Log.e("ray", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd2: " + pk.toXML());
                }

            });
            //创建房间
            muc.create(roomName);
            // 获得聊天室的配置表单
            Form form = muc.getConfigurationForm();
            // 根据原始表单创建一个要提交的新表单。
            Form submitForm = form.createAnswerForm();
            // 向要提交的表单添加默认答复
            Iterator<FormField> fields = form.getFields();
            // Copies every non-hidden field that has a variable name into the answer form with its
            // default value, so the specific answers set below override only the fields they name.
            while (fields.hasNext()) {
                FormField field = fields.next();
                if (!FormField.TYPE_HIDDEN.equals(field.getType())
                        && field.getVariable() != null) {
                    // 设置默认值作为答复
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            //设置聊天室为持久聊天室
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            //不限制为仅成员可进入
            submitForm.setAnswer("muc#roomconfig_membersonly", false);
            //允许占有者邀请其他人
            submitForm.setAnswer("muc#roomconfig_allowinvites", true);
            //设置房间描述
            submitForm.setAnswer("muc#roomconfig_roomdesc", "mulchat");
            //启用日志记录
            submitForm.setAnswer("muc#roomconfig_enablelogging", true);
            //仅允许注册的昵称登录
            submitForm.setAnswer("x-muc#roomconfig_reservednick", false);
            //允许用户修改昵称
            submitForm.setAnswer("x-muc#roomconfig_canchangenick", true);
            //允许用户注册房间
            submitForm.setAnswer("x-muc#roomconfig_registration", true);
            // 发送已完成的表单（有默认值）到服务器来配置聊天室
            muc.sendConfigurationForm(submitForm);
        } catch (XMPPException e) {
            // Any XMPP failure during creation or configuration returns null, even if create
            // already succeeded on the server; a room already joined is left again.
            ToastUtils.showToastSafe(MyApplication.appContext,"\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            Log.e("you wenti", "\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + e.getMessage());
            e.printStackTrace();
            if (muc != null) {
                muc.leave();
            }
            muc = null;
        }

        return muc;
    }
}
