/*
 * Exposes the system-message table of SystemMsgOpenHelper through content URIs under an authority
 * equal to this class's canonical name. Each call first matches the URI. insert, update and delete
 * act only on the systemmsg path, and when they change rows they notify observers of
 * URI_SYSTEM_MSG. query also serves the session path with a fixed SQL statement filtered by
 * message type. URIs that match neither path change nothing and return a default value.
 */
package com.ixdedex.hyim.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixdedex.hyim.dbhelper.SystemMsgOpenHelper;

public class SystemMsgProvider extends ContentProvider {
    /**
     * Both URIs and the matcher are built from this name, so renaming or moving the class changes
     * every URI.
     */
    public static final String AUTHORITIES = SystemMsgProvider.class.getCanonicalName();
    public static Uri URI_SYSTEM_MSG = Uri.parse("content://" + AUTHORITIES + "/systemmsg");
    public static Uri URI_SESSION = Uri.parse("content://" + AUTHORITIES + "/session");
    public static final int SYSTEMMSG = 1;
    public static final int SESSION = 2;
    /**
     * Shared by all instances; any other path matches as NO_MATCH (-1), which no case in the
     * switches below handles.
     */
    static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        mUriMatcher.addURI(AUTHORITIES, "/systemmsg", SYSTEMMSG);
        mUriMatcher.addURI(AUTHORITIES, "/session", SESSION);
    }

    private SystemMsgOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SystemMsgOpenHelper(getContext());
        // Always true here because the helper was just constructed; no database file is opened
        // until the first get…Database call.
        return mHelper != null;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = mUriMatcher.match(uri);
        switch (code) {
            case SYSTEMMSG:
                SQLiteDatabase db = mHelper.getWritableDatabase();
                // db.insert returns -1 on failure, in which case the caller gets its own URI back
                // unchanged.
                long id = db.insert(SystemMsgOpenHelper.T_SYSTEMMSG, "", values);
                if (id != -1) {
                    System.out.println("---------SystemMsgProvider-----insertSuccess--------------");
                    uri = ContentUris.withAppendedId(uri, id);
                    // Observers are notified on the base list URI, not on the URI of the new row.
                    getContext().getContentResolver().notifyChange(URI_SYSTEM_MSG, null);
                }
                break;
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int code = mUriMatcher.match(uri);
        switch (code) {
            case SYSTEMMSG:
                SQLiteDatabase db = mHelper.getWritableDatabase();
                // A null selection deletes every row, and the number of removed rows is returned.
                count = db.delete(SystemMsgOpenHelper.T_SYSTEMMSG, selection, selectionArgs);
                // No notification is sent when no row matched.
                if (count > 0) {
                    System.out.println("---------SystemMsgProvider-----deleteSuccess--------------");
                    getContext().getContentResolver().notifyChange(URI_SYSTEM_MSG, null);
                }
                break;
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        int code = mUriMatcher.match(uri);
        switch (code) {
            case SYSTEMMSG:
                SQLiteDatabase db = mHelper.getWritableDatabase();
                // Returns 0 both for URIs that do not match and when no row meets the selection.
                count = db.update(SystemMsgOpenHelper.T_SYSTEMMSG, values, selection,
                        selectionArgs);
                if (count > 0) {
                    System.out.println("---------SystemMsgProvider-----updateSuccess--------------");
                    getContext().getContentResolver().notifyChange(URI_SYSTEM_MSG, null);
                }
                break;
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Stays null for unmatched URIs, so callers must check it before use.
        Cursor cursor = null;
        int code = mUriMatcher.match(uri);
        switch (code) {
            case SYSTEMMSG:
                SQLiteDatabase db = mHelper.getReadableDatabase();
                cursor = db.query(SystemMsgOpenHelper.T_SYSTEMMSG, projection, selection,
                        selectionArgs, null, null, sortOrder);
                System.out.println("---------SystemMsgProvider-----querySuccess--------------");
                break;
            case SESSION:
                // The session query ignores projection, selection and sortOrder; selectionArgs
                // should hold one value, the msgtype bound to the ?.
                SQLiteDatabase db2 = mHelper.getReadableDatabase();

                // The inner query keeps the rows of one type sorted by msgtime ascending as text,
                // and the outer query selects all of its columns.
                String sql = "SELECT * FROM " +
                        "(SELECT * FROM " +
                        SystemMsgOpenHelper.T_SYSTEMMSG +
                        " WHERE msgtype = ? " +
                        " ORDER BY msgtime ASC)";

                cursor = db2.rawQuery(sql, selectionArgs);
                break;
        }

        return cursor;
    }

}
