package com.ixdedex.hyim.utils;

import android.os.Environment;

public class Util {
    private static Util instance;

    public static Util getInstance() {
        if (instance == null) {
            instance = new Util();
        }
        return instance;
    }

    /**
     * 外部存储的根目录
     */
    public String getExtPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
