/*
 * Robolectric tests for the bridge methods the game calls on MainActivity and the replies it sends
 * back. Each test starts a stub server on stubs/server, clears the engine's message list and
 * builds the activity, so startup work such as the init reply, the activation log and the config
 * fetch is already under way. Helpers pick replies by method name from the shared message list and
 * form posts by path from the server's record, while runUntil steps the main looper until
 * background threads finish. The platform's static paid flag is cleared after every test.
 */
package com.xy.ztyh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;

import com.alvinex.zt.FirstActivity;
import com.unity3d.player.UnityPlayer;
import com.xy.common.XYSdk;
import com.xy.common.callback.XYCallback;
import com.xy.common.data.Constant;
import com.xy.common.util.AESUtil;
import com.xy.common.util.PreferenceUtils;
import com.xy.common.util.XYUtils;
import com.xy.platform.PlatformService;
import com.xy.platform.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import app.update.ConfigInfo;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * Prefix of every reply; a full message reads (AndroidSDKCallback)|Method|payload.
     */
    private static final String CALLBACK = "(AndroidSDKCallback)|";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        // Unlike the update tests, this server reads stubs/server in place, so these tests must
        // not change its files.
        server = new StubServer(new File("stubs/server")).start();
        UnityPlayer.sent.clear();
        // setup() runs create, start and resume, so startup work begins before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        // The paid flag is static; left set, it would make a later pay test see a paid order.
        PlatformService.setPaid(false);
        server.stop();
    }

    /**
     * 200 rounds of 100 ms looper time plus 20 ms real sleep, about 20 s of looper time before
     * giving up.
     */
    private boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Returns payloads only, in send order: for OnUnZIPFinish, the message
     * "(AndroidSDKCallback)|OnUnZIPFinish|0" gives "0". Matching the trailing "|" keeps a longer
     * method name with the same start from being caught. The list is locked because replies arrive
     * from background threads.
     */
    private List<String> sent(String method) {
        List<String> found = new ArrayList<String>();
        synchronized (UnityPlayer.sent) {
            for (String message : UnityPlayer.sent)
                if (message.startsWith(CALLBACK + method + "|"))
                    found.add(message.substring(CALLBACK.length() + method.length() + 1));
        }
        return found;
    }

    /**
     * Each recorded form carries its request path under the key "path", next to the posted fields.
     */
    private List<Map<String, String>> posts(String path) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (server.posts) {
            for (Map<String, String> form : server.posts)
                if (form.get("path").equals(path))
                    found.add(form);
        }
        return found;
    }

    /** Plays the device's part that Robolectric leaves out: a process's memory info. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // These two PSS values sum to the 60000 that GetProcessMemoryInfo must return.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 40000;
            info.nativePss = 20000;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = ShadowMemoryActivityManager.class)
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        assertEquals(Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID), game.getAndroidID());
        // The second device id is answered with empty text.
        assertEquals("", game.getDeviceId_2());
        assertEquals(2, game.getVoiceVersion());
        assertEquals(android.os.Build.MODEL, game.getSystemModel());
        assertEquals(android.os.Build.BRAND, game.getDeviceBrand());
        assertEquals(android.os.Build.VERSION.RELEASE, game.getSystemVersion());
        assertEquals("com.xy.ztyh", game.getApplicationName());
        assertEquals(ConfigInfo.ServerConfig, game.GetServerConfigData());
        assertTrue(game.getMemoryLimitResidue() > 0);
        assertEquals(60000, game.GetProcessMemoryInfo());
        // CheckProgress gives 1 for this app's own package and 0 for a package that is not
        // running.
        assertEquals(1, game.CheckProgress("com.xy.ztyh"));
        assertEquals(0, game.CheckProgress("com.example.absent"));
        // CheckIsVirtual was already sent during setup; "0" shows the default test build is not
        // taken for an emulator.
        assertEquals(List.of("0"), sent("CheckIsVirtual"));

        // The battery level is -1 until a broadcast arrives. After a broadcast with level 57 of
        // scale 100, the value and a JSON copy are forwarded once the main looper runs the
        // receiver.
        assertEquals(-1, game.getBattery());
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(57, game.getBattery());
        assertEquals(List.of("{\"intLevel\":57,\"intScale\":100}"), sent("ACTION_BATTERY_CHANGED"));
    }

    @Test
    public void emulatorBuildIsReported() {
        // Sets an emulator-style fingerprint and clears the list, so only this call's answer is
        // checked.
        ShadowBuild.setFingerprint("generic/sdk_gphone/generic:15/AP3A/1:user/release-keys");
        UnityPlayer.sent.clear();
        game.checkIsVirtual();
        assertEquals(List.of("1"), sent("CheckIsVirtual"));
    }

    @Test
    public void copyTextToClipboard() {
        game.copyTextToClipboard("invite-8812");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-8812", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void apkUpdateDownloadsWithProgressThenOpensInstaller() throws Exception {
        // The download runs in the background; the installer intent is the sign that it has
        // finished.
        game.onUpdateClick("1.0.3", "http://127.0.0.1:18086/apk/game.apk");
        assertTrue(runUntil(() -> shadowOf(game).peekNextStartedActivity() != null));
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file behind the installer intent must hold the stub APK's bytes, and the last
        // DownLoading payload must read 100.0 after at least one earlier step.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/apk/game.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        List<String> progress = sent("DownLoading");
        assertTrue(progress.size() > 1);
        assertEquals("100.0", progress.get(progress.size() - 1));
    }

    @Test
    public void sdkStartStoresChannelConfigAndPostsEncryptedActivationLog() throws Exception {
        // Startup has already stored these channel values and sent OnInitSuc before the test body
        // runs.
        assertEquals("81", XYUtils.channelConfig.gameId);
        assertEquals(1, XYUtils.channelConfig.channelId);
        assertEquals(List.of("1"), sent("OnInitSuc"));

        assertTrue(runUntil(() -> !posts("/api/active/log").isEmpty()));
        Map<String, String> log = posts("/api/active/log").get(0);
        assertEquals("android", log.get("etype"));
        // The posted time field is also the third argument needed to decrypt data. The checks then
        // pin the start, a middle run and the end of the query, passing the query as the failure
        // message.
        String query = AESUtil.Decrypt(log.get("data"), "YOUR_AES_KEY", log.get("time"));
        assertTrue(query, query.startsWith("uid=" + PreferenceUtils.getUid(game) + "&bd_vid=&design_id=&aid=xy108&appid=81&equip="));
        assertTrue(query, query.contains("&version=81&package=com.xy.ztyh&gameid=81&etype=android&ram="));
        assertTrue(query, query.endsWith("&appVersion=1.0.2.92"));
    }

    @Test
    public void loginSendsUserToEngine() throws Exception {
        game.login();
        // The login reply is JSON whose userid must equal both the stored uid and the platform's
        // signed-in id.
        JSONObject login = new JSONObject(sent("OnAndroidLoginSuccess").get(0));
        assertEquals(PreferenceUtils.getUid(game), login.getString("userid"));
        assertEquals(PlatformService.signedInId(), login.getString("userid"));
        assertFalse(login.getString("Token").isEmpty());
        assertEquals("1", login.getString("type"));
        assertEquals("81", login.getString("gid"));
    }

    @Test
    public void loginFailureCodes() throws Exception {
        // Code -6 logs the account out and sends OnLogoutAccount with an empty payload.
        game.finishLoginProcess(-6, "注销账号");
        assertEquals(List.of(""), sent("OnLogoutAccount"));

        // Idling first drains messages already queued on the main looper, so the hasMessages
        // checks see only what -3 and -2 add: -3 queues no message with what 0, while -2 queues
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        game.finishLoginProcess(-3, "网络错误");
        assertFalse(XYUtils.sSDKTask.hasMessages(0));
        game.finishLoginProcess(-2, "取消登录");
        assertTrue(XYUtils.sSDKTask.hasMessages(0));
        // After all three codes there is still a single logout and exactly one login reply,
        // carrying only type "0" and gid.
        assertEquals(1, sent("OnLogoutAccount").size());
        assertEquals(List.of("{\"type\":\"0\",\"gid\":\"81\"}"), sent("OnAndroidLoginSuccess"));
    }

    @Test
    public void logoutAndSwitchAccountSendLogout() {
        game.login();
        // logout clears the platform's signed-in id; logout, logoutAccount and changeAccount each
        // send one empty OnLogoutAccount.
        game.logout();
        assertNull(PlatformService.signedInId());
        game.logoutAccount();
        game.changeAccount();
        assertEquals(List.of("", "", ""), sent("OnLogoutAccount"));
    }

    @Test
    public void payAnswersUnpaidUnlessMarkedPaid() throws Exception {
        // sid, app_user_Name and game_Role_Id are copied into Constant.gameUser as the server id,
        // role_name and role_id.
        String order = "{\"amount\":\"6\",\"app_User_Id\":\"u1\",\"app_user_Name\":\"hero\",\"product_Id\":\"p6\","
                + "\"game_Role_Id\":\"r1\",\"sid\":\"s9\",\"app_order_Id\":\"o1\",\"notify_Uri\":\"http://127.0.0.1/n\"}";
        game.pay(order);
        // success is "0" while the platform reports unpaid, and "1" after setPaid(true).
        assertEquals("0", new JSONObject(sent("OnPaySuc").get(0)).getString("success"));
        assertEquals("s9", Constant.gameUser.serverId);
        assertEquals("hero", Constant.gameUser.data.getString("role_name"));
        assertEquals("r1", Constant.gameUser.data.getString("role_id"));

        PlatformService.setPaid(true);
        game.pay(order);
        assertEquals("1", new JSONObject(sent("OnPaySuc").get(1)).getString("success"));
    }

    @Test
    public void roleDataReachesSdkForTypesTwoToFour() {
        // Shared fields; each call prepends its own dataType, for example
        // {"dataType":2,"userID":"u1",...}.
        String role = "\"userID\":\"u1\",\"serverID\":7,\"roleID\":\"r1\",\"roleName\":\"hero\",\"serverName\":\"S7\",\"roleLevel\":\"30\",\"moneyNum\":5,\"vipLevel\":2}";
        // dataType 2 records a create-role entry, notifies GameMain and also replies on the
        // callback.
        game.submitExtendData("{\"dataType\":2," + role);
        assertEquals("u1", PlatformService.role("create").getString("uid"));
        assertTrue(UnityPlayer.sent.contains("GameMain|OnSDKCreateRole|SDKCreateRole"));
        assertEquals(List.of("SDKCreateRole"), sent("OnSDKCreateRole"));

        game.submitExtendData("{\"dataType\":3," + role);
        // serverID 7 arrives as a number and is stored as the text "7".
        assertEquals("7", PlatformService.role("enter").getString("server_id"));
        assertTrue(UnityPlayer.sent.contains("GameMain|OnSDKLoginGame|SDKLoginGame"));

        game.submitExtendData("{\"dataType\":4," + role);
        assertEquals("u1", PlatformService.role("upgrade").getString("uid"));
        assertEquals("7", Constant.gameUser.serverId);
        // All three records carry the same role name, server name, role id and level, with
        // vipLevel stored as role_vip.
        for (String kind : new String[]{"create", "enter", "upgrade"}) {
            Bundle data = PlatformService.role(kind);
            assertEquals(List.of("hero", "S7", "r1", "30", "2"), List.of(data.getString("role_name"),
                    data.getString("server_name"), data.getString("role_id"), data.getString("role_level"), data.getString("role_vip")));
        }

        int before = UnityPlayer.sent.size();
        // dataType 5 is none of the three handled types, and "not json" cannot be parsed, so
        // neither call may send a message.
        game.submitExtendData("{\"dataType\":5," + role);
        game.submitExtendData("not json");
        assertEquals(before, UnityPlayer.sent.size());
    }

    @Test
    public void backSendsQuitGameAndSdkEndsActivity() {
        // Back sends QuitGame with an empty payload, then the activity finishes and the process is
        // killed, which ShadowProcess records.
        game.onBackPressed();
        assertEquals(List.of(""), sent("QuitGame"));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void copyFileReportsProgressAndTargetSize() throws Exception {
        File source = tmp.newFile("source.bin");
        // 200 × 1024 = 204800 zero bytes, copied into a copy/ folder that does not exist yet.
        // CopyFileComplete must carry that size, and the last OnMovingFile progress must read
        // 100.0.
        Files.write(source.toPath(), new byte[200 * 1024]);
        String target = new File(tmp.getRoot(), "copy/target.bin").getPath();
        game.copyFile("{\"SourcePath\":\"" + source.getPath() + "\",\"TargetPath\":\"" + target + "\"}");
        assertTrue(runUntil(() -> !sent("CopyFileComplete").isEmpty()));
        assertEquals(List.of("204800"), sent("CopyFileComplete"));
        assertEquals(204800, game.GetFileSize(target));
        List<String> progress = sent("OnMovingFile");
        assertEquals("100.0", progress.get(progress.size() - 1));

        // A missing source answers 0 as the size; GetFileSize of an absent path is also 0.
        game.copyFile("{\"SourcePath\":\"" + tmp.getRoot() + "/missing.bin\",\"TargetPath\":\"" + target + "\"}");
        assertTrue(runUntil(() -> sent("CopyFileComplete").size() == 2));
        assertEquals("0", sent("CopyFileComplete").get(1));
        assertEquals(0, game.GetFileSize(target + ".absent"));
    }

    @Test
    public void pushClientIdTagsAndSwitch() {
        String clientId = game.getPushClientid();
        assertFalse(clientId.isEmpty());
        // The client id must also appear in the first log line under its service tag.
        assertEquals("onReceiveClientId -> clientid = " + clientId, ShadowLog.getLogsForTag("GTIntentService").get(0).msg);

        // Empty text, a repeated tag, an empty tag between separators and the lone tag "guild" are
        // all refused; "vip;s7" is accepted.
        assertFalse(game.setPushTags(""));
        assertFalse(game.setPushTags("vip;vip"));
        assertFalse(game.setPushTags("vip;;s7"));
        assertTrue(game.setPushTags("vip;s7"));
        assertFalse(game.setPushTags("guild"));

        // getPushTurnedOnState follows each turnOffPush and turnOnPush call.
        game.turnOffPush();
        assertFalse(game.getPushTurnedOnState());
        game.turnOnPush();
        assertTrue(game.getPushTurnedOnState());
    }

    @Test
    public void restartsStartTheLauncher() {
        // restartApplication starts FirstActivity at once with FLAG_ACTIVITY_CLEAR_TOP.
        // restartUnity instead schedules an alarm whose PendingIntent opens FirstActivity, then
        // finishes the game.
        game.restartApplication("");
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        game.restartUnity();
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(FirstActivity.class.getName(), scheduled.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void sdkConfigFetchedOnceOnResumeAndAgainOnDestroyAfterADay() throws Exception {
        // Startup has already posted one config request. Two resumes add only one more, and the
        // 300 ms pause confirms that no third follows.
        assertTrue(runUntil(() -> posts("/api/sdk/config").size() == 1));
        game.onResume();
        game.onResume();
        assertTrue(runUntil(() -> posts("/api/sdk/config").size() == 2));
        Thread.sleep(300);
        assertEquals(2, posts("/api/sdk/config").size());
        // The fetch made on resume posts type "1"; the one made on destroy posts type "2".
        assertEquals("1", posts("/api/sdk/config").get(1).get("type"));

        // Moving the last fetch time back a full day, 86400000 ms, makes destroy fetch again.
        PreferenceUtils.saveLastTimeOfSDKConfig(game, System.currentTimeMillis() - 24 * 3600 * 1000L);
        controller.pause().stop().destroy();
        assertTrue(runUntil(() -> posts("/api/sdk/config").size() == 3));
        assertEquals("2", posts("/api/sdk/config").get(2).get("type"));

        // A one-element array lets the anonymous callback store the code. The check comes right
        // after the call, so onFail must run before checkUpdate returns, with code -1.
        final int[] failure = new int[1];
        XYSdk.getInstance().checkUpdate(game, new XYCallback() {
            public void onSuccess(Bundle data) {
            }

            public void onFail(int code, String msg) {
                failure[0] = code;
            }
        });
        assertEquals(-1, failure[0]);
    }
}
