package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdedex.hyim.model.MsgItem;
import com.ixdedex.hyim.xmpp.GroupChatExtension;
import com.ixdedex.hyim.xmpp.MUCIQ;
import com.ixdedex.hyim.xmpp.ReceiptExtension;
import com.ixdedex.hyim.xmpp.SystemMsgExtension;
import com.ixdedex.hyim.xmpp.UpdateVcardExtension;
import com.ixdedex.hyim.xmpp.XmppConnection;

import java.io.StringReader;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The server's extensions as the connection's registered providers read them.
 */
public class ExtensionsTest extends AppTestBase {

    private static XmlPullParser parser(String xml) throws Exception {
        XmppConnection.getInstance(); // registers the providers
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        parser.next();
        return parser;
    }

    private static Packet message(String children) throws Exception {
        return PacketParserUtils.parseMessage(parser("<message from='a@x/r' id='m1'><body>b</body>" + children + "</message>"));
    }

    @Test
    public void roomListReplyGivesRoomsAndMembersWithTheDomain() throws Exception {
        MUCIQ iq = (MUCIQ) PacketParserUtils.parseIQ(parser("<iq type='result' id='i1'>"
                + "<muc xmlns='muc:hy:xml:ns:xmpp-stanzas' type='ROOMS' domain='xmpp.example'>"
                + "<room roomID='team' roomName='team' naturalName='Team' serviceSubdomain='conference'/>"
                + "<member jid='bob@xmpp.example' nickname='bob' affiliation='member' roomID='team'/>"
                + "</muc></iq>"), null);
        assertEquals(MUCIQ.MUCType.rooms, iq.getMUCType());
        assertEquals("team@conference.xmpp.example", iq.getRooms().get(0).getFullName());
        assertEquals("xmpp.example", iq.getMembers().get(0).domain);
        assertEquals("member", iq.getMembers().get(0).affiliation);

        MUCIQ unknown = (MUCIQ) PacketParserUtils.parseIQ(parser("<iq type='result' id='i2'>"
                + "<muc xmlns='muc:hy:xml:ns:xmpp-stanzas' type='other'/></iq>"), null);
        assertEquals(MUCIQ.MUCType.join, unknown.getMUCType());
        assertNull(unknown.getRooms());
    }

    @Test
    public void groupMessageNamesItsRoom() throws Exception {
        assertTrue(new Message().toXML().indexOf("groupchat") < 0);
        assertTrue(new GroupChatExtension("team").toXML().contains("<roomName>team</roomName>"));
        Packet relayed = message("<groupchat xmlns='groupchat:hy:xml:ns:xmpp-stanzas'><text>team</text></groupchat>");
        assertTrue(GroupChatExtension.isGroupChat(relayed));
        assertEquals("team", GroupChatExtension.getRoomID(relayed));
        assertEquals("club", GroupChatExtension.getRoomID(message(new GroupChatExtension("club").toXML())));
        assertFalse(GroupChatExtension.isGroupChat(message("")));
    }

    @Test
    public void receiptNamesTheMessageAndItsStatus() throws Exception {
        Packet receipt = message("<receipt xmlns='receipt:hy:xml:ns:xmpp-stanzas' type='Normal'><text>abc</text></receipt>");
        assertTrue(ReceiptExtension.isReceipt(receipt));
        assertEquals("abc", ReceiptExtension.getText(receipt));
        assertEquals(MsgItem.Status.normal, ReceiptExtension.getStatus(receipt));
        Packet untyped = message("<receipt xmlns='receipt:hy:xml:ns:xmpp-stanzas'/>");
        assertNull(ReceiptExtension.getStatus(untyped));
        assertNull(ReceiptExtension.getText(untyped));
    }

    @Test
    public void systemMessageAndVcardAreKnownByTheirElementAlone() throws Exception {
        assertTrue(SystemMsgExtension.isSystemMsg(message("<busmsg xmlns='busmsg:hy:xml:ns:xmpp-stanzas'><x/></busmsg>")));
        assertFalse(SystemMsgExtension.isSystemMsg(message("<busmsg xmlns='other'/>")));
        assertTrue(UpdateVcardExtension.isVcardUpdate(message("<vCard xmlns='vcard-temp'/>")));
    }
}
