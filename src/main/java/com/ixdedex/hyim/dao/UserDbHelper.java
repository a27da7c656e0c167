/*
 * Keeps each user's vcard as text in the users table, keyed by barejid. Single saves look the user
 * up first, then update or insert. Batch saves insert each user in turn, and clearDB empties the
 * table. The shared instance and its database handle come from onCreate during construction, as in
 * the other table helpers.
 */
package com.ixdedex.hyim.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdedex.hyim.xmpp.User;

import java.util.ArrayList;
import java.util.List;

public class UserDbHelper extends AbstractDbHelper {
    private final static String TABLE_NAME = "users";
    private SQLiteDatabase db;
    private static UserDbHelper instance;

    public static UserDbHelper getInstance() {
        if (instance == null) {
            instance = new UserDbHelper();
        }
        return instance;
    }

    /**
     * Returns the stored user, or null when the barejid is absent or the query throws.
     */
    public User getUser(String barejid) {
        User result = null;
        Cursor cursor = null;
        try {
            String sql = "select barejid,vcard from users where barejid=? ";
            cursor = db.rawQuery(sql, new String[]{barejid});
            while (cursor.moveToNext()) {
                result = new User(
                        cursor.getString(0),
                        cursor.getString(1)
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
     * The lookup decides between update and insert, so saving the same barejid twice updates the
     * row rather than breaking the primary key.
     */
    public void saveOrUdate(User u) {
        User dbu = getUser(u.barejid);
        if (dbu != null) {
            updateUser(u);
        } else {
            addUser(u);
        }
    }

    public int updateUser(User u) {
        ContentValues cv = new ContentValues();
        // A null vcard is stored as null, as addUsers does.
        cv.put("vcard", u.vcard == null ? null : "" + u.vcard);
        return db.update(TABLE_NAME, cv, "barejid=?", new String[]{u.barejid});
    }

    public long addUser(User u) {
        ContentValues cv = new ContentValues();
        cv.put("barejid", u.barejid);
        // With a null vcard the column is left out, so the row stores null.
        if (u.vcard != null) cv.put("vcard", "" + u.vcard);
        return db.insert(TABLE_NAME, null, cv);
    }

    public List<User> getUsers() {
        Cursor cursor = null;
        List<User> uList = new ArrayList<>();
        try {
            String sql = "select barejid,vcard from users";
            cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                User u = new User(
                        cursor.getString(0),
                        cursor.getString(1)
                );
                uList.add(u);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uList;
    }

    public void addUsers(List<User> uList) {
        if (uList == null) {
            return;
        }
        if (!uList.isEmpty()) {
            // Plain inserts: a barejid already stored breaks the primary key, and execSQL then
            // throws, leaving the earlier rows of the batch written.
            String sql = "insert into users(barejid,vcard) values (?,?)";
            for (User u : uList) {
                // Concatenating with "" stores the vcard's toString text.
                db.execSQL(sql, new Object[]{u.barejid, u.vcard == null ? null : "" + u.vcard});
            }
        }
        closeDb();
    }

    public void clearDB() {
        // The always-true condition deletes every row.
        db.delete(TABLE_NAME, "1=1", new String[]{});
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
        // barejid is the NOT NULL primary key, so each user has at most one row.
        dbSql.append("barejid text NOT NULL");
        dbSql.append(",vcard text");
        dbSql.append(",PRIMARY KEY(barejid)");
        dbSql.append(" )");
        db.execSQL(dbSql.toString());
    }
}
