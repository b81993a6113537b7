/*
 * Defines the base that each channel SDK adapter extends. The host game forwards activity
 * lifecycle, input events, and account, payment and role calls to it, passing an XYCallback for
 * results. Most methods are abstract, and the concrete ones give defaults such as exiting on back.
 * onResume and onDestroy share the static XYUtils.sSDKTask handler: resume queues message 0, and
 * destroy cancels it and may refresh the config once the stored config day has passed.
 */
package com.xy.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xy.common.callback.XYCallback;
import com.xy.common.data.ChannelConfig;
import com.xy.common.data.XYConfigJson;
import com.xy.common.util.AppUtil;
import com.xy.common.util.PreferenceUtils;
import com.xy.common.util.XYUtils;

import java.util.Calendar;

public abstract class XYSDKInterface {

    public XYConfigJson config;
    private ChannelConfig channelConfig = new ChannelConfig();

    public XYSDKInterface() {

    }

    /**
     * A subclass that overrides this without calling super skips XYUtils.initChannelConfig, so the
     * bundle's channel settings are not applied.
     */
    public void initApplication(Application application, Boolean isDebug, Bundle bundle, XYCallback callback) {
        //把bundle中的配置配置到ChannelConfig中去
        XYUtils.initChannelConfig(bundle);
    }

    public abstract void init(Activity activity, Boolean isDebug, Bundle bundle, XYCallback callback);

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public void onLauncherCreate(Activity activity, Bundle savedInstanceState) {
    }

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onStart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onRestart(Activity activity);

    public void onResume(Activity activity) {
        // The hasMessages check keeps repeated resumes from queuing a second message 0 while one
        // is still pending.
        if (XYUtils.sSDKTask != null && !XYUtils.sSDKTask.hasMessages(0)) {
            XYUtils.sSDKTask.sendEmptyMessage(0);
        }
    }

    public void onDestroy(Activity activity) {
        if (XYUtils.sSDKTask != null) {//销毁
            // Cancels any queued message 0 so none is delivered after the activity is destroyed.
            XYUtils.sSDKTask.removeMessages(0);
            Context appContext = activity.getApplicationContext();
            Calendar calNow = Calendar.getInstance();
            Calendar calReg = Calendar.getInstance();
            calReg.setTimeInMillis(PreferenceUtils.getLastTimeOfSDKConfig(appContext));
            // Refreshes only when today is a later calendar day than the stored time. For example,
            // stored day 120 and now day 121 of the same year passes the second test, and stored
            // day 365 with now day 1 of the next year passes the first. A later hour on the same
            // day does not refresh.
            if (calNow.get(Calendar.YEAR) > calReg.get(Calendar.YEAR) ||
                    calNow.get(Calendar.YEAR) == calReg.get(Calendar.YEAR) && calNow.get(Calendar.DAY_OF_YEAR) > calReg.get(Calendar.DAY_OF_YEAR)) {
                XYUtils.getConfig(activity, 2, "");
            }
        }
    }

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults);

    public abstract void onSaveInstanceState(Activity activity, Bundle bundle);

    public void attachBaseContext(Activity activity, Context baseContext) {
    }

    public abstract void login(Activity activity, XYCallback callback);

    public abstract void switchAccount(Activity activity, XYCallback callback);

    /**
     * By default this reports failure with code -1 and a message saying no APK update is needed.
     * Adapters with an update flow override it.
     */
    public void checkUpdate(Activity activity, XYCallback callback) {
        callback.onFail(-1, "无需更新Apk");
    }

    public abstract void logout(Activity activity, XYCallback callback);

    public abstract void recharge(Activity activity, Bundle bundle, XYCallback callback);

    public abstract void registerInfo(Activity activity, Bundle bundle);

    public abstract void loadGameInfo(Activity activity, Bundle bundle); //游戏主页面相关信息

    public abstract void createRoleInfo(Activity activity, Bundle bundle);

    public abstract void upgradeRoleInfo(Activity activity, Bundle bundle);

    /**
     * Default back handling calls AppUtil.exit, the same action onKeyDown takes for the back key.
     */
    public void onBackPressed(Activity activity) {
        AppUtil.exit(activity);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key triggers the exit, so releasing the key does not
        // call AppUtil.exit a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppUtil.exit(activity);
        }
    }

    public abstract void floatBallSwitchAccount(Activity activity, XYCallback callback);

    public abstract void floatBallLogout(Activity activity, XYCallback callback);

}
