/*
 * Bridges the Unity game activity to the XY SDK. It forwards Android lifecycle, input and result
 * callbacks to the SDK. It implements the parent's SDK hooks (init, login, logout, pay, role
 * reporting) by calling the SDK and turning the results into JSON strings handed back through the
 * parent's send*Callback methods. On creation it also builds a query-string activation record of
 * identifiers and device details, encrypts and URL-encodes it with a seconds timestamp, and posts
 * it with the response ignored. Constant.gameUser is shared SDK state that both SDKPay and
 * SDKPlayerInfo overwrite.
 */
package com.xy.ztyh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.xy.common.XYSdk;
import com.xy.common.callback.XYCallback;
import com.xy.common.data.Constant;
import com.xy.common.data.GameUser;
import com.xy.common.data.XYCommonResp;
import com.xy.common.data.XYConfig;
import com.xy.common.data.XYUserInfo;
import com.xy.common.network.NetworkCenter;
import com.xy.common.network.RxLoader;
import com.xy.common.util.AESUtil;
import com.xy.common.util.AndroidBug54971Workaround;
import com.xy.common.util.AppUtil;
import com.xy.common.util.MetaUtils;
import com.xy.common.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class MainActivity extends com.alvinex.zt.MainActivity {

    private static final int REQUEST_CODE_PERMISSION_All = 1000;

    /**
     * Sent as plat_id in registration and payment bundles, and passed to sendInitCallback when the
     * game asks for init.
     */
    private static final String JOINT_PLATFORM_ID = "1";
    private static final String JOINT_PLATFORM_CID = "1";  //联运ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode at once. onWindowFocusChanged
        // reapplies the same flags, because the system can clear them when focus returns.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        AndroidBug54971Workaround.assistActivity(this, findViewById(android.R.id.content));
        Bundle bundle = new Bundle();
        bundle.putString("gameId", BuildConfig.gameId);
        bundle.putString("ginger", BuildConfig.ginger);
        // Activity-level init receives only gameId and ginger, because GameApp already supplied
        // the other settings. It runs before the SDK's onCreate forward on the next line.
        XYSdk.getInstance().init(this, false, bundle, null);
        XYSdk.getInstance().onCreate(this, savedInstanceState);
        // Unix time in whole seconds as a string, e.g. 12345678 ms becomes "12345". The same value
        // feeds the encryption and is sent as the time field, so the two stay in step.
        final String time = System.currentTimeMillis() / 1000 + "";
        String data = null;
        try {
            String qitao_id = MetaUtils.getSource(this);
            String appid = MetaUtils.getAppID(this);
            String uid = PreferenceUtils.getUid(this);
            String imei = PreferenceUtils.getIMEI(this);
            // Values are appended as they are, as key=value pairs joined by '&', e.g.
            // uid=7&bd_vid=...&etype=android. The whole string is URL-encoded only after
            // encryption.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("uid=" + uid).append("&");
            stringBuilder.append("bd_vid=" + XYConfig.bdVid).append("&");
            stringBuilder.append("design_id=" + XYConfig.desginId).append("&");
            stringBuilder.append("aid=" + qitao_id).append("&");
            stringBuilder.append("appid=" + appid).append("&");
            stringBuilder.append("equip=" + imei).append("&");
            stringBuilder.append("version=" + BuildConfig.VERSION_CODE).append("&");
            stringBuilder.append("package=" + getPackageName()).append("&");
            stringBuilder.append("gameid=" + gameId).append("&");
            stringBuilder.append("etype=android");
            data = stringBuilder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Appends device fields (ram, CPU, model, maker, screen, network, OS release, app version)
        // so they travel inside the encrypted payload.
        data = getSysInfo(this, data.toString());
        Log.e("Main", data);
        // getEncrypt returns an empty string if encryption throws, so the request is still sent,
        // just with empty data.
        data = getEncrypt(data, time);
        try {
            // Encoded after encryption so the ciphertext can be sent as a request value. On an
            // encoding error the payload becomes an empty string.
            data = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = "";
        }
        // Activation report sent through the apiServices interface. All three subscriber callbacks
        // are empty, so neither the response nor a network error affects startup.
        RxLoader.asyncNetworkSubscribe(NetworkCenter.instance().createService(apiServices.class)
                .activeLog(time, data, "android"), new Subscriber<XYCommonResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(XYCommonResp xyCommonResp) {
            }
        });
    }

    /**
     * Encrypts the query string with AESUtil, using a fixed secret and the seconds timestamp as
     * the third argument. Any exception is printed and turns into an empty return value rather
     * than propagating to onCreate.
     */
    protected String getEncrypt(String data, String time) {
        String encrypt = "";
        try {
            String secret = "YOUR_AES_KEY";
            encrypt = AESUtil.Encrypt(data, secret, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }

    /**
     * Returns data with extra &key=value pairs appended. Because the caller passes the identifier
     * query, these pairs follow etype=android.
     */
    private String getSysInfo(Activity activity, String data) {
        //设备信息
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size as width*height in pixels, e.g. 1080*2340.
        String res = dm.widthPixels + "*" + dm.heightPixels;
        String ram = AppUtil.getTotalRam(activity);
        String cpuModel = AppUtil.getCpuModel();
        String cpuFrequency = "" + AppUtil.getCurCPU();
        data += ("&ram=" + ram + "&cpuModel=" + cpuModel +
                "&cpuFrequency=" + cpuFrequency + "&model=" + android.os.Build.MODEL +
                "&mfr=" + android.os.Build.MANUFACTURER + "&res=" + res + "&nettype=" + MetaUtils.GetNetworkType(activity) +
                "&release=" + Build.VERSION.RELEASE + "&appVersion=" + AppUtil.getVersionName(activity));
        return data;
    }


    @Override
    protected void onStart() {
        super.onStart();
        XYSdk.getInstance().onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XYSdk.getInstance().onPause(this);
    }

    /**
     * Starts true so the first onResume, which follows onCreate, skips the extra focus call. Every
     * later resume reapplies immersive flags through onWindowFocusChanged(true).
     */
    private boolean isInit = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (!isInit) {
            onWindowFocusChanged(true);
        } else {
            isInit = false;
        }
        XYSdk.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XYSdk.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XYSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        XYSdk.getInstance().onActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XYSdk.getInstance().onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XYSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XYSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The SDK sees the new base context before super attaches it to the activity.
        XYSdk.getInstance().attachBaseContext(this, newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // The SDK is told of every focus change after the flags are reapplied, including the calls
        // made from onResume and onLoginCancel.
        XYSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XYSdk.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK is notified of each key press, but its result is ignored; the parent still
        // decides whether the key is consumed.
        XYSdk.getInstance().onKeyDown(this, keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the SDK consumes a key, super.dispatchKeyEvent is skipped, so the game never
        // receives that key.
        if (XYSdk.getInstance().dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same rule for touches: an event the SDK consumes never reaches the activity's views.
        if (XYSdk.getInstance().dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        XYSdk.getInstance().onBackPressed(this);
    }

    /**
     * Reports init as finished at once with the platform id. No SDK call is made here, because the
     * SDK was already initialized in onCreate.
     */
    @Override
    public void SDKInit() {
        Log.i("Main", "SDKInit");
        sendInitCallback(JOINT_PLATFORM_ID);
    }

    @Override
    public void SDKLogin() {
        Log.i("Main", "SDKLogin");
        XYSdk.getInstance().login(this, new XYCallback() {
            @Override
            public void onFail(int code, String msg) {
                Log.i("XYSDK", "SDKLogin" + msg);
                // A failure whose message is the account-logout text shows no toast. Every failure
                // still goes on to finishLoginProcess for mapping.
                if (!msg.equals("注销账号")){
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                finishLoginProcess(code, msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                // The SDK delivers the logged-in user as a Serializable under the "user" key.
                XYUserInfo user = (XYUserInfo) data.getSerializable("user");
                onLoginSuccess(user);
            }
        });
    }

    @Override
    public void SDKLogout() {
        Log.i("Main", "SDKLogout");
        // Only a successful SDK logout reports back to the game, with an empty payload. A failed
        // logout sends nothing.
        XYSdk.getInstance().logout(this, new XYCallback() {
            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onSuccess(Bundle data) {
                Log.i("Main", "sendLogoutCallback");
                sendLogoutCallback("");
            }
        });
    }

    @Override
    public void SDKPay(String price, String mid, String rolename, String productId, String roleid, String serverid, String strOrderId, String callbackUrl) {
        Log.i("Main", "SDKPay");
        // Stores the paying role as the shared Constant.gameUser before recharge. The fixed "vip0"
        // and "1" fill the vip and level positions, since SDKPay receives no argument for them.
        // The sid below is read back from this object.
        Constant.gameUser = new GameUser(mid, serverid, rolename, "", "vip0", "1", "", roleid, "0", "", "");
        Bundle bundle = new Bundle();
        bundle.putString("plat_id", JOINT_PLATFORM_ID);
        bundle.putString("gid", BuildConfig.gameId);
        bundle.putString("amount", price);
        // The display name embeds the price string, e.g. price "6" gives 游戏充值 ￥6元. The same string
        // is passed unchanged as amount.
        bundle.putString("product_name", "游戏充值 ￥" + price + "元");
        bundle.putString("order_id", strOrderId);
        bundle.putString("sid", Constant.gameUser.serverId);
        bundle.putString("uid", mid);
        bundle.putString("role_name", rolename);
        bundle.putString("product_id", productId);
        bundle.putString("game_uid", roleid);
        bundle.putString("pay_callback", callbackUrl);
        // Failure and success map to onPayError and onPayComplete, which send the game fixed
        // success flags.
        XYSdk.getInstance().recharge(this, bundle, new XYCallback() {
            @Override
            public void onFail(int code, String msg) {
                onPayError(msg + "：" + code);
            }

            @Override
            public void onSuccess(Bundle data) {
                onPayComplete(data.getString("msg"));
            }
        });
    }

    /**
     * Reports a registered account to the SDK with the platform id and platform flag. It is not an
     * override of a parent hook.
     */
    public void SDKRegister(String mid) {
        Log.i("Main", "SDKRegister");
        Bundle mBundle = new Bundle();
        mBundle.putString("uid", mid);
        mBundle.putString("plat_id", JOINT_PLATFORM_ID);
        mBundle.putString("plat_flag", BuildConfig.platformFlag);
        XYSdk.getInstance().registerInfo(this, mBundle);
    }

    @Override
    public void SDKLoginGame(String mid, String serverid, String roleid, String servername, String rolename, String rolelevel, String rolermb, String token, String rolevip, String createtime, String extendfield) {
        Log.i("Main", "SDKLoginGame");
        // Arguments follow the same order as the GameUser constructor in SDKPlayerInfo. rolermb,
        // token, createtime and extendfield are not forwarded.
        Bundle bundle = GameUser.bundleData(mid, serverid, rolename, servername, rolevip, rolelevel, "", roleid, "", "", "");
        XYSdk.getInstance().loadGameInfo(this, bundle);
        // Tells the Unity object GameMain that the login report was passed to the SDK.
        // SDKCreateRole does the same with OnSDKCreateRole.
        UnityPlayer.UnitySendMessage("GameMain", "OnSDKLoginGame", "SDKLoginGame");
    }

    @Override
    public void SDKCreateRole(String mid, String serverid, String roleid, String servername, String rolename, String rolelevel, String rolermb, String token, String rolevip, String createtime, String extendfield) {
        Log.i("Main", "SDKCreateRole");
        Bundle bundle = GameUser.bundleData(mid, serverid, rolename, servername, rolevip, rolelevel, "", roleid, "", "", "");
        XYSdk.getInstance().createRoleInfo(this, bundle);
        UnityPlayer.UnitySendMessage("GameMain", "OnSDKCreateRole", "SDKCreateRole");
    }

    @Override
    public void SDKPlayerInfo(String mid, String serverid, String roleid, String servername, String rolename, String rolelevel, String rolermb, String token, String rolevip, String createtime, String extendfield) {
        Log.i("Main", "SDKPlayerInfo");
        Log.i("SDKPlayerInfo", "serverId=" + serverid);
        // Refreshes the shared Constant.gameUser, the same object SDKPay overwrites, before
        // sending the role update.
        Constant.gameUser = new GameUser(mid, serverid, rolename, servername, rolevip, rolelevel, "", roleid, "", "", "");
        Bundle bundle = GameUser.bundleData(mid, serverid, rolename, servername, rolevip, rolelevel, "", roleid, "", "", "");
        XYSdk.getInstance().upgradeRoleInfo(this, bundle);
    }

    /**
     * Maps SDK failure codes: -6 becomes a logout and -2 a cancel. Every other code, including -3,
     * becomes a login error with text msg + "：" + code, e.g. "timeout：-3".
     */
    public void finishLoginProcess(int code, String msg) {
        switch (code) {
            case -6:// 注销账号
                onLogout();
                break;
            case -3:
                onLoginError(msg + "：" + code);
                break;
            case -2:// 取消登录
                onLoginCancel();
                break;
            default:
                onLoginError(msg + "：" + code);
                break;
        }
    }

    /**
     * Sends the game a JSON login result with success "1", the game id, the user id as uid,
     * nickname and sex. The SDK token appears in both token and sign.
     */
    public void onLoginSuccess(final XYUserInfo user) {
        String mid = user.id;
        JSONObject object = new JSONObject();
        try {
            object.put("success", "1");
            object.put("gid", BuildConfig.gameId);
            object.put("uid", mid);
            object.put("username", user.nickName);
            object.put("sex", user.sex);
            object.put("token", user.token);
            object.put("sign", user.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendLoginCallback(object.toString());
        Log.i("onSDKLoginSuccess", object.toString());
    }

    /**
     * A cancelled login sends no login callback; it only reruns onResume and reapplies immersive
     * mode. Because isInit is already false by then, onResume itself also calls
     * onWindowFocusChanged(true).
     */
    public void onLoginCancel() {
        JSONObject object = new JSONObject();
        try {
            object.put("success", "0");
            object.put("gid", BuildConfig.gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onResume();
        onWindowFocusChanged(true);
    }

    public void onLoginError(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("success", "0");
            object.put("gid", BuildConfig.gameId);
            object.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendLoginCallback(object.toString());
    }

    public void onLogout() {
        sendLogoutCallback("");
    }

    /**
     * Sends success "0" with a fixed failure text; the msg argument does not appear in the JSON.
     */
    public void onPayError(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("success", "0");
            object.put("msg", "支付失败");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPayCallback(object.toString());
    }

    /**
     * Sends success "1" with a fixed completion text; the SDK's msg is not forwarded.
     */
    public void onPayComplete(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("success", "1");
            object.put("msg", "支付完成");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPayCallback(object.toString());
    }
}
