/*
 * Handles incoming IQ packets and, for MUCIQ replies, extracts the room elements from their XML.
 * Each room becomes a MyRoom in the static myRooms list, records its naturalName under roomName in
 * the static mRoomNickName map, and is inserted or updated in the room content provider. Both
 * collections are static and shared; myRooms is emptied before each parse while the map keeps
 * entries across packets.
 */
package com.ixdedex.hyim.xmpp;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.model.MyRoom;
import com.ixdedex.hyim.provider.RoomProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmppIQListener implements PacketListener {

	public static final String EX_NAMESPACE = "muc:hy:xml:ns:xmpp-stanzas";
	public static final String EX_ENAME = "muc";

	public static Map<String, String> mRoomNickName = new HashMap<String, String>();
	public static List<MyRoom> myRooms = new ArrayList<MyRoom>();

	@Override
	public void processPacket(Packet packet) {
		// Casts without a check, so the listener must only receive IQ packets; anything else
		// throws ClassCastException.
		IQ iq = (IQ) packet;
		Log.e("xmppchat come IQ", iq.toXML());
		if (iq instanceof MUCIQ) {
			MUCIQ miq = (MUCIQ) iq;
			Log.e("xmppchat come", "---------------MUCIQ-----------------");

			try {
				// Cleared first so the list holds only this reply's rooms; a parse error is
				// printed and leaves whatever rooms were read before it.
				myRooms.clear();
				parseXMLWithPull(iq.toXML());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (miq.getMUCType() == MUCIQ.MUCType.rooms) {

				Log.e("xmppchat come getDomain", miq.getDomain());
				Log.e("xmppchat come getChild", miq.getChildElementXML());

			} else if (miq.getMUCType() == MUCIQ.MUCType.members) {
			}
		}

	}

	/**
	 * Walks the IQ's own XML; each room start tag yields one MyRoom from its attributes (an absent
	 * attribute comes back null), and the loop stops at the closing muc element.
	 */
	private void parseXMLWithPull(String xmlData)
			throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(new StringReader(xmlData));
		int eventType = xmlPullParser.getEventType();

		while (true) {
			if (eventType == XmlPullParser.START_TAG) {
				if ("room".equals(xmlPullParser.getName())) {
					Log.e("解析XMLroomID",
							xmlPullParser.getAttributeValue(null, "roomID"));
					String domain = xmlPullParser.getAttributeValue(null,
							"domain");
					String serviceID = xmlPullParser.getAttributeValue(null,
							"serviceID");
					String serviceSubdomain = xmlPullParser
							.getAttributeValue(null, "serviceSubdomain");
					String serviceDescription = xmlPullParser
							.getAttributeValue(null, "serviceDescription");
					String roomID = xmlPullParser.getAttributeValue(null,
							"roomID");
					String roomName = xmlPullParser.getAttributeValue(null,
							"roomName");
					String naturalName = xmlPullParser.getAttributeValue(null,
							"naturalName");
					String description = xmlPullParser.getAttributeValue(null,
							"description");
					String creationDate = xmlPullParser.getAttributeValue(null,
							"creationDate");
					String subject = xmlPullParser.getAttributeValue(null,
							"subject");

					MyRoom myRoom = new MyRoom(domain, serviceID,
							serviceSubdomain, serviceDescription, roomID,
							roomName, naturalName, description, creationDate,
							subject);
					myRooms.add(myRoom);
					// A roomName seen again overwrites its earlier naturalName.
					mRoomNickName.put(roomName, naturalName);
					saveRoomMsg(roomName, naturalName);
				}
				if ("member".equals(xmlPullParser.getName())) {
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if ("muc".equals(xmlPullParser.getName())) {
					Log.e("Myroom房间", myRooms.toString());

					break;
				}
			}

			eventType = xmlPullParser.next();
		}
	}

	/**
	 * Upserts by roomname: queries the provider for rows with that name, inserts one row when none
	 * exist, otherwise updates every matching row with the same two values; the cursor is closed
	 * afterwards.
	 */
	private void saveRoomMsg(String roomname, String naturalname) {
		Cursor c = MyApplication.appContext.getContentResolver().query(
				RoomProvider.URI_ROOM, null, "roomname=?",
				new String[] { roomname }, null);
		if (c.getCount() < 1) {
			ContentValues values = new ContentValues();
			values.put("roomname", roomname);
			values.put("naturalname", naturalname);
			MyApplication.appContext.getContentResolver().insert(
					RoomProvider.URI_ROOM, values);
		} else {
			ContentValues values = new ContentValues();
			values.put("roomname", roomname);
			values.put("naturalname", naturalname);
			MyApplication.appContext.getContentResolver().update(
					RoomProvider.URI_ROOM, values,
					"roomname=?", new String[] { roomname });
		}
		c.close();
	}

}
