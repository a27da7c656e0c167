package com.ixdedex.hyim;

import android.content.Intent;
import android.database.Cursor;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixdedex.hyim.activity.MsgActivyActivity;
import com.ixdedex.hyim.activity.MsgCommentActivity;
import com.ixdedex.hyim.activity.MsgOrderActivity;
import com.ixdedex.hyim.activity.MsgPraiseActivity;
import com.ixdedex.hyim.activity.MsgSystemActivity;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.provider.NewSysMsgProvider;
import com.ixdedex.hyim.utils.PrefUtils;

/**
 * The bridge to the React Native app: JS hands over the account, opens the message lists and
 * reads their unread counts; the lists hand the tapped message back to JS.
 */
public class HyIMModule extends ReactContextBaseJavaModule {
    public static ReactApplicationContext mReactContext;

    public HyIMModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        if (MyApplication.appContext == null) {
            MyApplication.init(reactContext);
        }
    }

    @Override
    public String getName() {
        return "HyIMModule";
    }

    /**
     * Emits the event named by the type, carrying the msgId, to JS.
     */
    public void pushMessgeToJs(String type, String msgId) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(type, msgId);
    }

    /**
     * 保存账号密码，供登录使用
     */
    @ReactMethod
    public void setUserInfo(String userName, String passWord) {
        PrefUtils.setString(getReactApplicationContext(), "userName", userName);
        PrefUtils.setString(getReactApplicationContext(), "passWord", passWord);
    }

    /**
     * 打开某类系统消息的列表
     */
    @ReactMethod
    public void openMsgList(String type) {
        Class<?> screen;
        switch (type) {
            case "msg_comment":
                screen = MsgCommentActivity.class;
                break;
            case "msg_activity":
                screen = MsgActivyActivity.class;
                break;
            case "msg_order":
                screen = MsgOrderActivity.class;
                break;
            case "msg_praise":
                screen = MsgPraiseActivity.class;
                break;
            default:
                screen = MsgSystemActivity.class;
        }
        Intent intent = new Intent(getReactApplicationContext(), screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    /**
     * 某类系统消息的未读数（小红点）
     */
    @ReactMethod
    public void getUnreadCount(String type, Callback callback) {
        Cursor c = getReactApplicationContext().getContentResolver().query(
                NewSysMsgProvider.URI_NEWSYSMSG, null, "msg_type=?", new String[]{type}, null);
        int num = 0;
        if (c.moveToFirst()) {
            num = Integer.parseInt(c.getString(c.getColumnIndex("msgnum")));
        }
        c.close();
        callback.invoke(num);
    }
}
