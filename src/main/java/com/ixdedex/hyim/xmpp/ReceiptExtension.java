/*
 * Carries a delivery receipt on a packet as a receipt element with an optional type attribute and
 * an optional text child. The same class serves as Smack's provider: parseExtension reads incoming
 * receipts, and the static helpers isReceipt, getText and getStatus read them back from a received
 * packet. getText and getStatus cast the extension they find, so isReceipt must be true first.
 * toXML writes the element back out.
 */
package com.ixdedex.hyim.xmpp;

import com.ixdedex.hyim.model.MsgItem;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * @des 回执 xmpp 扩展
 */
public class ReceiptExtension implements PacketExtension, PacketExtensionProvider {
    public static final String EX_NAMESPACE = "receipt:hy:xml:ns:xmpp-stanzas";
    public static final String EX_ENAME = "receipt";

    private String type = null;
    private String text = null;


    public static boolean isReceipt(Packet pk) {
        return pk.getExtension(EX_ENAME, EX_NAMESPACE) != null;
    }

    /**
     * 得到回执message的text
     * @param pk 收到的pk
     * @return 如果pk中<receipt>标签内不包含text 返回null
     */
    public static String getText(Packet pk) {
        ReceiptExtension pe = (ReceiptExtension) pk.getExtension(EX_ENAME, EX_NAMESPACE);
        return pe.text;
    }
    /**
     * 得到回执message的status
     * @param pk 收到的pk
     */
    public static MsgItem.Status getStatus(Packet pk) {
        ReceiptExtension pe = (ReceiptExtension) pk.getExtension(EX_ENAME, EX_NAMESPACE);
        // The type attribute is mapped to a message status by MsgItem.Status.fromString; a receipt
        // without a type passes null to it.
        return MsgItem.Status.fromString(pe.type);
    }
    @Override
    public String toXML() {
        StringBuffer sb = new StringBuffer();

        sb.append("<").append(EX_ENAME).append(" ");

        // Unset values are left out rather than written as empty attributes or elements; the text
        // is escaped for XML.
        if (type != null) {
            sb.append(" type=\"" + type + "\"");
        }

        sb.append(" xmlns=\"" + EX_NAMESPACE + "\">");

        if (text != null) {
            sb.append("<text>" + StringUtils.escapeForXML(text) + "</text>");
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

        ReceiptExtension re = new ReceiptExtension();

        // Reads from the receipt start tag until its matching end tag; type comes from the
        // attribute with an empty namespace and text from a text child, each staying null when
        // absent.
        while (true) {
            if (eventType == XmlPullParser.START_TAG) {
                if (EX_ENAME.equals(parser.getName())) {
                    re.type = parser.getAttributeValue("", "type");
                }

                if ("text".equals(parser.getName())) {
                    re.text = parser.nextText();
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (EX_ENAME.equals(parser.getName())) {
                    break;
                }
            }
            eventType = parser.next();
        }

        return re;
    }

}
