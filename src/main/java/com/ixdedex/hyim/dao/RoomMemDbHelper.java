/*
 * Keeps room memberships in the members table, with one row for each jid, roomID and domain. Reads
 * return them for one room or for one member, sorted by nickname, and give an empty list when
 * nothing matches or the query fails. Each update first deletes the matching set of rows, then
 * inserts the given list. The shared instance and its database handle are set up as in the other
 * table helpers.
 */
package com.ixdedex.hyim.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdedex.hyim.xmpp.RoomMem;

import java.util.ArrayList;
import java.util.List;

public class RoomMemDbHelper extends AbstractDbHelper {
    private final static String TABLE_NAME = "members";
    /**
     * Set by onCreate while the base constructor runs; with no initializer, the value is kept.
     */
    private SQLiteDatabase db;
    private static RoomMemDbHelper instance;

    public static RoomMemDbHelper getInstance() {
        if (instance == null) {
            instance = new RoomMemDbHelper();
        }
        return instance;
    }

    /**
     * Never returns null. Errors are printed and whatever rows were read before the error are
     * returned.
     */
    public List<RoomMem> getRoomMemsByRoom(String domain, String roomID) {
        Cursor cursor = null;
        List<RoomMem> rmList = new ArrayList<>();
        try {
            String sql = "select jid,nickname,email,affiliation,roomID,domain from " + TABLE_NAME + " where domain=? and roomID=? order by nickname";
            cursor = db.rawQuery(sql, new String[]{domain, roomID});
            while (cursor.moveToNext()) {
                // Columns go to RoomMem in select-list order: jid, nickname, email, affiliation,
                // roomID, domain.
                RoomMem rm = new RoomMem(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5)
                );
                rmList.add(rm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rmList;
    }

    public List<RoomMem> getRoomMemsByMem(String jid) {
        Cursor cursor = null;
        List<RoomMem> rmList = new ArrayList<>();
        try {
            String sql = "select jid,nickname,email,affiliation,roomID,domain from " + TABLE_NAME + " where jid=? order by nickname";
            cursor = db.rawQuery(sql, new String[]{jid});
            while (cursor.moveToNext()) {
                RoomMem rm = new RoomMem(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5)
                );
                rmList.add(rm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rmList;
    }

    /**
     * Replaces all memberships of one user. A null list keeps the old rows, and an empty list just
     * deletes them. The inserted rows take each member's own jid, not this parameter.
     */
    public void updateRoomMemsRorUser(String jid, List<RoomMem> rmList) {
        if (rmList == null) {
            return;
        }
        clearDB(jid);
        addMembers(rmList);
        closeDb();
    }

    private void addMembers(List<RoomMem> rmList) {
        if (!rmList.isEmpty()) {
            // The insert lists its columns in a different order from the selects; the values array
            // must follow this list.
            String sql = "insert into members(domain,jid,nickname,email,roomID,affiliation) values (?,?,?,?,?,?)";
            for (RoomMem rm : rmList) {
                db.execSQL(sql, new Object[]{rm.domain, rm.jid, rm.nickname, rm.email, rm.roomID, rm.affiliation});
            }
        }
    }

    /**
     * Replaces the member list of one room in one domain, with the same null and empty rules as
     * the per-user update.
     */
    public void updateRoomMemsForRoom(String domain, String roomID, List<RoomMem> rmList) {
        if (rmList == null) {
            return;
        }
        clearDB(domain, roomID);
        addMembers(rmList);
        closeDb();
    }

    public void clearDB(String domain, String roomID) {
        // The arguments are ordered roomID then domain, matching the WHERE clause.
        db.delete(TABLE_NAME, "roomID=? and domain=? ", new String[]{roomID, domain});
    }

    public void clearDB(String userjid) {
        // This overload takes a jid and clears that user's rows in every room.
        db.delete(TABLE_NAME, "jid=?", new String[]{userjid});
    }

    public void closeDb() {
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        this.db = db;
        StringBuffer dbSql = new StringBuffer();
        dbSql.append("CREATE TABLE  IF NOT EXISTS ");
        dbSql.append(TABLE_NAME);
        dbSql.append("( ");
        dbSql.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
        dbSql.append(",domain text");
        dbSql.append(",jid text");
        dbSql.append(",nickname text");
        dbSql.append(",email text");
        dbSql.append(",roomID text");
        dbSql.append(",affiliation text");
        dbSql.append(")");
        db.execSQL(dbSql.toString());
    }
}
