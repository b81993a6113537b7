/*
 * Checks and requests the runtime storage permissions that the hot update needs. hasPermissions
 * asks the Context about each permission for this process's pid and uid, and stops at the first
 * one not granted. checkPermissions calls it one permission at a time to collect only the missing
 * ones, then asks the Activity for just those; the answer arrives in the Activity's
 * onRequestPermissionsResult under the same requestCode.
 */
package zt.b;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /// 热更新读写外部存储，进入更新前必须拥有
    public static String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * An empty array passes: the loop never runs and true is returned.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请缺少的权限：有缺少的就发起申请并返回 true，全都有时返回 false。
     */
    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermissions(activity, new String[]{permission})) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        // Only the missing permissions are requested, so with one of the two already granted the
        // request has length 1.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return true;
    }
}
