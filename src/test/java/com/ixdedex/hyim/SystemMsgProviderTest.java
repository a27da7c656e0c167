/*
 * Works SystemMsgProvider directly through a content resolver. It makes three inserts, a session
 * query for one message type, updates and a delete. It counts change notifications and checks the
 * rows left at the end.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixdedex.hyim.provider.SystemMsgProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SystemMsgProviderTest extends AppTestBase {

    /**
     * Inserts a row with only type, time and id. The returned URI is the table URI plus the new
     * row id, for example "/1" for the first row.
     */
    private static Uri insert(ContentResolver resolver, String type, String time, String id) {
        ContentValues values = new ContentValues();
        values.put("msgtype", type);
        values.put("msgtime", time);
        values.put("msgid", id);
        return resolver.insert(SystemMsgProvider.URI_SYSTEM_MSG, values);
    }

    @Test
    public void storesQueriesUpdatesDeletesAndNotifies() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = insert(resolver, "msg_order", "12-16 10:00:02", "1");
        insert(resolver, "msg_order", "12-16 10:00:01", "2");
        insert(resolver, "msg_praise", "12-16 10:00:03", "3");
        assertEquals(SystemMsgProvider.URI_SYSTEM_MSG + "/1", first.toString());
        // Each of the three inserts notifies once.
        assertEquals(3, shadowOf(resolver).getNotifiedUris().size());

        // The message type goes in the selection arguments, with a null selection. The session URI
        // returns the two msg_order rows, the first being msgid "2", which has the earlier time.
        Cursor session = resolver.query(SystemMsgProvider.URI_SESSION, null, null, new String[]{"msg_order"}, null);
        session.moveToFirst();
        assertEquals(2, session.getCount());
        assertEquals("2", session.getString(session.getColumnIndex("msgid")));
        session.close();

        ContentValues read = new ContentValues();
        read.put("msgtitle", "seen");
        // update returns the count of changed rows: 2 for msg_order, and 0 for an id that does not
        // exist.
        assertEquals(2, resolver.update(SystemMsgProvider.URI_SYSTEM_MSG, read, "msgtype=?", new String[]{"msg_order"}));
        assertEquals("seen", first(SystemMsgProvider.URI_SYSTEM_MSG, "msgtitle", "msgid=?", "1"));
        assertEquals(0, resolver.update(SystemMsgProvider.URI_SYSTEM_MSG, read, "msgid=?", new String[]{"9"}));
        assertEquals(1, resolver.delete(SystemMsgProvider.URI_SYSTEM_MSG, "msgid=?", new String[]{"3"}));
        // The updates and the delete together add two notifications to the three from the inserts,
        // making 5.
        assertEquals(5, shadowOf(resolver).getNotifiedUris().size());
        assertEquals(2, query(SystemMsgProvider.URI_SYSTEM_MSG, null).getCount());
    }
}
