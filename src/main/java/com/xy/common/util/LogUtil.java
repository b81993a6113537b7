/*
 * Sends debug messages to Log.d under one tag, but only while the static isLogDebug flag is true;
 * it is off by default.
 */
package com.xy.common.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "XYSdk";
    public static boolean isLogDebug = false;

    public static void d(String msg) {
        if (isLogDebug) Log.d(TAG,msg);
    }
}
