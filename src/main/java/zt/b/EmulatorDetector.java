/*
 * Returns true when any one Build property matches a known emulator pattern.
 */
package zt.b;

import android.content.Context;
import android.os.Build;

public class EmulatorDetector {

    /// 按系统的 Build 属性判断是否模拟器
    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || Build.PRODUCT.startsWith("sdk");
    }
}
