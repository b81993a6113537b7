/*
 * Base launch activity that sets up the channel ID and the SDK, and starts the subclass's hot
 * update once the permission check allows it. onCreate runs the check first. If the check says to
 * wait, the permission-result and activity-result callbacks run the same check again and start the
 * update from there. Immersive full screen is applied each time the window regains focus, and the
 * hot-update manager is released in onDestroy.
 */
package zt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import zt.a.SdkBootstrap;
import zt.b.PermissionUtil;
import zt.util.AppUtil2;
import app.update.ConfigInfo;
import app.update.HotUpdateMgr;

public abstract class FirstActivityBase extends Activity {

    protected abstract void startHotUpdate();

    protected Activity mactivity;

    public void SetFullScreen() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
        }
    }

    public String getChannelID() {
        return String.valueOf(AppUtil2.getMetaData(this, "CHANNELID"));
    }

    public String getVersionName(String versionName) {

        String str = "v";
        String[] parts = versionName.split("\\.");
        int count = parts.length <= 3 ? parts.length - 1 : 3;
        for (int i = 0; i < count; i++) {

            str = str + parts[i];
            if (i < count - 1) {
                str = str + ".";
            }
        }
        return str;
    }

    /**
     * 处理权限返回结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hot update starts only when checkPermissions returns false. Otherwise nothing happens
        // until the next result callback.
        if (!PermissionUtil.checkPermissions(mactivity, 0, PermissionUtil.requiredPermissions)) {
            startHotUpdate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 counts here, so results from other activities never start the
        // update.
        if (requestCode == 1 && !PermissionUtil.checkPermissions(mactivity, 0, PermissionUtil.requiredPermissions)) {
            startHotUpdate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mactivity must be set before the permission check below, which passes it to
        // PermissionUtil.
        mactivity = this;
        // 初始化 渠道号
        ConfigInfo.channelID = Integer.parseInt(getChannelID());
        SdkBootstrap.getInstance().init(getApplicationContext());
        // 权限齐全就开始热更新，否则等权限申请的结果
        if (!PermissionUtil.checkPermissions(mactivity, 0, PermissionUtil.requiredPermissions)) {
            startHotUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HotUpdateMgr.getInstance().onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The system can drop the immersive flags while the window is unfocused, so they are
            // set again whenever focus returns.
            SetFullScreen();
        }
    }
}
