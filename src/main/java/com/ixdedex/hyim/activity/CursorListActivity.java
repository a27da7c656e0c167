package com.ixdedex.hyim.activity;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.ixdedex.R;

/**
 * A list of a provider's rows that is queried again whenever one of the observed providers
 * changes; a tap hands the tapped row on.
 */
public abstract class CursorListActivity extends AppCompatActivity {
    private CursorAdapter mAdapter;
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mAdapter.changeCursor(query());
        }
    };

    protected abstract Uri[] observedUris();

    protected abstract Cursor query();

    protected abstract CursorAdapter createAdapter(Cursor cursor);

    protected abstract void onRowClick(Cursor row);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = createAdapter(query());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick((Cursor) mAdapter.getItem(position));
            }
        });
        for (Uri uri : observedUris()) {
            getContentResolver().registerContentObserver(uri, true, mObserver);
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        mAdapter.changeCursor(null);
        super.onDestroy();
    }
}
