/*
 * Exercises the app's local user, room and room-member stores through their database helpers and
 * the static caches on User and Room. Before each test, the helper singletons are reset by
 * reflection and both caches are cleared, so every test starts from its own empty database with no
 * objects left from a previous one. The tests check three rules. Users are saved once per bare
 * JID. Rooms are kept once per room ID and domain, and the cache reflects each update. Member
 * lists are replaced per room and read back per user.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdedex.hyim.dao.RoomDbHelper;
import com.ixdedex.hyim.dao.RoomMemDbHelper;
import com.ixdedex.hyim.dao.UserDbHelper;
import com.ixdedex.hyim.model.Vcard;
import com.ixdedex.hyim.xmpp.Room;
import com.ixdedex.hyim.xmpp.RoomMem;
import com.ixdedex.hyim.xmpp.User;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocalCacheTest extends AppTestBase {

    @Before
    public void freshCaches() throws Exception {
        // each test has its own database; the helpers and caches are the app's singletons
        for (Class<?> helper : new Class<?>[]{UserDbHelper.class, RoomDbHelper.class, RoomMemDbHelper.class}) {
            // The field is static, so it is set with a null target. Clearing it drops the helper
            // bound to an earlier test's database.
            java.lang.reflect.Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Without this, the lookups below could return a User or Room object cached by an earlier
        // test.
        User.users = null;
        Room.rooms = null;
    }

    @Test
    public void usersAreCreatedOnceAndTheirVcardUpdated() {
        // getUser with true creates and caches the user. The one-argument lookup then returns that
        // same object, and an unknown JID gives null rather than a new user.
        User dave = User.getUser("dave@xmpp.example", true);
        assertSame(dave, User.getUser("dave@xmpp.example"));
        assertNull(User.getUser("erin@xmpp.example"));
        // Saving the same bare JID twice, once without and once with a vCard, must still leave one
        // row. The stored nickname is "Dave", the leading field of the vCard string.
        new User(dave.barejid).saveOrUdate(); // saved again, still without a vCard
        dave.vcard = Vcard.fromString("Dave~Dave D~d@x~hi~123~m~street~abc");
        dave.saveOrUdate();
        assertEquals(1, UserDbHelper.getInstance().getUsers().size());
        assertEquals("Dave", UserDbHelper.getInstance().getUser("dave@xmpp.example").vcard.nickname);
    }

    @Test
    public void roomsAreKeptOncePerIdAndDomain() {
        Room team = new Room("xmpp.example", "conference.xmpp.example", "conference", "Public", "team",
                "team", "Team", "the team", "2026-01-01", "hello", null);
        // Adding the same room twice with a changed natural name updates it in place. One room
        // remains, and the cached copy carries "Team 2". Its display is the natural name followed
        // by the room ID in parentheses, "Team 2(team)". The roomID@service form finds the same
        // cached object.
        RoomDbHelper.getInstance().addOrUpdateRoom(team);
        team.naturalName = "Team 2";
        RoomDbHelper.getInstance().addOrUpdateRoom(team);
        assertEquals(1, Room.getAllRooms().size());
        Room cached = Room.getRoomByRoomIDandDomain("team", "xmpp.example");
        assertEquals("Team 2", cached.naturalName);
        assertEquals("Team 2(team)", cached.getDisplay());
        assertSame(cached, Room.getRoom("team@conference.xmpp.example"));

        // addRooms for the domain replaces what was stored there: a forced reload finds only
        // "club". Because its natural name is empty, its display falls back to the bare room ID.
        RoomDbHelper.getInstance().addRooms("xmpp.example", Arrays.asList(new Room("xmpp.example",
                null, "conference", null, "club", "club", "", null, "2026-02-01", null, null)));
        List<Room> all = Room.getAllRooms(true);
        assertEquals(1, all.size());
        assertEquals("club", all.get(0).getDisplay());
    }

    @Test
    public void membersAreReplacedPerRoomAndReadPerUser() {
        RoomMem alice = new RoomMem(ALICE, "alice", "", "owner", "team", "xmpp.example");
        RoomMem bob = new RoomMem(BOB, "bob", "", "member", "team", "xmpp.example");
        RoomMem aliceInClub = new RoomMem(ALICE, "alice", "", "member", "club", "xmpp.example");
        RoomMemDbHelper members = RoomMemDbHelper.getInstance();
        // Members are written per room. The second write for "team" replaces alice and bob with
        // bob alone. Alice's "club" membership survives, so she has exactly one membership left.
        members.updateRoomMemsForRoom("xmpp.example", "team", Arrays.asList(alice, bob));
        members.updateRoomMemsForRoom("xmpp.example", "club", Arrays.asList(aliceInClub));
        members.updateRoomMemsForRoom("xmpp.example", "team", Arrays.asList(bob));

        List<RoomMem> team = members.getRoomMemsByRoom("xmpp.example", "team");
        assertEquals(1, team.size());
        assertEquals("member", team.get(0).affiliation);
        List<RoomMem> ofAlice = new User(ALICE).getRoomMems();
        assertEquals(1, ofAlice.size());
        assertEquals("club", ofAlice.get(0).roomID);
        // The most recent broadcast must be the per-user member change raised by the updates
        // above.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(User.BROADCAST_ROOMMEM4USER_CHANGE, broadcasts.get(broadcasts.size() - 1).getAction());

        // Replacing bob's memberships with an empty list also removes him from "team", leaving
        // that room with no members.
        members.updateRoomMemsRorUser(BOB, Arrays.<RoomMem>asList());
        assertEquals(0, members.getRoomMemsByRoom("xmpp.example", "team").size());
    }
}
