// Stand-in for the Baidu map SDK initializer: keeps the application context the other map
// stand-ins load icons from.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    /** For the stand-in classes of the other map packages. */
    public static Context getContext() {
        return context;
    }
}
