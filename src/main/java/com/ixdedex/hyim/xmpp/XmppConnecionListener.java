package com.ixdedex.hyim.xmpp;

import android.util.Log;

import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.utils.ToastUtils;

import org.jivesoftware.smack.ConnectionListener;

public class XmppConnecionListener implements ConnectionListener {

	@Override
	public void connectionClosed() {
		Log.e("smack xmpp", "close");
		// On a normal close, the shared connection is reset and no re-login is attempted.
		XmppConnection.getInstance().setNull();
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.e("smack xmpp", "连接错误" + e.getMessage());
		// A conflict means the account signed in elsewhere; the user is asked to log in again. Any
		// other error shows its message (or the exception, when it has none) and logs in again
		// automatically.
		String message = e.getMessage() == null ? e.toString() : e.getMessage();
		if (message.contains("conflict")) {
			ToastUtils.showToastSafe(MyApplication.appContext, "账号在其他地方登录，请重新登录");
		} else {
			ToastUtils.showToastSafe(MyApplication.appContext, message);
			XmppConnection.autoLogin();
		}

	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.e("smack xmpp", "reconing:" + seconds);

	}

	@Override
	public void reconnectionSuccessful() {
		Log.e("smack xmpp", "suc");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.e("smack xmpp", "re fail");
	}

}
