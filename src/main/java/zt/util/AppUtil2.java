/*
 * Small helpers that use the caller's Context to read a manifest meta-data value, read the
 * device's Android ID and put plain text on the clipboard.
 */
package zt.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.xy.common.util.MetaUtils;

public class AppUtil2 {

    /**
     * 读取清单里的 meta-data，按文本返回；没有这一项时返回 ""。
     */
    public static String getMetaData(Context context, String key) {
        try {
            return MetaUtils.getMetaData(context, key);
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught; any other exception from the lookup still
            // reaches the caller.
            e.printStackTrace();
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is the clip's label; the copied content is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
