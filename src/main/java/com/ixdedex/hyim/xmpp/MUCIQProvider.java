/*
 * Turns an incoming muc reply in the private namespace into a MUCIQ of type RESULT. It reads the
 * type and domain from the muc element, then creates one Room per room element and one RoomMem per
 * member element from their attributes. It walks parser events until the matching muc end tag,
 * which is where a Smack IQ provider must leave the parser.
 */
package com.ixdedex.hyim.xmpp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * MUCIQ解析内容的类
 */
public class MUCIQProvider implements IQProvider {
    public static final String EX_NAMESPACE = "muc:hy:xml:ns:xmpp-stanzas";
    public static final String EX_ENAME = "muc";

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // 未开始解析
        int eventType = parser.getEventType();

        MUCIQ iq = new MUCIQ();

        iq.setType(IQ.Type.RESULT);

        // Starts empty and is overwritten by the muc element's domain attribute, which is null
        // when absent; rooms and members parsed later inherit this value, so the muc start tag
        // must come before them.
        String domain = "";

        while (true) {
            if (eventType == XmlPullParser.START_TAG) {
                if (EX_ENAME.equals(parser.getName())) {
                    // An unknown or missing type attribute yields null from fromString, which
                    // setMUCType turns into join.
                    iq.setMUCType(MUCIQ.MUCType.fromString(parser.getAttributeValue(null, "type")));
                    domain = parser.getAttributeValue(null, "domain");

                    iq.setDomain(domain);
                }

                if ("room".equals(parser.getName())) {
                    // Each room takes all its fields from attributes of the room tag; any missing
                    // attribute leaves that field null.
                    Room room = new Room(domain,
                            parser.getAttributeValue(null, "serviceID"),
                            parser.getAttributeValue(null, "serviceSubdomain"),
                            parser.getAttributeValue(null, "serviceDescription"),
                            parser.getAttributeValue(null, "roomID"),
                            parser.getAttributeValue(null, "roomName"),
                            parser.getAttributeValue(null, "naturalName"),
                            parser.getAttributeValue(null, "description"),
                            parser.getAttributeValue(null, "creationDate"),
                            parser.getAttributeValue(null, "subject"),
                            parser.getAttributeValue(null, "jid"));

                    iq.addRoom(room);

                }

                if ("member".equals(parser.getName())) {
                    RoomMem rm = new RoomMem(parser.getAttributeValue(null, "jid"),
                            parser.getAttributeValue(null, "nickname"),
                            parser.getAttributeValue(null, "email"),
                            parser.getAttributeValue(null, "affiliation"),
                            parser.getAttributeValue(null, "roomID"),
                            domain
                            );

                    iq.addMember(rm);
                }
            } else if (eventType == XmlPullParser.END_TAG) {  // 解析muc结束
                // Only the closing muc tag ends the loop; end tags of room and member children are
                // passed over.
                if (EX_ENAME.equals(parser.getName())) {
                    break;
                }
            }
            eventType = parser.next();
        }
        return iq;
    }
}
