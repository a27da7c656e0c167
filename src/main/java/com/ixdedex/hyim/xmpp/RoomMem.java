/*
 * Holds one room membership (member JID, nickname, email, affiliation, room ID and domain) and
 * moves it between components as a Java-serialized or Android Parcel object, or renders it as a
 * single member XML element. The Parcel constructor and writeToParcel must keep the same field
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.ixdedex.hyim.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RoomMem implements Serializable, Parcelable {

	public String domain;

	public String jid;

	public String nickname;

	public String email;

	public String affiliation;

	public String roomID;

	public RoomMem() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them (jid, nickname, email,
	 * affiliation, roomID, domain); reordering either side swaps values between fields.
	 */
	public RoomMem(Parcel in) {

		this.jid = in.readString();
		this.nickname = in.readString();
		this.email = in.readString();
		this.affiliation = in.readString();
		this.roomID = in.readString();
		this.domain = in.readString();
	}

	public RoomMem(String jid, String nickname, String email,
			String affiliation, String roomID, String domain) {
		this.domain = domain;
		this.jid = jid;
		this.nickname = nickname;
		this.email = email;
		this.roomID = roomID;
		this.affiliation = affiliation;
	}

	/**
	 * Builds one self-closing member element with all six fields as attributes, each value
	 * appended as it stands.
	 */
	public String toXML() {

		StringBuilder sb = new StringBuilder();
		sb.append("<member");
		sb.append(" jid=\"").append(jid).append("\"");
		sb.append(" nickname=\"").append(nickname).append("\"");
		sb.append(" email=\"").append(email).append("\"");
		sb.append(" affiliation=\"").append(affiliation).append("\"");
		sb.append(" roomID=\"").append(roomID).append("\"");
		sb.append(" domain=\"").append(domain).append("\"");

		sb.append(" />");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(jid);
		out.writeString(nickname);
		out.writeString(email);
		out.writeString(affiliation);
		out.writeString(roomID);
		out.writeString(domain);
	}

	public static final Parcelable.Creator<RoomMem> CREATOR = new Parcelable.Creator<RoomMem>() {

		@Override
		public RoomMem[] newArray(int size) {
			return new RoomMem[size];
		}

		// 将Parcel对象反序列化为RoomMem
		@Override
		public RoomMem createFromParcel(Parcel in) {

			return new RoomMem(in);
		}
	};

}
