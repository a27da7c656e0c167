/*
 * Builds the IQ payload for group-room queries in a private namespace: a muc element whose type
 * attribute selects rooms, members or join, followed by one child element per room and per member
 * added. MUCIQProvider fills the same object from replies through setMUCType, setDomain, addRoom
 * and addMember, and callers read it back with the getters. The lists stay null until the first
 * add, so the getters may return null.
 */
package com.ixdedex.hyim.xmpp;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class MUCIQ extends IQ {
    protected static final String EX_NAMESPACE = "muc:hy:xml:ns:xmpp-stanzas";
    protected static final String EX_ENAME = "muc";

    protected static final String ATTRIBUTE_TYPE = "type";

    /**
     * Null from construction, so the type attribute is left out until setMUCType is called; after
     * that call it is never null.
     */
    private MUCType mucType = null;
    private List<Room> rooms = null;
    private List<RoomMem> members = null;

    private String domain = null;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public List<RoomMem> getMembers() {
        return members;
    }

    public void addRoom(Room r) {
        if (rooms == null) {
            rooms = new ArrayList<Room>();
        }

        rooms.add(r);
    }

    public void addMember(RoomMem rm) {
        if (members == null) {
            members = new ArrayList<RoomMem>();
        }

        members.add(rm);
    }

    /**
     * A null type, which fromString gives for an unknown or missing attribute, falls back to join
     * rather than leaving the type unset.
     */
    public void setMUCType(MUCType type) {
        if (type == null) {
            mucType = MUCType.join;
        } else {
            mucType = type;
        }

    }

    public MUCType getMUCType() {
        return mucType;
    }

    public enum MUCType {
        rooms("rooms"),
        members("members"),
        join("join");

        private String value;

        /**
         * Returns the MUCType represented by the specified String (case-insensitive),
         * or null if none matches.
         *
         * @param type the String value of a MUCType.
         * @return the MUCType represented by the specified String.
         */
        public static MUCType fromString(String type) {
            if (type != null) {
                for (MUCType mucType : MUCType.values()) {
                    // Compares against the lowercased input, so "Rooms" or "ROOMS" both give
                    // rooms; any other text, including an empty string, reaches the null return.
                    if (mucType.toString().equals(type.toLowerCase())) {
                        return mucType;
                    }
                }
                return null;
            } else {
                return null;
            }
        }

        MUCType(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }


    @Override
    public String getChildElementXML() {
        StringBuffer sb = new StringBuffer();

        sb.append("<").append(EX_ENAME);

        // Produces for example <muc type="rooms"  xmlns="muc:hy:xml:ns:xmpp-stanzas">, with an
        // extra space before xmlns; children follow in insertion order, all rooms before all
        // members.
        if (mucType != null) {
            sb.append(" " + ATTRIBUTE_TYPE + "=\"" + mucType + "\" ");
        }

        sb.append(" xmlns=\"" + EX_NAMESPACE + "\">");

        if (rooms != null) {
            for (Room r : rooms) {
                sb.append(r.toXML());
            }
        }

        if (members != null) {
            for (RoomMem m : members) {
                sb.append(m.toXML());
            }
        }

        sb.append("</").append(EX_ENAME).append(">");

        return sb.toString();
    }
}
