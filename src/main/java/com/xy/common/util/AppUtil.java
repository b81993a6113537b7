/*
 * Static helpers for exiting the app and reading device facts; the readers return "" or 0 instead
 * of throwing when a source can't be read.
 */
package com.xy.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AppUtil {

    /// 关闭界面并结束进程
    public static void exit(Activity activity) {
        activity.finish();
        // finish() only requests closing, and the process is killed right after, so later
        // lifecycle callbacks may not run.
        Process.killProcess(Process.myPid());
    }

    /// 总内存，单位 MB
    public static String getTotalRam(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Integer division floors to whole MB, e.g. 3,900,000,000 bytes gives "3719".
        return String.valueOf(info.totalMem / (1024 * 1024));
    }

    /// CPU 型号，取 /proc/cpuinfo 的 Hardware 或 model name 行
    public static String getCpuModel() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    // Takes the text after the first colon; a matching line with no colon is
                    // returned whole and trimmed, since indexOf gives -1.
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /// 当前 CPU 频率（kHz），读不到时为 0
    public static long getCurCPU() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))) {
            // Reads cpu0 only; an empty file makes readLine return null, and the resulting
            // NullPointerException is caught and gives 0.
            return Long.parseLong(reader.readLine().trim());
        } catch (IOException | NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
