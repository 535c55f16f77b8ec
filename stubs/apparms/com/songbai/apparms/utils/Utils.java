// Stand-in for the com.songbai.apparms app toolkit, which no registry serves: holds the
// application context, set once by the Application.
package com.songbai.apparms.utils;

import android.content.Context;

public final class Utils {

    public static Context context;

    private Utils() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
