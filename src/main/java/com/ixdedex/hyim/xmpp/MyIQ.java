/*
 * Sends a fixed rooms-type muc query asking the server for rooms.
 */
package com.ixdedex.hyim.xmpp;

import org.jivesoftware.smack.packet.IQ;

public class MyIQ extends IQ {
    @Override
    public String getChildElementXML() {
        return "<muc type=\"rooms\"  xmlns=\"muc:hy:xml:ns:xmpp-stanzas\"></muc>";
    }
}
