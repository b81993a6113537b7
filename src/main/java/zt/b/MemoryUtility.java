/*
 * Reads system and process memory figures through ActivityManager and Runtime; each system figure
 * comes from a fresh MemoryInfo snapshot, so two calls may disagree.
 */
package zt.b;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class MemoryUtility {
    private final ActivityManager activityManager;

    public MemoryUtility(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public int getPid() {
        return Process.myPid();
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info;
    }

    public long getMemoryThreshold() {
        return memoryInfo().threshold;
    }

    public long getAvailableMemory() {
        return memoryInfo().availMem;
    }

    public boolean isLowMemory() {
        return memoryInfo().lowMemory;
    }

    /// 距离堆上限还剩多少字节
    public long getMemoryLimitResidue() {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is total minus free: with max 512 MB, total 200 MB and free 50 MB, 362 MB
        // remain, returned in bytes.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /// 进程占用的内存（PSS，KB）
    public long getProcessMemory(int pid) {
        return activityManager.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss();
    }

    /// 包名在已安装应用中时返回 1，否则返回 0
    public int checkProgress(String packageName, List<AppInfo> apps) {
        for (AppInfo app : apps) {
            // Stops at the first exact match; an empty list gives 0.
            if (app.getPackageName().equals(packageName)) {
                return 1;
            }
        }
        return 0;
    }
}
