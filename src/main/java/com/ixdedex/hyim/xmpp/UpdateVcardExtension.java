/*
 * Recognizes vCard updates by the vCard element in the vcard-temp namespace: isVcardUpdate reports
 * whether a packet carries it, and parseExtension answers with a new empty instance holding no
 * data from the element, so toXML has nothing to write.
 */
package com.ixdedex.hyim.xmpp;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class UpdateVcardExtension implements PacketExtension,
		PacketExtensionProvider {
	public static final String EX_NAMESPACE = "vcard-temp";
	public static final String EX_ENAME = "vCard";

	public static boolean isVcardUpdate(Packet packet) {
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
		return new UpdateVcardExtension();
	}
}
