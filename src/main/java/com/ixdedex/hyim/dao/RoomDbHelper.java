/*
 * Keeps chat-room records in the rooms table, matched by domain together with roomID. The one
 * shared instance is made lazily; through the base constructor its onCreate both creates the table
 * and stores the database handle that all later reads and writes use. Reads build Room objects
 * from the columns in select-list order, with null as the last argument. Writes either upsert one
 * room or replace all rooms of one domain.
 */
package com.ixdedex.hyim.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdedex.hyim.xmpp.Room;

import java.util.ArrayList;
import java.util.List;

public class RoomDbHelper extends AbstractDbHelper {
    private final static String TABLE_NAME = "rooms";
    /**
     * Set only by onCreate during the base constructor; with no initializer here, that value is
     * kept once the subclass fields are set up.
     */
    private SQLiteDatabase db;
    private static RoomDbHelper instance;

    /**
     * The first call opens the database, so installHelper must already have run.
     */
    public static RoomDbHelper getInstance() {
        if (instance == null) {
            instance = new RoomDbHelper();
        }
        return instance;
    }

    /**
     * Returns the first matching row, or null when there is none or the query throws; the
     * exception is printed, not passed on.
     */
    public Room getRoom(String domain, String roomID) {
        Room result = null;
        Cursor cursor = null;
        try {
            String sql = "select domain,serviceID,serviceSubdomain,serviceDescription,roomID,roomName,naturalName,description,creationDate,subject from rooms " +
                    "where domain=? and roomID=?";
            cursor = db.rawQuery(sql, new String[]{domain, roomID});
            // The break reads at most one row, so any further rows with the same domain and roomID
            // are ignored.
            while (cursor.moveToNext()) {
                result = new Room(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9), null
                );
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Costs one lookup plus one write, and keeps a second row for the same domain and roomID from
     * being added through this path.
     */
    public void addOrUpdateRoom(Room r) {
        Room dbr = getRoom(r.domain, r.roomID);
        if (dbr != null) {
            updateRoom(r);
        } else {
            addRoom(r);
        }
    }

    /**
     * Leaves domain and roomID unchanged because they form the WHERE key. Returns how many rows
     * were changed, which is 0 when the room is not stored.
     */
    public int updateRoom(Room r) {
        ContentValues cv = new ContentValues();
        cv.put("serviceID", r.serviceID);
        cv.put("serviceSubdomain", r.serviceSubdomain);
        cv.put("serviceDescription", r.serviceDescription);
        cv.put("roomName", r.roomName);
        cv.put("naturalName", r.naturalName);
        cv.put("description", r.description);
        cv.put("creationDate", r.creationDate);
        cv.put("subject", r.subject);
        return db.update(TABLE_NAME, cv, "domain=? and roomID=? ", new String[]{r.domain, r.roomID});
    }

    /**
     * Writes every column, including the key pair. SQLiteDatabase.insert returns the new row id,
     * or -1 on failure.
     */
    public long addRoom(Room r) {
        ContentValues cv = new ContentValues();
        cv.put("domain", r.domain);
        cv.put("serviceID", r.serviceID);
        cv.put("serviceSubdomain", r.serviceSubdomain);
        cv.put("serviceDescription", r.serviceDescription);
        cv.put("roomID", r.roomID);
        cv.put("roomName", r.roomName);
        cv.put("naturalName", r.naturalName);
        cv.put("description", r.description);
        cv.put("creationDate", r.creationDate);
        cv.put("subject", r.subject);
        return db.insert(TABLE_NAME, null, cv);
    }

    public List<Room> getAllRooms() {
        Cursor cursor = null;
        try {
            // creationDate is a text column, so rows come back in the string order of the stored
            // dates.
            String sql = "select domain,serviceID,serviceSubdomain,serviceDescription,roomID,roomName,naturalName,description,creationDate,subject from rooms order by creationDate";
            cursor = db.rawQuery(sql, new String[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Room> rList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Room r = new Room(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9), null
            );
            rList.add(r);
        }
        cursor.close();
        return rList;
    }

    /**
     * A null list changes nothing. An empty list only deletes the domain's rooms. Each inserted
     * row takes its own room's domain field, not this parameter.
     */
    public void addRooms(String domain, List<Room> rList) {
        Log.e("xmppchat come rooms", "" + rList);
        if (rList == null) {
            return;
        }
        clearDB(domain);
        if (!rList.isEmpty()) {
            // The statement is run with bound arguments through execSQL, so no row ids come back.
            // The values array must follow this column order.
            String sql = "insert into rooms(domain,serviceID,serviceSubdomain,serviceDescription,roomID,roomName,naturalName,description,creationDate,subject) values (?,?,?,?,?,?,?,?,?,?)";
            for (Room r : rList) {
                db.execSQL(sql, new Object[]{r.domain, r.serviceID, r.serviceSubdomain, r.serviceDescription, r.roomID,
                        r.roomName, r.naturalName, r.description, r.creationDate, r.subject});
            }
        }
        closeDb();
    }

    public void clearDB(String domain) {
        db.delete(TABLE_NAME, "domain=?", new String[]{domain});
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
        // Only the id is unique; nothing in the schema stops two rows with the same domain and
        // roomID.
        dbSql.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
        dbSql.append(",domain text");
        dbSql.append(",serviceID text");// 服务名
        dbSql.append(",serviceSubdomain text");// 如:conference
        dbSql.append(",serviceDescription text");// :Public Chatrooms
        dbSql.append(",roomID text");// 房间id:mdroid
        dbSql.append(",roomName text");
        dbSql.append(",naturalName text");// 采访
        dbSql.append(",description text");// :JM ANDROID
        dbSql.append(",creationDate text");
        dbSql.append(",subject text");
        dbSql.append(")");
        db.execSQL(dbSql.toString());
    }
}
