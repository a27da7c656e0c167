/*
 * Recognizes system messages by a busmsg element in its own namespace: isSystemMsg asks the packet
 * for that extension, and the provider side answers with a fresh, empty instance without reading
 * any of the element's content.
 */
package com.ixdedex.hyim.xmpp;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class SystemMsgExtension implements PacketExtension,
		PacketExtensionProvider {
	public static final String EX_NAMESPACE = "busmsg:hy:xml:ns:xmpp-stanzas";
	public static final String EX_ENAME = "busmsg";

	public static boolean isSystemMsg(Packet packet) {
		return packet.getExtension(EX_ENAME, EX_NAMESPACE) != null;
	}

	@Override
	public String toXML() {

		return "";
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
		return new SystemMsgExtension();
	}
}
