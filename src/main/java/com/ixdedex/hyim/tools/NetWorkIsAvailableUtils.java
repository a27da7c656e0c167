/*
 * Checks through the system ConnectivityManager whether an active, available network exists, and
 * shows a toast before each false result.
 */
package com.ixdedex.hyim.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdedex.hyim.utils.ToastUtils;

public class NetWorkIsAvailableUtils {
    /**
     * 网络判断的类
     */
    public static boolean isNetworkAvailable(Context context) {

        // 获取手机所有连接管理对象
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netinfo = connMgr.getActiveNetworkInfo();
        // A null active network means no connection at all; both false paths show the same toast,
        // so callers need not warn again.
        if (netinfo == null) {
            ToastUtils.showToastSafe(context,"没有网络，请检查网络设置");
            return false;
        } else {
            if (netinfo.isAvailable()) {
                return true;
            } else {
                ToastUtils.showToastSafe(context,"没有网络，请检查网络设置");
                return false;
            }
        }
    }
}
