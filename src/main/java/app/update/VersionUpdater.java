/*
 * Checks the installed package's version and a locally stored version record against a version
 * list fetched from a server, on a background thread. startUpdate reads the APK versionName into
 * static ConfigInfo fields, fixes the path of a local JSON version file, interrupts any earlier
 * worker and starts a new UpdateThread. The worker loads the local JSON file (or falls back to
 * defaults and creates folders), then downloads and decodes the server config, picks the entry
 * matching this APK and fills remoteVersion and serverInfo. Results reach the caller only through
 * the Handler, after which the compare methods rank local against remote versions and
 * saveVersionFile writes local state back.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zt.update.codec.ServerTextDecoder;
import zt.util.AppUtil2;
import zt.util.FileCopier;

public class VersionUpdater {
    /**
     * Filled by fetchServerConfig from the chosen server entry's newVersion and resUrl.
     */
    public ServerVersionInfo serverInfo;
    /**
     * Set by loadLocalVersionFile, setDefaultVersion or loadMetaVersions, and serialized back by
     * buildVersionJson.
     */
    public LocalVersionInfo localVersion;
    /**
     * Reuses the LocalVersionInfo shape, but fetchServerConfig sets only dllVersion, dllUrl,
     * specialResVersion and specialResUrl.
     */
    public LocalVersionInfo remoteVersion; // 服务器上的最新版本
    Context context;
    /**
     * Set by readApkVersion: true when versionName has three or fewer dot segments, which makes
     * fetchServerConfig append ".0" to build its lookup key.
     */
    boolean threePartVersion = true; // 是否是三位版本号
    /**
     * Null until prepareVersionFile runs, so it must run before loadLocalVersionFile or
     * saveVersionFile.
     */
    public File versionFile;
    /**
     * Only the latest worker is tracked; startUpdate interrupts the previous one before replacing
     * it.
     */
    UpdateThread updateThread;
    /**
     * Message of the last exception caught in fetchServerConfig; stays null until one occurs.
     */
    String errorMessage;
    /**
     * Receives VERSION_DOWNLOAD_FAILED and VERSION_DOWNLOAD_FINISH messages and the config-error
     * dialog runnable.
     */
    private Handler handler;

    public VersionUpdater(Context _context, Handler _h) {
        context = _context;
        handler = _h;
        localVersion = new LocalVersionInfo();
        remoteVersion = new LocalVersionInfo();
        serverInfo = new ServerVersionInfo();
    }

    public int compareVersion(String version1, String version2) {
        String nV1 = version1;
        String nV2 = version2;
        if (nV1 == null || nV1.equals("")) {
            nV1 = "1";
        }
        if (nV2 == null || nV2.equals("")) {
            nV2 = "1";
        }
        // 版本号按段拆开，位数不足的一方补0
        List<String> subVersion1 = splitVersion(nV1);
        List<String> subVersion2 = splitVersion(nV2);
        // Padding gives both lists equal length, so index i in the loop below is valid in both;
        // this relies on splitVersion returning a growable ArrayList.
        if (subVersion1.size() > subVersion2.size()) {
            final int delta = subVersion1.size() - subVersion2.size();
            for (int i = 0; i < delta; i++) {
                subVersion2.add("0");
            }
        } else if (subVersion1.size() < subVersion2.size()) {
            final int delta = subVersion2.size() - subVersion1.size();
            for (int i = 0; i < delta; i++) {
                subVersion1.add("0");
            }
        }
        // 逐段比较，第一处不同的段决定结果
        for (int i = 0; i < subVersion1.size(); i++) {
            final int v1 = Integer.parseInt(subVersion1.get(i));
            final int v2 = Integer.parseInt(subVersion2.get(i));
            if (v1 == v2) {
                continue;
            }
            if (v1 < v2) {
                return -1;
            } else {
                return +1;
            }
        }
        return 0;
    }

    /**
     * Order matters: readApkVersion sets CurAPKVersion and threePartVersion, and
     * prepareVersionFile sets versionFile, before the worker thread reads them.
     */
    public void startUpdate() {
        HotUpdateMgr.getInstance().mUpdateState = ConfigInfo.UpdateState.LoadVersion;
        readApkVersion();
        prepareVersionFile();
        stopUpdate();
        updateThread = new UpdateThread();
        updateThread.start();
    }

    /**
     * mkdirs also creates missing parent folders and leaves existing ones alone; its return values
     * are ignored.
     */
    public void createDirs(String filePath) {
        File f = new File(filePath + "/files/Android/");
        f.mkdirs();
        f = new File(filePath + "/files/Audio/");
        f.mkdirs();
        f = new File(filePath + "/files/Map/");
        f.mkdirs();
        f = new File(filePath + "/files/MiniMap/");
        f.mkdirs();
        f = new File(filePath + "/files/Model/");
        f.mkdirs();
        f = new File(filePath + "/files/ScaleMap/");
        f.mkdirs();
        f = new File(filePath + "/files/Table/");
        f.mkdirs();
        f = new File(filePath + "/version/");
        f.mkdirs();
    }

    // 把版本号按点分割成字符串列表，比如0.0.1就被分成[0,0,1]这三个字符串
    List<String> splitVersion(String version) {
        final List<String> result = new ArrayList<String>();
        // split takes a regex, so the dot is escaped; "1..2" yields an empty segment that
        // compareVersion's parseInt rejects.
        final String[] strings = version.split("\\.");
        for (int i = 0; i < strings.length; i++) {
            result.add(strings[i]);
        }
        return result;
    }

    public void stopUpdate() {
        if (updateThread != null)
            updateThread.interrupt();
    }

    public void readApkVersion() {
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(ConfigInfo.ApkName, 0);
            ConfigInfo.CurAPKVersion = pi.versionName;
            String[] strArray = ConfigInfo.CurAPKVersion.split("\\.");
            if (strArray.length > 3) {
                threePartVersion = false;
                ConfigInfo.PackageVersion = strArray[0] + "." + strArray[1] + "." + strArray[2];
            } else {
                threePartVersion = true;
                ConfigInfo.PackageVersion = ConfigInfo.CurAPKVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    void prepareVersionFile() {
        // Same Android/data/<package> base that setDefaultVersion passes to createDirs.
        String folder = android.os.Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/version/";
        File dbf = new File(folder);
        if (!dbf.exists()) {
            dbf.mkdirs();
        }
        versionFile = new File(dbf, "VersionFile.json");
        ConfigInfo.VersionFilePath = versionFile.getPath();
    }

    /**
     * Any missing key makes getString or getInt throw JSONException, which resets everything
     * through setDefaultVersion; an empty dllVersion does the same. firstGame is cleared first and
     * set again by setDefaultVersion in those cases.
     */
    void loadLocalVersionFile() {
        if (versionFile.exists()) {
            BufferedReader br = null;
            try {
                HotUpdateMgr.getInstance().firstGame = false;
                br = new BufferedReader(new FileReader(versionFile));
                final JSONObject jsonObject = new JSONObject(FileCopier.readAll(br));
                localVersion.dllVersion = jsonObject.getString("dllVersion");
                localVersion.assestVersion = jsonObject.getString("assestVersion");
                localVersion.apkVersion = jsonObject.getString("apkVersion");
                localVersion.specialResVersion = jsonObject.getString("specialResVersion");
                ConfigInfo.UnzipCount = jsonObject.getInt("unzipcount");
                if (localVersion.dllVersion == null || localVersion.dllVersion.equals("")) {
                    setDefaultVersion();
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
                setDefaultVersion();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            setDefaultVersion();
        }
        // Mirrors the result into ConfigInfo on every path, whether loaded or defaulted.
        ConfigInfo.CurAssestVersion = localVersion.assestVersion;
        ConfigInfo.CurDllVersion = localVersion.dllVersion;
    }

    /**
     * Because apkVersion becomes "1", compareApkVersion then returns +1 for any higher
     * versionName, e.g. "2.0.1" vs "1" compares [2,0,1] with [1,0,0].
     */
    public void setDefaultVersion() {
        ConfigInfo.UnzipCount = 0;
        localVersion.apkVersion = "1";
        localVersion.dllVersion = AppUtil2.getMetaData(context, "DLLVERSION");
        localVersion.assestVersion = "1";
        localVersion.specialResVersion = "1";
        HotUpdateMgr.getInstance().firstGame = true;
        String sdPath = android.os.Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName();
        createDirs(sdPath);
    }

    // 下载服务器版本配置，并解析出当前APK对应的版本信息
    boolean fetchServerConfig() {
        InputStream stream = null;
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            conn = (HttpURLConnection) new URL(ConfigInfo.VersionURL).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");//设置发送数据的格式
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(7000);
            conn.setUseCaches(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
            } else {
                conn.disconnect();
                handler.sendEmptyMessage(ConfigInfo.Msg.VERSION_DOWNLOAD_FAILED);
                return false;
            }
            br = new BufferedReader(new InputStreamReader(stream));
            String serverData = FileCopier.readAll(br);
            // The body passes through ServerTextDecoder.decode before parsing; the result must be
            // JSON containing VersionList and APKURL, or the catch below handles it.
            serverData = ServerTextDecoder.decode(serverData);
            JSONObject rawData = new JSONObject(serverData);
            ConfigInfo.ServerConfig = rawData.toString();
            JSONArray newVersions = rawData.getJSONArray("VersionList");
            ConfigInfo.downApkURL = rawData.getString("APKURL");
            JSONObject mainVersionInfo = null;
            // 从json读取到的VersionList包装到map里
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < newVersions.length(); i++) {
                JSONObject jo = newVersions.getJSONObject(i);
                map.put(jo.getString("version"), jo.toString());
            }
            String code = ConfigInfo.CurAPKVersion;
            if (threePartVersion) {
                code += ".0";
            }
            if (map.containsKey(code)) {
                mainVersionInfo = new JSONObject(map.get(code));
            } else if (map.containsKey(ConfigInfo.PackageVersion)) {
                mainVersionInfo = new JSONObject(map.get(ConfigInfo.PackageVersion));
            } else if (map.containsKey("default")) {
                mainVersionInfo = new JSONObject(map.get("default"));
            } else {
                Log.e("错误", "未找到对应配置信息");
            }
            br.close();
            stream.close();
            conn.disconnect();
            // With no match, the dialog is posted to the Handler's thread and false is returned
            // without sending VERSION_DOWNLOAD_FAILED.
            if (mainVersionInfo == null) {
                handler.post(new Runnable() {
                    public void run() {
                        UpdateUi.getInstance().showConfigErrorDialog();
                    }
                });
                return false;
            }
            // 解析并赋值
            remoteVersion.dllVersion = mainVersionInfo.getString("dllVersion");
            remoteVersion.dllUrl = mainVersionInfo.getString("resUrl") + "Assembly-CSharp.dll";
            remoteVersion.specialResVersion = mainVersionInfo.getString("specialResVersion");
            remoteVersion.specialResUrl = mainVersionInfo.getString("resUrl") + "SpecialRes.zip";
            serverInfo.newVersion = mainVersionInfo.getString("newVersion");
            serverInfo.resUrl = mainVersionInfo.getString("resUrl");
            // Both keys are optional; IsDirectDownDll is true only for the exact string "true".
            if (mainVersionInfo.has("cdnVersion"))
                ConfigInfo.cdnVersion = mainVersionInfo.getString("cdnVersion");
            if (mainVersionInfo.has("IsDirectDownDll"))
                ConfigInfo.IsDirectDownDll = mainVersionInfo.getString("IsDirectDownDll").equals("true");
        } catch (Exception e) {
            errorMessage = e.getMessage();
            handler.sendEmptyMessage(ConfigInfo.Msg.VERSION_DOWNLOAD_FAILED);
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (br != null)
                    br.close();
                if (stream != null)
                    stream.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Sets CoverInstallation only when the installed APK is newer than the recorded apkVersion; it
     * never clears it.
     */
    public void checkInstallation() {
        if (compareApkVersion() == 1) // 安装包新增
        {
            Log.d("Android", "Installation");
            HotUpdateMgr.getInstance().CoverInstallation = true;
        }
    }

    /**
     * Overwrites only the dll and special-resource versions; assestVersion and apkVersion are
     * untouched.
     */
    public void loadMetaVersions() {
        localVersion.dllVersion = AppUtil2.getMetaData(context, "DLLVERSION");
        localVersion.specialResVersion = AppUtil2.getMetaData(context, "SPECIALVERSION");
    }

    /**
     * +1 means the installed APK is newer than the one recorded in VersionFile.json.
     */
    public int compareApkVersion() // 获得版本比较结果                   // 新安装APK|原APK版本
    {
        return compareVersion(ConfigInfo.CurAPKVersion, localVersion.apkVersion);
    }

    /**
     * -1 means the server's dll version is newer than the local one.
     */
    public int compareDllVersion() {
        return compareVersion(localVersion.dllVersion, remoteVersion.dllVersion);
    }

    /**
     * Compares the APK versionName, not the local special version, against the server's
     * specialResVersion.
     */
    public int compareApkToServerSpecial() {
        return compareVersion(ConfigInfo.CurAPKVersion, remoteVersion.specialResVersion);
    }

    public int compareSpecialVersion() {
        return compareVersion(localVersion.specialResVersion, remoteVersion.specialResVersion);
    }

    /**
     * Failures are only printed, so the file on disk may stay unchanged.
     */
    void saveVersionFile() {
        try {
            FileCopier.writeToFile(buildVersionJson(), versionFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records CurAPKVersion as apkVersion, so the next loadLocalVersionFile sees the current APK,
     * and refreshes the ConfigInfo mirrors.
     */
    public String buildVersionJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apkVersion", ConfigInfo.CurAPKVersion);
            jsonObject.put("assestVersion", localVersion.assestVersion);
            jsonObject.put("specialResVersion", localVersion.specialResVersion);
            jsonObject.put("dllVersion", localVersion.dllVersion);
            jsonObject.put("unzipcount", ConfigInfo.UnzipCount);
            ConfigInfo.CurAssestVersion = localVersion.assestVersion;
            ConfigInfo.CurDllVersion = localVersion.dllVersion;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public class ServerVersionInfo {
        public String newVersion;
        public String resUrl;
    }

    public class LocalVersionInfo {
        public String dllVersion;
        public String assestVersion;
        public String apkVersion;
        public String specialResVersion;
        public String dllUrl;
        public String specialResUrl;
    }

    /**
     * Local state is loaded before the fetch, so localVersion is ready when
     * VERSION_DOWNLOAD_FINISH arrives; that message is sent only on success. Interruption is only
     * observed during the final sleep, which ends the thread silently.
     */
    private class UpdateThread extends Thread {
        @Override
        public void run() {
            try {
                loadLocalVersionFile();  // 这里如果是原始安装包，读入的apkVersion应该是1
                if (!fetchServerConfig()) {
                    return;
                }
                handler.sendEmptyMessage(ConfigInfo.Msg.VERSION_DOWNLOAD_FINISH);
                sleep(30);
            } catch (InterruptedException e) {
            }
        }
    }

}
