/*
 * Robolectric tests that drive the launcher's update flow end to end against a local stub server.
 * Each test writes server-side and device-side version files, starts FirstActivity, then steps the
 * main looper until an activity starts or a dialog shows, and finally checks the files left behind
 * and the messages sent to the engine. setUp gives every test its own copy of the server tree, so
 * a test may delete, truncate or rewrite server files freely. The cases cover downloads, skipped
 * work when versions match, failure dialogs with retry, permission gating and version comparison.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alvinex.zt.FirstActivity;
import com.unity3d.player.UnityPlayer;
import com.xy.platform.StubServer;
import com.xy.ztyh.MainActivity;
import com.xy.ztyh.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import zt.b.PermissionUtil;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * root is the temp copy that the stub server serves from; editing it changes what the next
     * request returns.
     */
    private File root;
    private StubServer server;
    private Application app;
    /**
     * This is the stub's host and port. dllDownloadCutOffMidwayShowsDialog points it elsewhere
     * before writing the version file. JUnit builds a new instance for each test, so that change
     * does not carry over.
     */
    private String resUrl = "http://127.0.0.1:18086/res/";

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("server");
        Path from = new File("stubs/server").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists each directory before its contents, so every folder exists before
            // its files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                // relativize gives the path inside stubs/server, for example
                // res/Assembly-CSharp.dll, which is then re-rooted under root.
                Path to = root.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        server = new StubServer(root).start();
        app = RuntimeEnvironment.getApplication();
        // Mounted storage and granted permissions are the normal starting state;
        // updateWaitsForStoragePermissions withdraws the grant itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(PermissionUtil.requiredPermissions);
        // The engine's message list is static, so messages from earlier tests are cleared here.
        UnityPlayer.sent.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void versionFile(String apkVersion, String dllVersion, String directDownload) throws Exception {
        String json = "{\"APKURL\":\"http://127.0.0.1:18086/apk/game.apk\",\"VersionList\":[{\"version\":\"" + apkVersion
                + "\",\"newVersion\":\"" + apkVersion + "\",\"dllVersion\":\"" + dllVersion + "\",\"specialResVersion\":\"1.0.2.93\","
                + "\"resUrl\":\"" + resUrl + "\",\"cdnVersion\":\"?v=2\",\"IsDirectDownDll\":\"" + directDownload + "\"}]}";
        Files.write(new File(root, "xy/1_v1.0.2").toPath(), Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8)));
    }

    private void localVersionFile(String apkVersion) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com.xy.ztyh/version/VersionFile.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"apkVersion\":\"" + apkVersion + "\",\"assestVersion\":\"1.0.2.92\","
                + "\"specialResVersion\":\"1.0.2.93\",\"dllVersion\":\"1.0.1\",\"unzipcount\":2}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each round advances the main looper's clock by 100 ms, then sleeps 20 ms of real time so
     * download and unzip threads can move on. After 300 rounds, about 30 s of looper time, it
     * returns false so the calling assertTrue fails instead of hanging.
     */
    private boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * peek leaves the intent queued, so repeated calls keep seeing the first activity that was
     * started.
     */
    private Intent started() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /**
     * A dismissed dialog counts as none, so after a retry press the next non-null result means a
     * dialog is showing again.
     */
    private AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The app's files folder on external storage, where unpacked packs and special_version.txt are
     * expected.
     */
    private File external(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.xy.ztyh/files/" + name);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstLaunchDownloadsNewerDllWhenUpdatePressedThenStartsGame() throws Exception {
        // The server offers dll 1.0.1 with direct download off, so the update tip must appear and
        // nothing may start until the update button is pressed.
        versionFile("1.0.2.92", "1.0.1", "false");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertTrue(runUntil(() -> UpdateUi.getInstance().updateTipLayout.getVisibility() == View.VISIBLE));
        assertNull(started());

        UpdateUi.getInstance().updateButton.performClick();
        assertTrue(runUntil(() -> started() != null));

        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The launcher finishes itself once the game activity has been started.
        assertTrue(first.isFinishing());
        assertArrayEquals(Files.readAllBytes(new File(root, "res/Assembly-CSharp.dll").toPath()),
                Files.readAllBytes(new File(first.getFilesDir(), "Assembly-CSharp.dll").toPath()));
        assertEquals("1.0.2.93\n", read(external("special_version.txt")));
        // The saved local version record must now hold the dll and special resource versions just
        // installed.
        JSONObject saved = new JSONObject(read(new File(ConfigInfo.VersionFilePath)));
        assertEquals("1.0.1", saved.getString("dllVersion"));
        assertEquals("1.0.2.93", saved.getString("specialResVersion"));
    }

    @Test
    public void builtInPacksUnzipOnceTheGameStarts() throws Exception {
        // There is no versionFile call, so the server answers with the stub tree's own version
        // file.
        Robolectric.buildActivity(FirstActivity.class).setup();
        assertTrue(runUntil(() -> started() != null));
        // The intent the launcher started is handed to the game activity, so the activity is built
        // the way the launcher started it.
        MainActivity game = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        assertEquals("1", game.CheckAssestVersion());

        // The test treats -1 from CheckAssestUnZiping as finished; both packs, 0 and 1, must also
        // have reported OnUnZIPFinish.
        assertTrue(runUntil(() -> game.CheckAssestUnZiping() == -1));
        assertTrue(UnityPlayer.sent.contains("(AndroidSDKCallback)|OnUnZIPFinish|0"));
        assertTrue(UnityPlayer.sent.contains("(AndroidSDKCallback)|OnUnZIPFinish|1"));
        assertTrue(external("First/placeholder.txt").isFile());
        assertTrue(external("Second/placeholder.txt").isFile());
        JSONObject saved = new JSONObject(read(new File(ConfigInfo.VersionFilePath)));
        // unzipcount 2 matches the two packs, First and Second.
        assertEquals(2, saved.getInt("unzipcount"));
        assertEquals("1.0.2.92", saved.getString("assestVersion"));
    }

    @Test
    public void secondLaunchWithCurrentVersionsCopiesNothingAndSkipsUnzip() throws Exception {
        localVersionFile("1.0.2.92");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertTrue(runUntil(() -> started() != null));
        assertTrue(runUntil(() -> UnityPlayer.sent.contains("(AndroidSDKCallback)|OnUnZIPFinish|-2")));
        assertFalse(new File(first.getFilesDir(), "Assembly-CSharp.dll").exists());
        assertFalse(external("special_version.txt").exists());
        assertFalse(external("First/placeholder.txt").exists());
    }

    @Test
    public void newApkCopiesBuiltInDllButNotResourcesOlderThanServer() throws Exception {
        localVersionFile("1.0.1.0");
        versionFile("1.0.2.92", "1.0.0", "true");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertTrue(runUntil(() -> started() != null));
        assertArrayEquals(Files.readAllBytes(new File("src/main/resources/assets/bin/Data/Managed/Assembly-CSharp.dll").toPath()),
                Files.readAllBytes(new File(first.getFilesDir(), "Assembly-CSharp.dll").toPath()));
        // special_version.txt stays absent; the local record and the server both list
        // specialResVersion 1.0.2.93.
        assertFalse(external("special_version.txt").exists());
        assertEquals("1.0.0", new JSONObject(read(new File(ConfigInfo.VersionFilePath))).getString("dllVersion"));
    }

    @Test
    public void unreachableVersionFileShowsDialogAndRetrySucceeds() throws Exception {
        // The original bytes are kept in memory so the file can be restored before the retry.
        File file = new File(root, "xy/1_v1.0.2");
        byte[] content = Files.readAllBytes(file.toPath());
        file.delete();
        Robolectric.buildActivity(FirstActivity.class).setup();
        assertTrue(runUntil(() -> dialog() != null));
        // The dialog text is compared with the string resource, so the check still holds if that
        // message is translated.
        assertEquals(app.getString(R.string.versionInfo_network), shadowOf(dialog()).getMessage());

        Files.write(file.toPath(), content);
        // The positive button retries the fetch, which now finds the restored file.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> started() != null));
    }

    @Test
    public void refusedDllDownloadShowsDialogAndRetrySucceeds() throws Exception {
        File dll = new File(root, "res/Assembly-CSharp.dll");
        File aside = new File(root, "dll.aside");
        // Moving the dll aside makes its download fail while the version file still asks for it.
        assertTrue(dll.renameTo(aside));
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertTrue(runUntil(() -> dialog() != null));
        assertEquals(app.getString(R.string.dllInfo_network), shadowOf(dialog()).getMessage());
        assertNull(started());

        assertTrue(aside.renameTo(dll));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> started() != null));
        assertArrayEquals(Files.readAllBytes(dll.toPath()), Files.readAllBytes(new File(first.getFilesDir(), "Assembly-CSharp.dll").toPath()));
    }

    @Test
    public void dllDownloadCutOffMidwayShowsDialog() throws Exception {
        // This must change before versionFile runs, because resUrl is copied into the JSON at that
        // moment.
        resUrl = "http://127.0.0.1:18087/res/";
        versionFile("1.0.2.92", "1.0.1", "true");
        // A backlog of 1 on loopback is enough for the single download connection. The server
        // socket closes when this try block ends, after the assertions.
        try (ServerSocket drop = new ServerSocket(18087, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = drop.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    // Status 206 announces 4096 body bytes, but only the 7 of "partial" are sent,
                    // so the client is left waiting for the rest.
                    socket.getOutputStream().write("HTTP/1.1 206 Partial Content\r\nContent-Length: 4096\r\n\r\npartial".getBytes(StandardCharsets.UTF_8));
                    Thread.sleep(500);
                    // Linger on with a timeout of 0 makes the socket's close reset the connection
                    // instead of ending it normally, which cuts the download off mid-stream.
                    socket.setSoLinger(true, 0);
                } catch (Exception e) {
                }
            }).start();
            Robolectric.buildActivity(FirstActivity.class).setup();
            assertTrue(runUntil(() -> dialog() != null));
            assertEquals(app.getString(R.string.dllInfo_network), shadowOf(dialog()).getMessage());
        }
    }

    @Test
    public void brokenOrMissingSpecialResourcesShowDialogAndRetrySucceeds() throws Exception {
        File zip = new File(root, "res/SpecialRes.zip");
        byte[] content = Files.readAllBytes(zip.toPath());
        // Keeping only the first 55 bytes leaves a zip that cannot be read, which must produce the
        // specialInfo_network dialog.
        Files.write(zip.toPath(), Arrays.copyOf(content, 55));
        Robolectric.buildActivity(FirstActivity.class).setup();
        assertTrue(runUntil(() -> dialog() != null));
        assertEquals(app.getString(R.string.specialInfo_network), shadowOf(dialog()).getMessage());
        assertNull(started());

        // Second stage: with the zip gone entirely, the retry must show a dialog again and still
        // start nothing.
        zip.delete();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> dialog() != null));
        assertNull(started());

        // Third stage: the full zip is back, so the retry completes and the game starts.
        Files.write(zip.toPath(), content);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> started() != null));
        assertEquals("1.0.2.93\n", read(external("special_version.txt")));
    }

    @Test
    public void packThatCannotBeWrittenIsRetriedThenLeftUnfinished() throws Exception {
        // A plain file sitting at the First pack's folder path keeps the pack from being unpacked
        // there.
        File blocked = external("First");
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        Robolectric.buildActivity(FirstActivity.class).setup();
        assertTrue(runUntil(() -> started() != null));
        // Wait for at least three failure logs, then allow more real and looper time. Exactly
        // three means the pack is tried three times and then left.
        assertTrue(runUntil(() -> ShadowLog.getLogsForTag("UNZIP_FAILED").size() >= 3));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ShadowLog.getLogsForTag("UNZIP_FAILED").size());
        // 0 is the state left after giving up, unlike the -1 reached when unpacking completes.
        assertEquals(0, HotUpdateMgr.getInstance().mUnZIPManager.CheckAssestUnZiping());
        assertFalse(UnityPlayer.sent.contains("(AndroidSDKCallback)|OnUnZIPFinish|0"));
        // The second pack is not unpacked once the first is abandoned.
        assertFalse(external("Second/placeholder.txt").exists());
    }

    @Test
    public void versionFileWithoutEntryForThisApkShowsConfigDialog() throws Exception {
        versionFile("9.9.9.9", "1.0.1", "true");
        Robolectric.buildActivity(FirstActivity.class).setup();
        assertTrue(runUntil(() -> dialog() != null));
        assertEquals(app.getString(R.string.config_file_no_exit), shadowOf(dialog()).getMessage());
        assertNull(started());
    }

    @Test
    public void updateWaitsForStoragePermissions() throws Exception {
        // With both storage permissions denied, the launcher must request them and not build the
        // update screen yet.
        shadowOf(app).denyPermissions(PermissionUtil.requiredPermissions);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Both permissions are missing, so the request carries all of requiredPermissions.
        assertEquals(PermissionUtil.requiredPermissions.length, shadowOf(first).getLastRequestedPermission().requestedPermissions.length);
        assertNull(first.findViewById(R.id.btnupdate));

        shadowOf(app).grantPermissions(PermissionUtil.requiredPermissions);
        // Grant results of 0 equal PackageManager.PERMISSION_GRANTED for both permissions; request
        // code 0 is what the test passes back.
        first.onRequestPermissionsResult(0, PermissionUtil.requiredPermissions, new int[]{0, 0});
        assertTrue(runUntil(() -> started() != null));
    }

    @Test
    public void compareVersionPadsShorterVersionsAndComparesNumerically() {
        // compareVersion is called directly, with null as the constructor's second argument.
        VersionUpdater updater = new VersionUpdater(app, null);
        assertEquals(0, updater.compareVersion("1.0.2", "1.0.2.0"));
        assertEquals(1, updater.compareVersion("1.0.10", "1.0.9"));
        assertEquals(-1, updater.compareVersion("1.0.2.92", "1.0.2.93"));
        assertEquals(0, updater.compareVersion("", "1"));
    }
}
