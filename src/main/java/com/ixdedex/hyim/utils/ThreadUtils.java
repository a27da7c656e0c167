package com.ixdedex.hyim.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /**
     * 子线程执行
     */
    public static void runInThread(Runnable task) {
        new Thread(task).start();
    }

    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 主线程执行
     */
    public static void runInUIThread(Runnable task) {
        mHandler.post(task);
    }
}
