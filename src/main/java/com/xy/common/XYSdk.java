/*
 * Implements the SDK interface by forwarding to PlatformService: init stores the app context and
 * config values that later network calls read, login turns the platform's account pair into an
 * XYUserInfo, payment and role reports pass their Bundles through, and the activity lifecycle
 * hooks do nothing. Each callback here is invoked before its method returns.
 */
package com.xy.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xy.common.callback.XYCallback;
import com.xy.common.data.XYConfig;
import com.xy.common.data.XYUserInfo;
import com.xy.common.util.LogUtil;
import com.xy.common.util.PreferenceUtils;
import com.xy.common.util.XYUtils;
import com.xy.platform.PlatformService;

/**
 * The platform's own SDK adapter: account, payment and role calls go to the platform service.
 */
public class XYSdk extends XYSDKInterface {
    private static XYSdk sInstance;
    public Context context;

    public static XYSdk getInstance() {
        if (sInstance == null)
            sInstance = new XYSdk();
        return sInstance;
    }

    @Override
    public void init(final Activity activity, Boolean isDebug, Bundle bundle, XYCallback callback) {
        // Stored as the application context; NetworkCenter.instance reads it, so init must run
        // before the first network call.
        context = activity.getApplicationContext();
        XYConfig.gameId = bundle.getString(XYConfig.KEY_GAME_ID);
        XYConfig.ginger = bundle.getString(XYConfig.KEY_GINGER);
        LogUtil.isLogDebug = isDebug;
        // Message 0 on this handler fetches the SDK config with type 1 and an empty extra; the
        // handler keeps a reference to the activity passed to init.
        XYUtils.sSDKTask = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    XYUtils.getConfig(activity, 1, "");
                }
            }
        };
        // Only init allows a null callback; the other methods call theirs without a check.
        if (callback != null) {
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public void login(Activity activity, XYCallback callback) {
        // The platform returns a pair: index 0 is the account id and index 1 the token; for
        // example id "1001" gives the nickname "guest1001".
        String[] account = PlatformService.login(activity);
        XYUserInfo user = new XYUserInfo();
        user.id = account[0];
        user.nickName = "guest" + account[0];
        user.sex = "0";
        user.token = account[1];
        // The uid is kept in XYConfig for this run and in preferences for later runs.
        XYConfig.uid = user.id;
        PreferenceUtils.saveUid(activity, user.id);
        Bundle data = new Bundle();
        data.putSerializable("user", user);
        callback.onSuccess(data);
    }

    @Override
    public void logout(Activity activity, XYCallback callback) {
        PlatformService.logout();
        callback.onSuccess(new Bundle());
    }

    @Override
    public void switchAccount(Activity activity, XYCallback callback) {
        // Calls the platform's logout rather than logout(), so the callback receives only the
        // login result.
        PlatformService.logout();
        login(activity, callback);
    }

    @Override
    public void floatBallSwitchAccount(Activity activity, XYCallback callback) {
        switchAccount(activity, callback);
    }

    @Override
    public void floatBallLogout(Activity activity, XYCallback callback) {
        logout(activity, callback);
    }

    @Override
    public void recharge(Activity activity, Bundle bundle, XYCallback callback) {
        // pay's boolean decides the result: true sends "支付完成" under "msg", false sends code -1.
        if (PlatformService.pay(bundle)) {
            Bundle data = new Bundle();
            data.putString("msg", "支付完成");
            callback.onSuccess(data);
        } else {
            callback.onFail(-1, "未支付");
        }
    }

    @Override
    public void registerInfo(Activity activity, Bundle bundle) {
        // The four role reports differ only in the stage name passed: register, enter, create and
        // upgrade.
        PlatformService.submitRole("register", bundle);
    }

    @Override
    public void loadGameInfo(Activity activity, Bundle bundle) {
        PlatformService.submitRole("enter", bundle);
    }

    @Override
    public void createRoleInfo(Activity activity, Bundle bundle) {
        PlatformService.submitRole("create", bundle);
    }

    @Override
    public void upgradeRoleInfo(Activity activity, Bundle bundle) {
        PlatformService.submitRole("upgrade", bundle);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {
    }
}
