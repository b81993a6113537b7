/*
 * Unity host activity that bridges the game and Android. Game code calls its public methods for
 * device, memory, push and file data, and results go back through sendCallback, which posts
 * UnitySendMessage to a fixed callback object under the named method. onCreate runs initPush,
 * initSystem, the subclass's initOnCreate and the emulator check, in that order. initSystem sets
 * up the telephony manager, battery receiver and memoryUtility that later getters share. Login,
 * payment and float-window handling are left to subclasses, and hot-update and unzip state come
 * from HotUpdateMgr and ConfigInfo.
 */
package zt;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zt.b.AppInfo;
import zt.b.DeviceInfo;
import zt.b.EmulatorDetector;
import zt.b.MemoryUtility;
import zt.b.PermissionUtil;
import zt.util.AppUtil2;
import zt.util.FileCopier;
import app.update.ConfigInfo;
import app.update.HotUpdateMgr;
import app.update.UpdateHandler;

public abstract class MainActivityAbstractBase extends UnityPlayerActivity {

    /**
     * Every callback below is delivered as a method name on the game object with this name.
     */
    public static String CALLBACK_GAMEOBJECT_NAME = "(AndroidSDKCallback)";
    public static String CALLBACK_INIT = "OnInitSuc";
    public static String CALLBACK_LOGIN = "OnAndroidLoginSuccess";
    public static String CALLBACK_LOGOUT = "OnLogoutAccount";
    public static String CALLBACK_PAY = "OnPaySuc";
    public static String CALLBACK_CREATEROLE = "OnSDKCreateRole";
    public static String CALLBACK_BINDPHONE = "BindPhone";
    public static String CALLBACK_CHECKVIRTUAL = "CheckIsVirtual"; // 判断是否虚拟机的回调方法名称
    public static String CALLBACK_DOWNLOADING = "DownLoading"; // 下载过程中的更新进度的回调
    public static String CALLBACK_OPENQUITWND = "QuitGame";
    public static String CALLBACK_BATTERY = "ACTION_BATTERY_CHANGED";
    public static String CALLBACK_MOVING = "OnMovingFile";
    public static String CALLBACK_MOVESUCCESS = "CopyFileComplete";
    public static String CALLBACK_TOTALSIZE = "GetFileTotalSize";

    public static String TAG_LOG = "LYZT-LOG";
    /**
     * Stays -1 until the first battery broadcast arrives, so getBattery reports -1 before then.
     */
    int intLevel = -1;
    int intScale;
    TelephonyManager tm;
    MemoryUtility memoryUtility;
    public int Pid;

