/*
 * Holds one chat, group-chat or notification message with its sender, text, date and delivery
 * status. The int-typed constructor delegates to the Type-based one, which converts the status
 * string with Status.fromString. Either conversion yields null when the input matches no constant.
 * isSelf tells the user's own messages from received ones by comparing the sender with
 * User.me.barejid.
 */
package com.ixdedex.hyim.model;

import android.graphics.Bitmap;

import com.ixdedex.hyim.xmpp.User;

import java.io.Serializable;

public class MsgItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public static enum Type {
        CHAT(0), GROUP_CHAT(1), NOTI(2);
        private int value;

        private Type(int v) {
            this.value = v;
        }

        public int value() {
            return value;
        }

        /**
         * Scans the three constants in turn; for example, 1 gives GROUP_CHAT, while 3 or -1 gives
         * null, so chatType can be null.
         */
        public static Type fromValue(int v) {
            for (Type t : Type.values()) {
                if (t.value() == v) {
                    return t;
                }
            }
            return null;
        }

    }

    public static enum Status {
        error("error"), loading("loading"), normal("normal");
        private String value;

        private Status(String v) {
            this.value = v;
        }

        /**
         * The input is lowercased before matching, so "Error" and "ERROR" both give error; null or
         * an unknown word such as "sent" gives null.
         */
        public static Status fromString(String s) {
            if (s != null) {
                for (Status status : Status.values()) {
                    if (status.toString().equals(s.toLowerCase())) {
                        return status;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the word passed to the constructor, which here equals the constant name, so the
         * output of toString parses back through fromString.
         */
        @Override
        public String toString() {
            return this.value;
        }
    }

    public MsgItem() {
    }

    public MsgItem(Type chatType, String packetid, String fromBarejid,
                   String chatName, String head, String msg, String sendDate, String status,
                   String statusText) {
        this.chatType = chatType;
        this.packetId = packetid;
        this.fromBarejid = fromBarejid;
        this.chatName = chatName;
        this.head = head;
        this.msg = msg;
        this.sendDate = sendDate;
        this.status = Status.fromString(status);
        this.statusText = statusText;
    }

    /**
     * Accepts the type as its int value and maps it through Type.fromValue before delegating.
     */
    public MsgItem(int chatType, String packetid, String fromBarejid,
                   String chatName, String head, String msg, String sendDate, String status,
                   String statusText) {
        this(Type.fromValue(chatType), packetid, fromBarejid, chatName, head, msg, sendDate, status, statusText);
    }

    public Type chatType;
    public String packetId;
    public String fromBarejid;
    public String chatName;
    public String head;
    /**
     * Neither constructor sets headBitmap or whos, so both start out null.
     */
    public Bitmap headBitmap;
    public String msg;
    public String sendDate;
    public String statusText;
    public Status status;
    public String whos;



    /**
     * True only when fromBarejid equals User.me.barejid.
     */
    public boolean isSelf() {
        if (User.me.barejid.equals(fromBarejid)) {
            return true;
        }
        return false;
    }
}
