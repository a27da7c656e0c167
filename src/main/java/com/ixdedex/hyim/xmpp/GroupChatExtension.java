package com.ixdedex.hyim.xmpp;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * @des 群聊 xmpp 扩展
 */
public class GroupChatExtension implements PacketExtension, PacketExtensionProvider {
    /**
     * Element name and namespace together identify this extension; isGroupChat and getRoomID look
     * it up by this pair.
     */
    public static final String EX_NAMESPACE = "groupchat:hy:xml:ns:xmpp-stanzas";
    public static final String EX_ENAME = "groupchat";

    private String type = "";
    private String roomID = "19";

    /**
     * True when the packet carries a groupchat element in this namespace, whatever its content.
     */
    public static boolean isGroupChat(Packet pk) {
        return pk.getExtension(EX_ENAME, EX_NAMESPACE) != null;
    }

    /**
     * 得到群聊扩展中的roomID
     * @param pk 收到的pk
     * @return 扩展中的roomID
     */
    public static String getRoomID(Packet pk) {
        // Call only after isGroupChat returned true; the cast relies on this class being the
        // registered provider for the element and namespace.
        GroupChatExtension pe = (GroupChatExtension) pk.getExtension(EX_ENAME, EX_NAMESPACE);
        return pe.roomID;
    }

    public GroupChatExtension() {
    }

    public GroupChatExtension(String roomID) {
        this.roomID = roomID;
    }

    @Override
    public String toXML() {
        StringBuffer sb = new StringBuffer();

        sb.append("<").append(EX_ENAME).append(" ");

        sb.append(" xmlns=\"" + EX_NAMESPACE + "\">");

        // roomID is written inside a roomName child; with a null roomID the element is empty.
        if (roomID != null) {
            sb.append("<roomName>" + roomID + "</roomName>");
        }

        sb.append("</").append(EX_ENAME).append(">");

        return sb.toString();
    }


    @Override
    public String getNamespace() {
        return EX_NAMESPACE;
    }

    @Override
    public String getElementName() {
        return EX_ENAME;
    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();

        GroupChatExtension extension = new GroupChatExtension();

        // Starts on the groupchat start tag and stops on its matching end tag, where the provider
        // must leave the parser. roomID keeps the constructor default unless a text or roomName
        // child is present.
        while (true) {
            if (eventType == XmlPullParser.START_TAG) {
                if (EX_ENAME.equals(parser.getName())) {
                    extension.type = parser.getAttributeValue("", "type");
                }

                if ("text".equals(parser.getName()) || "roomName".equals(parser.getName())) {
                    extension.roomID = parser.nextText();
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (EX_ENAME.equals(parser.getName())) {
                    break;
                }
            }
            eventType = parser.next();
        }

        return extension;
    }
}