    /**
     * Registered in initSystem and unregistered in onDestroy. Each battery change stores level and
     * scale and sends them as JSON, e.g. {"intLevel":80,"intScale":100}. A missing extra falls
     * back to 0 for level and 100 for scale.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                intLevel = intent.getIntExtra("level", 0);
                intScale = intent.getIntExtra("scale", 100);
                JSONObject msg = new JSONObject();
                try {
                    msg.put("intLevel", intLevel);
                    msg.put("intScale", intScale);
                    sendCallback(CALLBACK_BATTERY, msg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public abstract void login();

    public abstract void logout();

    public abstract void logoutAccount();
    public abstract void changeAccount();

    public abstract void pay(String jsonstr);

    public abstract void login(String jsonstr);

    public abstract void initOnCreate(Bundle savedInstanceState);

    /**
     * 设置全屏
     */
    public void SetFullScreen() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) { // just in case
        }
    }

    /**
     * @param funcName 回调名
     * @param message 消息内容
     */
    public void sendCallback(String funcName, String message) {
        try {
            // Null messages are sent as an empty string. A failed send is only logged and never
            // reaches the caller.
            if (message == null) {
                message = "";
            }
            UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, funcName, message);
        } catch (Exception e) {
            Log.d(TAG_LOG, "sendCallback " + funcName + " error : " + message);
        }
    }

    public void initSystem() {
        // Any exception stops the remaining steps silently. memoryUtility can then stay null,
        // which is why every memory getter checks it first.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered
            // right after registering.
            registerReceiver(mBatInfoReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));

            tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            SetFullScreen();
            memoryUtility = new MemoryUtility(this);
            Pid = memoryUtility.getPid();
        } catch (Exception e) {
        }
    }

    public void checkIsVirtual() {
        // The game receives "1" for an emulator and "0" for a real device.
        if (new EmulatorDetector().isEmulator(this)) {
            sendCallback(CALLBACK_CHECKVIRTUAL, "1");
            Log.i(TAG_LOG, "使用模拟器");

        } else {
            sendCallback(CALLBACK_CHECKVIRTUAL, "0");
            Log.i(TAG_LOG, "使用真机");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initSystem runs before initOnCreate so the subclass already sees tm, memoryUtility and
        // the battery receiver. The emulator check runs last.
        initPush();
        initSystem();
        initOnCreate(savedInstanceState);
        checkIsVirtual();
    }

    @Override
    protected void onDestroy() {
        // Releases the battery receiver that initSystem registered.
        try {
            // Unregistering throws if initSystem failed before registering, so the exception is
            // ignored.
            unregisterReceiver(mBatInfoReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /*
     * 创建推送服务
     */
    public void initPush() {
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);
    }

    public String getDefaultPackageName() {
        return ConfigInfo.DefaultPackname;
    }

    public String getDeviceId_2() {
        // tm is fetched lazily in case initSystem failed. An empty string comes back when
        // READ_PHONE_STATE is missing or the call throws. Android 8.0 and later use getImei
        // instead of getDeviceId.
        try {
            if (tm == null) {
                tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (!PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})) {
                return "";
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return tm.getImei(); //android 8.0
                } else {
                    return tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

    public String getAndroidID() {
        return AppUtil2.getAndroidId(this);
    }

    public int getVoiceVersion() {
        return ConfigInfo.VoiceVersion;
    }

    public String getCurAPKVersion() {
        return ConfigInfo.CurAPKVersion;
    }

    public int getChannelId() {
        return ConfigInfo.channelID;
    }

    public long getMemoryThreshold() {
        // Returns 0 when initSystem never created memoryUtility. The other memory getters follow
        // the same rule: 0, or false for isLowMemory.
        if (memoryUtility == null) {
            return 0;
        }
        return memoryUtility.getMemoryThreshold();
    }

    public long getMemoryLimitResidue() {
        if (memoryUtility == null) {
            return 0;
        }
        return memoryUtility.getMemoryLimitResidue();
    }

    /**
     * 获取设备基本信息
     */
    public String getDeviceBrand() {
        return DeviceInfo.getBrand();
    }

    public String getSystemModel() {
        return DeviceInfo.getModel();
    }

    public String getSystemLanguage() {
        return DeviceInfo.getLanguage();
    }

    public String getSystemVersion() {
        return DeviceInfo.getSystemVersion();
    }

    public String getVersionCode() {
        // Returns the same value as getCurAPKVersion, not a numeric version code.
        return ConfigInfo.CurAPKVersion;
    }

    public String getApplicationName() {
        // Returns the package name, not the app's display label.
        return getPackageName();
    }

    public int getBattery() {
        return intLevel;
    }

    /**
     *  拷贝到剪切板
     */
    public void copyTextToClipboard(String text) {
        try {
            AppUtil2.copyToClipboard(this, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLowMemory() {
        if (memoryUtility == null) {
            return false;
        }
        return memoryUtility.isLowMemory();
    }

    public long SystemAvaialbeMemorySize() {
        if (memoryUtility == null) {
            return 0;
        }
        return memoryUtility.getAvailableMemory();
    }

    public long GetProcessMemoryInfo() {
        if (memoryUtility == null) {
            return 0;
        }
        return memoryUtility.getProcessMemory(Pid);
    }

    public boolean getPushTurnedOnState() {
        try {
            return PushManager.getInstance().isPushTurnedOn(this);
        } catch (Exception e) {
            return false;
        }
    }

    public String getPushClientid() {
        try {
            return PushManager.getInstance().getClientid(this);
        } catch (Exception e) {
            return "";
        }
    }

    public boolean setPushTags(String tags) {
        try {
            // Tags are separated by ";", so "a;b" becomes two tags. A null or empty string returns
            // false without calling the SDK.
            if ((tags == null) || (tags.isEmpty())) {
                return false;
            }
            String[] names = tags.split(";");
            Tag[] tagArray = new Tag[names.length];
            for (int i = 0; i < names.length; i++) {
                Tag tag = new Tag();
                tag.setName(names[i]);
                tagArray[i] = tag;
            }
            // The current time in milliseconds is passed as the request serial. Only result 0
            // returns true. Any other code is logged with its message, and false is returned.
            int result = PushManager.getInstance().setTag(this, tagArray, "" + System.currentTimeMillis());
            String str = "设置标签失败,未知异常";
            if (result == 0) { // 设置成功
                return true;
            }
            switch (result) {
                case 20001:
                    str = "设置标签失败, tag数量过多";
                    break;
                case 20006:
                    str = "设置标签失败, tag 为空";
                    break;
                case 20004:
                    str = "设置标签失败, 服务未初始化成功";
                    break;
                case 20008:
                    str = "还未登陆成功";
                    break;
                case 20002:
                    str = "设置标签失败, 频率过快, 两次间隔应大于1s";
                    break;
                case 20005:
                    str = "设置标签失败, 未知异常";
                    break;
                case 20003:
                    str = "设置标签失败, 标签重复";
                    break;
                case 20009:
                    str = "该应用已经在黑名单中,请联系售后\u2f40持!";
                    break;
                case 20010:
                    str = "已存 tag 超过限制";
                    break;
            }
            Log.e("SetPush", str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void turnOffPush() {
        try {
            PushManager.getInstance().turnOffPush(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOnPush() {
        try {
            PushManager.getInstance().turnOnPush(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects non-system packages, keeping only those whose icon loads, and records just the
     * package name of each. If the package query or a load throws, the list gathered so far is
     * returned.
     */
    public class InstalledAppScanner {
        public List<AppInfo> apps;

        public InstalledAppScanner() {
            apps = null;
        }

        public List<AppInfo> listUserApps(PackageManager manager) {
            List<AppInfo> appInfos = new ArrayList<AppInfo>();
            List<PackageInfo> packages;

            try {
                packages = manager.getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo pinfo = packages.get(i);
                    if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setPackageName(pinfo.packageName);
                        Drawable icon = pinfo.applicationInfo.loadIcon(manager);
                        if (icon != null) {
                            appInfos.add(appInfo);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("unity", "===============获取应用包信息失败");
            }
            return appInfos;
        }
    }

    /**
     * 进度
     */
    public int CheckProgress(String packname) {

        InstalledAppScanner scanner = new InstalledAppScanner();
        List<AppInfo> apps = scanner.listUserApps(getPackageManager());
        int pre = 0;
        if (memoryUtility != null) {
            pre = memoryUtility.checkProgress(packname, apps);
        }
        return pre;
    }

    /**
     * 重启引擎
     */
    public void restartUnity() {
        // Schedules the launch activity through an alarm set to the current time, then finishes
        // and kills the process. The alarm relaunches the app in a fresh process.
        Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, mStartActivity, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
        finish();
        // 结束当前进程
        Process.killProcess(Process.myPid());
    }

    public void sendInitCallback(String jsonData) {
        sendCallback(CALLBACK_INIT, jsonData);
    }

    public void sendLoginCallback(String message) {
        sendCallback(CALLBACK_LOGIN, message);
    }

    public void sendLogoutCallback(String message) {
        sendCallback(CALLBACK_LOGOUT, message);
    }

    public void sendPayCallback(String message) {
        sendCallback(CALLBACK_PAY, message);
    }

    public void sendOnCreateRoleCallback(String message) {
        sendCallback(CALLBACK_CREATEROLE, message);
    }

    public void sendOpenQuitWndCallback(String message) {
        sendCallback(CALLBACK_OPENQUITWND, message);
    }

    /**
     * 提交扩展数据
     */
    public abstract void submitExtendData(String jsonStr);

    /**
     * 设置浮标状态
     */
    public abstract void setFloatWindowState(boolean switchStatus);

    public void onLoginSuccessCallBack(String userid, String token, String type,
                                       String time, String ext, String code) {
        // userid and Token are always put. The other fields are added only when non-null. Key case
        // is mixed ("Token", "Code"). An exception leaves the JSON partly filled, but it is still
        // sent.
        JSONObject msg = new JSONObject();
        try {
            msg.put("userid", userid);
            msg.put("Token",  token);
            if (type != null) {
                msg.put("type",   type);
            }
            if (time != null) {
                msg.put("time",   time);
            }
            if (ext != null) {
                msg.put("ext",    ext);
            }
            if (code != null) {
                msg.put("Code",     code);
            }
        } catch (Exception e) {
        }
        sendLoginCallback(msg.toString());
    }

    /**
     * 重启程序
     */
    public void restartApplication(String data) {
        // Unlike restartUnity, this only brings the launch activity to the top with CLEAR_TOP and
        // keeps the current process alive.
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    /**
     * 在主线程处理更新
     */
    public void onUpdateClick(final String paramString1, final String url) {
        // The handler is bound to the main looper, so UpdateHandler is created and started on the
        // UI thread whatever thread calls this. Only the url is passed on.
        Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                UpdateHandler updater = new UpdateHandler(MainActivityAbstractBase.this);
                updater.startUpdate(msg.obj.toString());
                super.handleMessage(msg);
            }
        };
        Message msg = new Message();
        msg.obj = url;
        handler.sendMessage(msg);

    }

    /**
     * System.exit skips lifecycle callbacks, so onDestroy and the receiver unregister do not run.
     */
    public void finishGame() {
        try {
            System.exit(0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            SetFullScreen();
        }
    }

    /**
     * 拷贝文件，完成后回调目标文件大小
     **/
    public void copyFile(String jsonString) {
        try {
            // Expects {"SourcePath":...,"TargetPath":...}. Malformed JSON or a missing key throws
            // JSONException, which is swallowed, so no CopyFileComplete callback is sent at all.
            JSONObject json = new JSONObject(jsonString);
            String input = json.getString("SourcePath");
            final String output = json.getString("TargetPath");
            FileCopier.from(this).copy(input, output).execute(new FileCopier.CopyCallback() {
                @Override
                public void onSuccess() {
                    // On success the game gets the target file's size in bytes. On failure it gets
                    // "0" under the same callback name.
                    long size = GetFileSize(output);
                    UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, CALLBACK_MOVESUCCESS, String.valueOf(size));
                }

                @Override
                public void onFail(String error) {
                    UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, CALLBACK_MOVESUCCESS, "0");
                }
            });
        } catch (JSONException e) {

        }
    }

    /** 获取文件大小 */
    public long GetFileSize(String input) {
        File file = new File(input);
        // Opening a stream only confirms the file is readable; the size still comes from
        // File.length. A missing file, or one that cannot be opened (for example a directory),
        // gives 0.
        if (file.exists()) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                return file.length();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 移动进度百分比
     */
    public void SendPercentCallback(float percent){
        // The float is sent as text, e.g. 0.5f becomes "0.5".
        sendCallback(CALLBACK_MOVING, String.valueOf(percent));
    }

    /**
     * 下载进度的百分比
     */
    public void DownLoadingAPK(float percent) {
        sendCallback(CALLBACK_DOWNLOADING, String.valueOf(percent));
    }

    /**
     * 检查完整包(Asset)的版本
     */
    public String CheckAssestVersion() {
        // Returns "1" when the unzip manager reports a matching asset version. Returns "-1" when
        // it does not, or when no manager exists yet.
        if (HotUpdateMgr.getInstance().mUnZIPManager != null) {
            if (HotUpdateMgr.getInstance().mUnZIPManager.CheckAssestVersion()) {
                return "1";
            } else {
                return "-1";
            }
        } else {
            return "-1";
        }

    }

    /**
     * 是否正在解压(Asset)文件
     */
    public int CheckAssestUnZiping() {
        if (HotUpdateMgr.getInstance().mUnZIPManager != null) {
            // -1 means no unzip manager exists. Any other value is whatever the manager reports.
            return HotUpdateMgr.getInstance().mUnZIPManager.CheckAssestUnZiping();
        }
        return -1;
    }

    /**
     * Server配置数据
     */
    public String GetServerConfigData() {
        return ConfigInfo.ServerConfig;
    }

}
