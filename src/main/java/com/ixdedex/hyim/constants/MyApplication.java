package com.ixdedex.hyim.constants;

import android.app.Application;
import android.content.Context;

import com.ixdedex.hyim.dao.AbstractDbHelper;

public class MyApplication extends Application {
    /**
     * Static Context holder, set on every start of the app.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AbstractDbHelper.installHelper(this);
    }
}
