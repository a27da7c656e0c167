package com.ixdedex.hyim.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * 可以在任意线程中弹出 toast
     */
    public static void showToastSafe(final Context context, final String text) {
        ThreadUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
