package com.ixdedex.hyim.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A provider over one table, in the pattern of SystemMsgProvider: insert, update and delete notify
 * the observers of its URI.
 */
public abstract class TableProvider extends ContentProvider {
    private static final int TABLE = 1;
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Uri mUri;
    private final String mTable;
    private SQLiteOpenHelper mHelper;

    protected TableProvider(Uri uri, String table) {
        mUri = uri;
        mTable = table;
        mUriMatcher.addURI(uri.getAuthority(), uri.getPath(), TABLE);
    }

    protected abstract SQLiteOpenHelper createHelper(Context context);

    @Override
    public boolean onCreate() {
        mHelper = createHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mUriMatcher.match(uri) == TABLE) {
            long id = mHelper.getWritableDatabase().insert(mTable, "", values);
            if (id != -1) {
                uri = ContentUris.withAppendedId(uri, id);
                getContext().getContentResolver().notifyChange(mUri, null);
            }
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        if (mUriMatcher.match(uri) == TABLE) {
            count = mHelper.getWritableDatabase().delete(mTable, selection, selectionArgs);
            if (count > 0) {
                getContext().getContentResolver().notifyChange(mUri, null);
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        if (mUriMatcher.match(uri) == TABLE) {
            count = mHelper.getWritableDatabase().update(mTable, values, selection, selectionArgs);
            if (count > 0) {
                getContext().getContentResolver().notifyChange(mUri, null);
            }
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        if (mUriMatcher.match(uri) == TABLE) {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            cursor = db.query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return cursor;
    }
}
