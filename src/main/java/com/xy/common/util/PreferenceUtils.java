/*
 * Wraps one private preferences file for the SDK, holding the uid, a cached device id and the time
 * of the last SDK config fetch in milliseconds.
 */
package com.xy.common.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class PreferenceUtils {
    private static final String NAME = "xy_sdk";
    private static final String KEY_UID = "uid";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_SDK_CONFIG_TIME = "sdk_config_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getUid(Context context) {
        return prefs(context).getString(KEY_UID, "");
    }

    public static void saveUid(Context context, String uid) {
        prefs(context).edit().putString(KEY_UID, uid).apply();
    }

    /**
     * Read once and kept: the IMEI when READ_PHONE_STATE is granted, else ANDROID_ID.
     */
    public static String getIMEI(Context context) {
        String imei = prefs(context).getString(KEY_IMEI, "");
        // A cached non-empty value wins, so the first id found stays fixed even if the permission
        // is granted later.
        if (!imei.isEmpty()) {
            return imei;
        }
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            } catch (Exception e) {
                imei = null;
            }
        }
        if (imei == null || imei.isEmpty()) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Null is not cached, so a later call tries again; an empty ANDROID_ID is stored as "",
        // which the next call also treats as absent.
        if (imei == null) {
            return "";
        }
        prefs(context).edit().putString(KEY_IMEI, imei).apply();
        return imei;
    }

    public static long getLastTimeOfSDKConfig(Context context) {
        // 0 means no config fetch has been recorded.
        return prefs(context).getLong(KEY_SDK_CONFIG_TIME, 0);
    }

    public static void saveLastTimeOfSDKConfig(Context context, long time) {
        prefs(context).edit().putLong(KEY_SDK_CONFIG_TIME, time).apply();
    }
}
