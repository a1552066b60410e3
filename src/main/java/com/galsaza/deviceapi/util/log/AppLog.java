/*
 * Forwards info, debug and error messages unchanged to android.util.Log with the caller's tag.
 */
package com.galsaza.deviceapi.util.log;

import android.util.Log;

public class AppLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
