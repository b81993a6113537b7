/*
 * Walks the app's start-up in one test: it starts a local HTTP server, launches the launcher
 * activity, steps until that activity starts another, builds the started one, then steps until
 * unzipping reports -1. Each step advances the main looper 100 ms, sleeps 20 ms so worker threads
 * can move, and prints the screen summary only when it changes. The fields shown, engineMessages
 * and apiCalls carry over between steps, so each change, engine message and POST is printed once.
 * The server is stopped in finally, also when an assertion fails.
 */
package com.xy.ztyh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvinex.zt.FirstActivity;
import com.unity3d.player.UnityPlayer;
import com.xy.platform.StubServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.update.ConfigInfo;
import app.update.HotUpdateMgr;
import app.update.UpdateUi;
import zt.b.PermissionUtil;

/**
 * The start (README): runs the app under Robolectric against the stand-in server of stubs/, as a
 * device would (storage mounted, permissions granted, the main looper run as time passes), and
 * prints what the app shows and sends to the engine until the game activity is up and the
 * built-in packs are unzipped. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Last printed screen summary; starting empty means nothing prints until some view or dialog
     * shows.
     */
    private String shown = "";
    /**
     * Cursor into UnityPlayer.sent: messages below this index were already printed.
     */
    private int engineMessages = 0;
    private int apiCalls = 0;
    private StubServer server;

    @Test
    public void launch() throws Exception {
        server = new StubServer(new File("stubs/server")).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("[app] " + app.getClass().getName() + " created");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(app).grantPermissions(PermissionUtil.requiredPermissions);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity first = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();
            System.out.println("[activity] " + first.getClass().getName() + " started");
            Intent next = null;
            // At most 600 steps, that is 60 s of looper time and about 12 s of real sleeping.
            for (int i = 0; i < 600 && next == null; i++) {
                step();
                // Robolectric only records started activities; this takes the recorded intent, so
                // each one is seen once.
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null)
                throw new AssertionError("the launch did not reach the game activity");
            // The intent is not run by itself, so the game activity is built here from it.
            Activity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("[activity] " + game.getClass().getName() + " started; launcher finishing: " + first.isFinishing());
            // Capped at 300 steps (30 s of looper time); reaching the cap does not fail the test,
            // unlike the launch loop.
            for (int i = 0; i < 300 && HotUpdateMgr.getInstance().mUnZIPManager.CheckAssestUnZiping() != -1; i++)
                step();
            // One more step prints output from work that finished in the last step.
            step();
            System.out.println("[done] version file: " + new String(java.nio.file.Files.readAllBytes(new File(ConfigInfo.VersionFilePath).toPath())));
        } finally {
            server.stop();
        }
    }

    private void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // idleFor runs only main-looper tasks; this real pause lets download and unzip threads
        // progress.
        Thread.sleep(20);
        UpdateUi ui = UpdateUi.getInstance();
        StringBuilder now = new StringBuilder();
        // A null logo means the update UI has not been built yet, so no view is read.
        if (ui.logoImage != null) {
            // A logo scaled to zero counts as hidden even when visible.
            now.append(visible(ui.logoImage) && ui.logoImage.getScaleX() > 0 ? "logo " : "");
            now.append(visible(ui.firstActivityLayout) ? "first-screen " : "");
            now.append(visible(ui.loadingRotate) ? "spinner " : "");
            now.append(visible(ui.updateTipLayout) ? "update-tip " : "");
            now.append(visible(ui.updateLoadingLayout) ? "loading[" + ui.descLabel.getText() + " " + ui.progressLabel.getText() + "] " : "");
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            now.append("dialog[").append(shadowOf(dialog).getMessage()).append("]");
        if (!now.toString().equals(shown)) {
            shown = now.toString();
            System.out.println("[screen] " + shown);
        }
        // Locks the same list that UnitySendMessage locks when it adds from other threads.
        synchronized (UnityPlayer.sent) {
            for (; engineMessages < UnityPlayer.sent.size(); engineMessages++)
                System.out.println("[engine] " + UnityPlayer.sent.get(engineMessages));
        }
        // The server only appends, so an index cursor stays valid while posts grows.
        for (; apiCalls < server.posts.size(); apiCalls++)
            System.out.println("[api] POST " + server.posts.get(apiCalls));
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
