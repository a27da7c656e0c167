/*
 * Runs room operations as alice against the server. It creates a room with a time-based name, asks
 * for her rooms and memberships through a MUC IQ, and joins "team". A user on no logged-in
 * connection gets null from joinRoom.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdedex.hyim.xmpp.MUCIQ;
import com.ixdedex.hyim.xmpp.Room;
import com.ixdedex.hyim.xmpp.RoomMem;
import com.ixdedex.hyim.xmpp.User;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;

public class RoomServerTest extends AppTestBase {

    @Test
    public void createsPersistentRoom_asksForOwnRoomsAndMembers_joinsRoom() throws Exception {
        loginApp("alice");
        // The millisecond timestamp keeps each run's room name distinct from earlier ones.
        String name = "r" + System.currentTimeMillis();
        MultiUserChat created = Room.createRoom(name);
        assertNotNull(created);
        assertEquals(name + "@conference.xmpp.example", created.getRoom());

        MUCIQ reply = (MUCIQ) User.me.freshRoomMem();
        assertEquals(MUCIQ.MUCType.rooms, reply.getMUCType());
        Room mine = null;
        for (Room room : reply.getRooms()) {
            if (room.roomID.equals(name)) {
                mine = room;
            }
        }
        assertNotNull(mine);
        assertEquals("xmpp.example", mine.domain);
        assertEquals(name + "@conference.xmpp.example", mine.getFullName());
        boolean owner = false;
        for (RoomMem member : reply.getMembers()) {
            // The |= keeps owner true once any member entry matches.
            owner |= member.roomID.equals(name) && member.jid.equals(ALICE) && member.affiliation.equals("owner");
        }
        assertTrue(owner);

        MultiUserChat joined = User.me.joinRoom("team@conference.xmpp.example");
        assertNotNull(joined);
        assertTrue(joined.isJoined());
    }

    @Test
    public void joinWithoutLoginGivesNull() {
        assertNull(new User(ALICE + "/hyim").joinRoom("team@conference.xmpp.example"));
    }
}
