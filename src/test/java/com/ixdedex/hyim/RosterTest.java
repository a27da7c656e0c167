/*
 * Opens the roster as alice and waits for its list to load. It checks that the list shows her two
 * friends by name, and that tapping bob's row starts ChatActivity with bob's account as the extra.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.ChatActivity;
import com.ixdedex.hyim.activity.RosterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RosterTest extends AppTestBase {

    @Test
    public void listsFriendsNamesAndOpensChatWithTappedFriendsAccount() throws Exception {
        loginApp("alice");
        RosterActivity roster = Robolectric.buildActivity(RosterActivity.class).setup().get();
        ListView list = (ListView) roster.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The order of the two names is not fixed, so bob's position is found first and Carol's is
        // the other one, 1 - bob.
        int bob = "Bob".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        assertEquals("Bob", list.getAdapter().getItem(bob));
        assertEquals("Carol", list.getAdapter().getItem(1 - bob));

        list.performItemClick(null, bob, bob);
        Intent intent = shadowOf(roster).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BOB, intent.getStringExtra(ChatActivity.CLICKACCOUNT));
    }
}
