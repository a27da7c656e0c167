/*
 * Home screen of the chat client: three buttons open the roster, session and group screens, and
 * two buttons log in to and out of the shared XMPP connection. Login clears the credentials held
 * in Constants and closes the connection, then logs in on a worker thread with the user name and
 * password saved in preferences. On success it republishes the credentials and full account to
 * Constants, sends a custom IQ, and caches the user's own vCard nickname and avatar in the
 * contacts provider. Logout and onDestroy both clear the credentials and close the connection.
 */
package com.ixdedex.hyim.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ixdedex.R;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.utils.PrefUtils;
import com.ixdedex.hyim.utils.ThreadUtils;
import com.ixdedex.hyim.utils.ToastUtils;
import com.ixdedex.hyim.xmpp.MyIQ;
import com.ixdedex.hyim.xmpp.XmppConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.VCard;

public class MainActivity extends AppCompatActivity {
    private Button btn_roster;
    private Button btn_chat;
    private Button btn_login;
    private Button btn_exit_login;
    private Button btn_group;
    /**
     * Written on the UI thread in onClick_btn_login and read by the worker runnable it starts, so
     * they must be assigned before runInThread is called.
     */
    private String userName;
    private String passWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        initView();
        initData();
    }

    private void init() {

    }

    private void initView() {
        btn_roster = (Button) findViewById(R.id.btn_roster);
        btn_chat = (Button) findViewById(R.id.btn_chat);
        btn_group = (Button) findViewById(R.id.btn_group);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_exit_login = (Button) findViewById(R.id.btn_exit_login);
        btn_roster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick_btn_roster();
            }
        });
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick_btn_chat();
            }
        });
        btn_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick_btn_group();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick_btn_login();
            }
        });
        btn_exit_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick_btn_exit_login();
            }
        });
    }

    private void initData() {

    }

    private void onClick_btn_login() {
        // Cleared before the new attempt, so if login fails Constants holds no credentials from
        // the previous session; they are set again only in the success branch.
        Constants.USER_NAME = "";
        Constants.PWD = "";
        // Any current connection is closed first; getConnection is only called later, on the
        // worker thread.
        XmppConnection.getInstance().closeConnection();
        // There is no input field here: the credentials are the ones saved by an earlier
        // successful login, or empty strings if none were saved.
        userName = PrefUtils.getString(getApplicationContext(), "userName", "");
        passWord = PrefUtils.getString(getApplicationContext(), "passWord", "");
        // Login, the IQ send and the vCard load all block on the network, so they run off the UI
        // thread; the toast goes through showToastSafe.
        ThreadUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                XMPPConnection conn = XmppConnection.getInstance().getConnection();
                Boolean isSuccess = XmppConnection.getInstance().login(userName, passWord);
                if (isSuccess) {
                    ToastUtils.showToastSafe(MainActivity.this, "登录成功");
                    Constants.USER_NAME = userName;
                    Constants.PWD = passWord;
                    // The full account is the bare name joined to the server name; for example,
                    // "u1" and "host" give "u1@host". The contact lookups in saveUserInfo match
                    // against this value.
                    String account = userName + "@" + Constants.SERVER_NAME;
                    Constants.ACCOUNT = account;
                    PrefUtils.setString(getApplicationContext(), "userName", userName);
                    PrefUtils.setString(getApplicationContext(), "passWord", passWord);
                    //  发送自定义iq包
                    MyIQ packet = new MyIQ();
                    // A GET IQ whose sender and recipient are both the user's own account.
                    packet.setType(IQ.Type.GET);
                    packet.setFrom(account);
                    packet.setTo(account);
                    conn.sendPacket(packet);
                    Log.e("发送IQ", packet.toXML());

                    //  保存用户信息在数据库中
                    saveUserInfo();
                }
            }
        });
    }

    /**
     * Clears the same shared state as the start of login and as onDestroy, without touching the
     * saved preferences, so the next login reuses them.
     */
    private void onClick_btn_exit_login() {
        Constants.USER_NAME = "";
        Constants.PWD = "";
        XmppConnection.getInstance().closeConnection();
    }

    private void onClick_btn_roster() {
        startActivity(new Intent(this, RosterActivity.class));
    }

    private void onClick_btn_chat() {
        startActivity(new Intent(this, SessionActivity.class));
    }

    private void onClick_btn_group() {
        startActivity(new Intent(this, GroupActivity.class));
    }

    /**
     * Leaving this screen ends the session: the connection is closed before the activity is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        Constants.USER_NAME = "";
        Constants.PWD = "";
        XmppConnection.getInstance().closeConnection();
        super.onDestroy();
    }


    /**
     * 保存用户信息在数据库中
     */
    private void saveUserInfo() {
        // Looks up the user's own account in the contacts provider; a row is inserted only when
        // none exists, so repeated logins never add a duplicate.
        Cursor c = MyApplication.appContext.getContentResolver().query(ContactsProvider.URI_CONTACT, null, "account=?",
                new String[]{Constants.ACCOUNT}, null);
        if (c.getCount() < 1) {
            //  尝试获取VCard信息
            try {
                XMPPConnection conn = XmppConnection.getInstance().getConnection();
                VCard vCard = new VCard();
                // With no user argument, Smack loads the vCard of the user logged in on this
                // connection.
                vCard.load(conn);
                // Both fields are read by custom names; a missing field yields null, which is
                // stored as is and logs as "null".
                String userNickName = vCard.getField("displayName");
                String userHeadViewUrl = vCard.getField("avatarUrl");
                Log.e("vcard昵称displayName", "" + vCard.getField("displayName"));
                Log.e("vcard头像avatarUrl ", "" + vCard.getField("avatarUrl"));

                //  将获取到的数据存储进数据库
                ContentValues values = new ContentValues();
                values.put("account", Constants.ACCOUNT);
                values.put("nickname", userNickName);
                values.put("avatar", userHeadViewUrl);
                MyApplication.appContext.getContentResolver().insert(ContactsProvider.URI_CONTACT, values);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("操作vcard异常 ", "操作vcard异常" + e);
            }
        }
        // Reached on both branches, so the lookup cursor is closed whether or not a row was
        // inserted.
        c.close();

    }

}
