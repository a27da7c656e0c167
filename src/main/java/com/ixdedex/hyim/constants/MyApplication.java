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
        init(this);
    }

    /**
     * Sets the context and the table helpers up; the app's start and the React Native host's both
     * call it.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        AbstractDbHelper.installHelper(appContext);
    }
}
