/*
 * Reads device facts from Build constants and the default locale, whose language comes back as a
 * code such as "en".
 */
package zt.b;

import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
