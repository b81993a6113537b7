/*
 * Reads manifest meta-data and the current connection type; the meta-data getters throw
 * NameNotFoundException only from the package lookup.
 */
package com.xy.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.xy.common.data.XYConfig;

public class MetaUtils {

    /// 清单 meta-data 按文本返回，没有时返回 ""
    public static String getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (meta == null || meta.get(key) == null) {
            return "";
        }
        // String.valueOf turns values that aren't text into text, e.g. an integer 100 gives "100".
        return String.valueOf(meta.get(key));
    }

    public static String getSource(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, XYConfig.STRING_AID);
    }

    public static String getAppID(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, XYConfig.STRING_APPKEY);
    }

    /// 联网方式：wifi，5G，4G，3G，2G；没有网络时为 ""
    public static String GetNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Wi-Fi is checked first; any other connected network is classed by its subtype alone.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // NR gives 5G, LTE gives 4G, and the five older types listed give 2G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            // Any subtype not listed, including an unknown one, reports "3G".
            default:
                return "3G";
        }
    }
}
