/*
 * Lists the "msg_activity" system messages from SystemMsgProvider, newest first. Each row shows
 * the sender's nickname and avatar looked up by account in the contacts provider, a formatted time
 * and the title. The query runs on a worker thread and the adapter is built on the UI thread.
 * Tapping a title sends the message id to React Native through HyIMModule and closes the screen.
 * On every pause the unread count for this type in NewSysMsgProvider is reset to zero.
 */
package com.ixdedex.hyim.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixdedex.R;
import com.ixdedex.hyim.HyIMModule;
import com.ixdedex.hyim.constants.Constants;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.provider.NewSysMsgProvider;
import com.ixdedex.hyim.provider.SystemMsgProvider;
import com.ixdedex.hyim.utils.DateUtil;
import com.ixdedex.hyim.utils.ThreadUtils;
import com.ixdedex.hyim.utils.ToastUtils;

public class MsgActivyActivity extends AppCompatActivity {

    private ListView mListView;
    /**
     * Stays null until the first query returns rows. Its being set switches setOrNotifyAdapter to
     * the requery branch, and it owns the cursor that onDestroy closes.
     */
    private CursorAdapter mAdapter;
    private Button btn_back;
    private LinearLayout ll_btn_back;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_activy);
        init();
        initView();
        initData();
    }

    private void init() {
        //  图片加载初始化设置
        mImageLoader = ImageLoader.getInstance();
        // Configures the shared image-loader singleton with default settings built from this
        // activity.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(MsgActivyActivity.this));
        // One drawable is shown while loading, for an empty URI and on failure. An unknown contact
        // gives an avatar URL of "", so it shows this placeholder.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.moren)
                .showImageForEmptyUri(R.drawable.moren)
                .showImageOnFail(R.drawable.moren)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        btn_back = (Button) findViewById(R.id.btn_back);
        ll_btn_back = (LinearLayout) findViewById(R.id.ll_btn_back);
        // Back is handled by the surrounding layout, not by btn_back, which gets no listener here.
        ll_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        setOrNotifyAdapter();
    }

    /**
     * 设置或者刷新adapter
     */
    private void setOrNotifyAdapter() {
        // Refresh path: reruns the adapter's existing query in place. onCreate reaches this method
        // only once, while mAdapter is still null.
        if (mAdapter != null) {
            Cursor cursor = mAdapter.getCursor();
            cursor.requery();
        } else {
            ThreadUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    // Only rows whose msgtype is "msg_activity", sorted by msgtime descending so
                    // the newest come first.
                    final Cursor c = getContentResolver().query(SystemMsgProvider.URI_SYSTEM_MSG, null, "msgtype=? ",
                            new String[]{"msg_activity"}, "msgtime DESC");
                    // With no rows, a toast is shown and the cursor is closed here; mAdapter stays
                    // null and the list stays empty.
                    if (c.getCount() < 1) {
                        ToastUtils.showToastSafe(MyApplication.appContext, "暂无消息");
                        c.close();
                    } else {
                        // The query result is handed to the UI thread because the adapter and
                        // ListView must be built there.
                        ThreadUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cursor becomes the adapter's cursor and stays open until
                                // onDestroy closes it.
                                mAdapter = new CursorAdapter(MsgActivyActivity.this, c) {
                                    @Override
                                    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                                        return View.inflate(context, R.layout.msg_activty_item, null);
                                    }

                                    @Override
                                    public void bindView(View view, Context context, Cursor cursor) {
                                        ImageView headImg = (ImageView) view.findViewById(R.id.headImg);
                                        TextView nickView = (TextView) view.findViewById(R.id.nickView);
                                        TextView dateView = (TextView) view.findViewById(R.id.dateView);
                                        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

                                        // c is the same object as the adapter's cursor, which
                                        // CursorAdapter moves to the row being bound before
                                        // calling bindView, so these reads return that row.
                                        final String time = c.getString(c.getColumnIndex("msgtime"));
                                        final String aboutUser = c.getString(c.getColumnIndex("aboutuser"));
                                        final String title = c.getString(c.getColumnIndex("msgtitle"));
                                        final String msgId = c.getString(c.getColumnIndex("msgid"));

                                        dateView.setText(DateUtil.getRecentTimeMM_dd(time));
                                        tv_title.setText(title);
                                        // The listener captures this row's msgId, so each title
                                        // reports its own message.
                                        tv_title.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //  把选中的条目信息直接返回给ReactNative,返回之前的activity
                                                HyIMModule hyIMModule = new HyIMModule(HyIMModule.mReactContext);
                                                //  type 为 msg_activity
                                                hyIMModule.pushMessgeToJs("msg_activity", msgId);
                                                // Closing the screen also triggers onPause, which
                                                // resets the unread count.
                                                MsgActivyActivity.this.finish();
                                            }
                                        });
                                        //  根据account获取昵称
                                        nickView.setText(getNickNameByAccount(aboutUser + "@" + Constants.SERVER_NAME));
                                        mImageLoader.displayImage(getHeadviewByAccount(aboutUser + "@" + Constants.SERVER_NAME), headImg, options);
                                    }
                                };
                                mListView.setAdapter(mAdapter);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 通过account获取对应的nickname
     *
     * @param account
     */
    public String getNickNameByAccount(String account) {
        String nickName = "";
        Cursor c = getContentResolver().query(ContactsProvider.URI_CONTACT, null, "account=?",
                new String[]{account}, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            nickName = c.getString(c.getColumnIndex("nickname"));
        }
        c.close();
        return nickName;
    }

    /**
     * 通过account获取对应的头像
     *
     * @param account
     */
    public String getHeadviewByAccount(String account) {
        String headViewUrl = "";
        Cursor c = getContentResolver().query(ContactsProvider.URI_CONTACT, null, "account=?", new String[]{account}, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            headViewUrl = c.getString(c.getColumnIndex("avatar"));
        }
        c.close();
        return headViewUrl;
    }

    @Override
    protected void onPause() {
        //  重置 新消息的 msgnum 为0
        ContentValues values = new ContentValues();
        // msg_type is rewritten with the value already required by the where clause, so only
        // msgnum actually changes.
        values.put("msg_type", "msg_activity");//消息类型为：活动消息
        values.put("msgnum", 0);
        // This only updates existing rows; if there is no "msg_activity" row, nothing is changed
        // and nothing is inserted.
        MyApplication.appContext.getContentResolver().update(NewSysMsgProvider.URI_NEWSYSMSG, values, "msg_type=?",
                new String[]{"msg_activity"});
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed only when an adapter exists; for an empty list it was already
        // closed after the query.
        if (mAdapter != null) {
            mAdapter.getCursor().close();
        }
        super.onDestroy();
    }
}
