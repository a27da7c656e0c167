/*
 * Models one chat user built from a JID and keeps the app's user and room-membership state. A
 * static list, loaded from UserDbHelper on the first getUser, caches users, and the static me
 * holds the current user. getRoomMems compares stored memberships with the cached ones, starts a
 * JoinRoomThread for each unseen room and broadcasts a change through the application context.
 * joinRoom and freshRoomMem both go through the XmppConnection singleton.
 */
package com.ixdedex.hyim.xmpp;

import android.content.Intent;
import android.util.Log;

import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.dao.RoomMemDbHelper;
import com.ixdedex.hyim.dao.UserDbHelper;
import com.ixdedex.hyim.model.Vcard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 用户模型
 */
public class User implements Serializable {

	private static final long serialVersionUID = 2435204414405178300L;

	public static User me = null;

	private static final String STRING_NULL = "";

	public static final String EXTRA_BAREJID = "barjid";

	/**
	 * 广播发送的附加信息key，list
	 */
	public static final String EXTRA_ROOMMEMS = "roommems";

	/**
	 * 针对用户关系改变的广播
	 */
	public static final String BROADCAST_ROOMMEM4USER_CHANGE = "roommem4userchange";

	/**
	 * 针对好友关系改变的广播
	 */
	public static final String BROADCAST_FRIENDSHIP_CHANGE = "friendshipchange";
	/**
	 * 针对新增好友的广播
	 */
	public static final String BROADCAST_FRIEND_NEW = "newfriend";

	/**
	 * 针对 vcard 改变的广播
	 */
	public static final String BROADCAST_VCARD_CHANGE = "vcardchange";

	public static List<User> users = null;

	public String barejid;

	public String name;
	public String domain;
	public String resource;
	public String fulljid;

	public Vcard vcard;

	/**
	 * 存储用户的房间成员信息
	 */
	private List<RoomMem> roommems;

	public long lat;
	public long lon;

	public User(String jid) {
		this(jid, null);

	}

	/**
	 * StringUtils splits the JID: "alice@host/phone" gives name alice, domain host, resource phone
	 * and barejid alice@host; fulljid keeps the string as passed.
	 */
	public User(String jid, String vcard) {
		this.name = StringUtils.parseName(jid);
		this.domain = StringUtils.parseServer(jid);
		this.resource = StringUtils.parseResource(jid);
		this.barejid = StringUtils.parseBareAddress(jid);

		this.fulljid = jid;
		this.vcard = Vcard.fromString(vcard);
	}

