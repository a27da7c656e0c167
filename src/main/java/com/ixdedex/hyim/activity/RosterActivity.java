/*
 * Shows the XMPP roster from XmppConnection.connection as a list of names and opens ChatActivity
 * for the tapped contact. A worker thread reads the roster entries, rewrites each into a parallel
 * account list and display-name list, and builds the adapter on the UI thread only when at least
 * one entry exists. The two lists share indexes, so position n in the ListView maps to the same
 * entry in both.
 */
package com.ixdedex.hyim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdedex.R;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.utils.ThreadUtils;
import com.ixdedex.hyim.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

public class RosterActivity extends AppCompatActivity{

    private Roster mRoster;     //好友列表

    /**
     * Filled on the worker thread in init; index i here and in mRosterAccounts always describe the
     * same roster entry, because both are appended together.
     */
    private List<String> mRosterUserNames = new ArrayList<>();
    private List<String> mRosterAccounts = new ArrayList<>();

    ListView mListView;
    private RosterAdapter mAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts);
        mListView = (ListView) findViewById(R.id.listView);
        init();
        initData();
        initListener();
    }

    private void init(){
        ThreadUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                /******获取好友列表********/
                mRoster = XmppConnection.connection.getRoster();
                Collection<RosterEntry> entries = mRoster.getEntries();
                Log.e("联系人列表",""+entries);
                for(RosterEntry entry:entries){
                    String account = entry.getUser();
                    // Keeps the part before the first "@" and appends Constants.SERVER_NAME, e.g.
                    // "bob@host/res" becomes "bob@" plus the server name; a user string without
                    // "@" makes substring throw.
                    account = account.substring(0, account.indexOf("@")) + "@" + Constants.SERVER_NAME;
                    String nickname = entry.getName();
                    // A missing or empty roster name falls back to the account's local part, e.g.
                    // "bob".
                    if(nickname == null || "".equals(nickname)) {
                        nickname = account.substring(0, account.indexOf("@"));
                    }
                    mRosterUserNames.add(nickname);
                    mRosterAccounts.add(account);
                }
                // With an empty roster no adapter is set, so the list stays empty and no item
                // clicks occur.
                if(mRosterUserNames.size()!=0){
                    ThreadUtils.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter = new RosterAdapter();
                            mListView.setAdapter(mAdapter);
                        }
                    });
                }
            }
        });
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入聊天界面
                Intent intent = new Intent(RosterActivity.this,ChatActivity.class);
                // position indexes both lists directly, which holds because the adapter shows
                // mRosterUserNames in order.
                intent.putExtra(ChatActivity.CLICKACCOUNT,mRosterAccounts.get(position));
                intent.putExtra(ChatActivity.CLICKNICKNAME,mRosterUserNames.get(position));
                startActivity(intent);
            }
        });
    }

    private void initData() {
    }

    /**
     * Reads mRosterUserNames directly; getItemId is the position, and getView inflates a new
     * item_contact row on each call, showing only the display name.
     */
    class RosterAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mRosterUserNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mRosterUserNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = View.inflate(RosterActivity.this,R.layout.item_contact,null);
            TextView account = (TextView) view.findViewById(R.id.account);
            account.setText(mRosterUserNames.get(position));
            return view;
        }
    }
}
