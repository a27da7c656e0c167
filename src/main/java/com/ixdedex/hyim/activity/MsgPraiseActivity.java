/*
 * Lists stored praise messages newest first and, when a row's title is tapped, passes type
 * msg_praise and that row's msgid to HyIMModule before closing. onCreate sets up the image loader
 * and views, then queries SystemMsgProvider on a worker thread and builds a CursorAdapter on the
 * UI thread only when rows exist. Each row's nickname and avatar are looked up in ContactsProvider
 * from aboutuser joined to "@" and Constants.SERVER_NAME. Pausing resets the praise unread count
 * in NewSysMsgProvider, and onDestroy closes the cursor the adapter holds.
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

public class MsgPraiseActivity extends AppCompatActivity {

    /**
     * Stays null when the query finds no rows; otherwise it holds the message cursor until
     * onDestroy.
     */
    private CursorAdapter mAdapter;
    private ListView mListView;
    private Button btn_back;
    private LinearLayout ll_btn_back;

    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_praise);
        init();
        initView();
        initData();
    }


    private void init(){
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // All three placeholders are the moren drawable, so a row whose aboutuser has no contact,
        // and thus an avatar URI of "", shows moren.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.moren)
                .showImageForEmptyUri(R.drawable.moren).showImageOnFail(R.drawable.moren).cacheInMemory(true)
                .cacheOnDisc(true).build();

    }



    private void initView() {

        mListView = (ListView) findViewById(R.id.listView);
        btn_back = (Button) findViewById(R.id.btn_back);
        ll_btn_back = (LinearLayout) findViewById(R.id.ll_btn_back);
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

    private void setOrNotifyAdapter() {
        // A call with an adapter already present requeries the existing cursor rather than
        // building a new adapter.
        if(mAdapter!=null){
            Cursor cursor = mAdapter.getCursor();
            cursor.requery();
        }else{
            ThreadUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    // Only msgtype msg_praise rows, newest msgtime first; this cursor is left open
                    // for the adapter when rows exist.
                    final Cursor c =getContentResolver().query(SystemMsgProvider.URI_SYSTEM_MSG,null, "msgtype=? ",new String[]{"msg_praise"}, "msgtime DESC");
                    // Empty result: close the cursor, toast via the application context and leave
                    // mAdapter null so onDestroy has nothing to close.
                    if(c.getCount()<1){
                        ToastUtils.showToastSafe(MyApplication.appContext,"暂无消息");
                        c.close();
                    }else{
                        ThreadUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter and the setAdapter call run in the runnable given to
                                // ThreadUtils.runInUIThread, after the query has finished on the
                                // worker thread.
                                mAdapter = new CursorAdapter(MsgPraiseActivity.this,c) {
                                    @Override
                                    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                                        return View.inflate(context,R.layout.msg_praise_item,null);
                                    }

                                    @Override
                                    public void bindView(View view, Context context, Cursor cursor) {
                                        ImageView headImg = (ImageView) view.findViewById(R.id.headImg);
                                        TextView nickView = (TextView) view.findViewById(R.id.nickView);
                                        TextView dateView = (TextView) view.findViewById(R.id.dateView);
                                        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                                         // Reading c works because it is the adapter's own cursor,
                                         // which CursorAdapter positions on the bound row before
                                         // calling bindView.
                                         final String time = c.getString(c.getColumnIndex("msgtime"));
                                         final String aboutUser = c.getString(c.getColumnIndex("aboutuser"));
                                         final String title = c.getString(c.getColumnIndex("msgtitle"));
                                         final  String msgId = c.getString(c.getColumnIndex("msgid"));
                                        dateView.setText(DateUtil.getRecentTimeMM_dd(time));
                                        tv_title.setText(title);
                                        // Each listener captures its row's msgId, so tapping a
                                        // title sends that row's id, then finish leads into
                                        // onPause.
                                        tv_title.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                HyIMModule hyIMModule = new HyIMModule(HyIMModule.mReactContext);
                                                hyIMModule.pushMessgeToJs("msg_praise",msgId);
                                                finish();
                                            }
                                        });
                                        // For aboutuser "bob" the lookup key is "bob@" plus
                                        // Constants.SERVER_NAME, which must match the contacts
                                        // account column exactly.
                                        nickView.setText(getNickNameByAccount(aboutUser + "@" + Constants.SERVER_NAME));
                                        mImageLoader.displayImage(getHeadviewByAccount(aboutUser + "@" + Constants.SERVER_NAME), headImg,
                                                options);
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
     * First matching contact's nickname, or "" if no contact has this account; the cursor is
     * always closed before return.
     */
    public String getNickNameByAccount(String account) {
        String nickName = "";
        Cursor c = getContentResolver().query(ContactsProvider.URI_CONTACT, null, "account=?", new String[]{account}, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            nickName = c.getString(c.getColumnIndex("nickname"));
        }
        c.close();
        return nickName;
    }

    /**
     * Returns the first matching contact's avatar value, or "" when none matches, for use as the
     * image URI.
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


    /**
     * Every pause, including leaving through a title tap, sets msgnum to 0 on the msg_praise row
     * only.
     */
    @Override
    protected void onPause() {
        // 清零该类消息的未读数
        ContentValues values = new ContentValues();
        values.put("msg_type", "msg_praise");
        values.put("msgnum", 0);
        MyApplication.appContext.getContentResolver().update(NewSysMsgProvider.URI_NEWSYSMSG, values, "msg_type=?", new String[]{"msg_praise"});
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor handed over in setOrNotifyAdapter; the null check covers the empty
        // case, whose cursor was already closed.
        if (mAdapter != null) {
            mAdapter.getCursor().close();
        }
        super.onDestroy();
    }

}