	/**
	 * Joins with the bare JID as nickname and the password from Constants; returns null when
	 * getting the authenticated connection or the join throws, so callers must check for null.
	 */
	public MultiUserChat joinRoom(String roomName) {

		XMPPConnection conn;

		try {
			conn = XmppConnection.getInstance().getAuthenticatedConnection();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		MultiUserChat chat;
		try {
			chat = new MultiUserChat(conn, roomName);
			DiscussionHistory history = new DiscussionHistory();
			chat.join(barejid, Constants.PWD, history,
					SmackConfiguration.getPacketReplyTimeout());
		} catch (Exception e) {
			e.printStackTrace();
			chat = null;
		}
		return chat;
	}

	public void updateVCard2() throws Exception {
	}

	public void saveOrUdate() {
		UserDbHelper.getInstance().saveOrUdate(this);
	}

	/**
	 * Sends a GET MUCIQ of type rooms addressed to the user's own full JID; exceptions are only
	 * printed, and null is returned when sending failed.
	 */
	public IQ freshRoomMem() throws Exception {
		MUCIQ iq = new MUCIQ();
		iq.setType(IQ.Type.GET);
		iq.setFrom(fulljid);
		iq.setTo(fulljid);

		iq.setMUCType(MUCIQ.MUCType.rooms);

		Log.e("发送IQ请求000", iq.toXML());
		IQ res = null;
		try {
			res = XmppConnection.getInstance().sendIQ(iq);
			String reply = res.toXML();
			System.out.println(reply);
			Log.e("发送IQ请求444", reply);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	protected void freshRoomMemBack(List<RoomMem> roommems) {
	}

	public List<RoomMem> getRoomMems() {
		return getRoomMems(false);
	}

	/**
	 * Reloads from the database when forced or when nothing is cached; otherwise returns the cache
	 * untouched. A broadcast is sent only when change is set: a stored membership with no cached
	 * match by domain and roomID, or an empty database result while the cache had entries.
	 */
	public List<RoomMem> getRoomMems(boolean update) {
		if (update || roommems == null) {
			List<RoomMem> rms = RoomMemDbHelper.getInstance().getRoomMemsByMem(
					barejid);
			boolean change = false;

			boolean oldNotEmpty = roommems != null && !roommems.isEmpty();

			boolean has;

			ArrayList<RoomMem> changes = null;

			if (!rms.isEmpty()) {
				changes = new ArrayList<RoomMem>();
				for (RoomMem rrm : rms) {
					has = false;
					if (oldNotEmpty) {
						for (RoomMem orm : roommems) {
							if (orm.domain.equals(rrm.domain)
									&& orm.roomID.equals(rrm.roomID)) {
								has = true;

								// Example: cache [r1 on d1], database [r1 on d1 with a new
								// nickname, r2 on d1]: r1 goes into changes, then r2 has no match,
								// so change becomes true, changes becomes null, a join thread
								// starts for r2 and the broadcast carries no list.
								if (changes != null
										&& (!orm.nickname.equals(rrm.nickname)
												|| !orm.affiliation
														.equals(rrm.affiliation) || !orm.email
												.equals(rrm.email))) {
									changes.add(rrm);
								}

								break;
							}
						}
					}

					// The new room is looked up locally and joined in the background as User.me,
					// not as this user; a room not found is skipped.
					if (!has) {
						change = true;
						changes = null;

						Room r = Room.getRoomByRoomIDandDomain(rrm.roomID,
								rrm.domain);
						if (r != null) {
							new JoinRoomThread(User.me, r.getFullName())
									.start();
						}
					}
				}
			} else if (oldNotEmpty) {
				change = true;
			}

			roommems = rms;

			if (change) {
				Intent i = new Intent(BROADCAST_ROOMMEM4USER_CHANGE);

				if (changes != null) {
					i.putParcelableArrayListExtra(EXTRA_ROOMMEMS, changes);
				}
				MyApplication.appContext.sendBroadcast(i);
			}
		}

		return roommems;
	}

	/**
	 * Maps each cached membership to its Room by roomID and domain, dropping those with no known
	 * Room.
	 */
	public List<Room> getMyRooms() {
		List<RoomMem> rms = getRoomMems();
		List<Room> rooms = new ArrayList<Room>();

		for (RoomMem rm : rms) {
			Room r = Room.getRoomByRoomIDandDomain(rm.roomID, rm.domain);
			if (r != null) {
				rooms.add(r);
			}
		}

		return rooms;
	}

	public static String getBarejid(String jid) {
		return StringUtils.parseBareAddress(jid);
	}

	public static void initUsers() {
		users = UserDbHelper.getInstance().getUsers();
	}

	/**
	 * Loads the cache on first call, then returns the first user whose barejid equals the
	 * argument. With autoCreate a missing user is built from that JID, saved and appended to the
	 * cache; otherwise null is returned.
	 */
	public static User getUser(String barejid, boolean autoCreate) {
		if (users == null) {
			initUsers();
		}

		User u = null;

		if (!users.isEmpty()) {
			for (User user : users) {
				if (user.barejid.equals(barejid)) {
					u = user;
					break;
				}
			}
		}

		if (u == null && autoCreate) {
			u = new User(barejid);
			u.saveOrUdate();

			users.add(u);
		}

		return u;
	}

	public static User getUser(String barejid) {
		return getUser(barejid, false);
	}

	public class JoinRoomThread extends Thread {
		private User user;
		private String roomName;

		public JoinRoomThread(User user, String roomFullName) {
			this.user = user;
			this.roomName = roomFullName;
		}

		@Override
		public void run() {
			Log.e("abc", "\ufffd\ufffd\ufffd\ubdff\ufffd\ufffd-------------------------------->" + roomName);
			user.joinRoom(roomName);
		}
	}

}
