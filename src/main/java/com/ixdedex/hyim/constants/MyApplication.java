package com.ixdedex.hyim.constants;

import android.content.Context;

public class MyApplication {
    /**
     * Static Context holder. It stays null until something assigns it.
     */
    public static Context appContext;
}
