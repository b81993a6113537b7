/*
 * Holds the update and startup settings as public static fields, so any code in the process shares
 * one mutable copy of the version strings, URLs, archive paths and flags. It also groups the
 * constants for game-data submission stages, update states, handler message codes and startup
 * stages.
 */
package app.update;

import java.util.ArrayList;
import java.util.List;

public class ConfigInfo {
    public static String CurAPKVersion = "";
    public static String CurAssestVersion = "";
    public static String CurDllVersion = "";
    public static String PackageVersion = "";
    public static int UnzipCount = 0;
    public static String ServerConfig = "";
    public static String DefaultPackname = "";
    public static String VersionFilePath = "";
    public static String downApkURL = "";
    /**
     * Boxed Boolean, so unlike the primitive flags below it can also hold null.
     */
    public static Boolean FullURL = false;
    public static int channelID = 0;
    public static int VoiceVersion = 2;
    public static String ApkName = "";
    public static String VersionURL = "";
    public static String cdnVersion = "";
    /**
     * Both bundled archive paths sit under /assets/, and their array order is fixed: First.zip,
     * then Second.zip.
     */
    public static String[] UnzipRes = new String[]{"/assets/First.zip","/assets/Second.zip"};
    public static String SpecialResName = "/assets/SpecialRes.zip";
    public static String ErrorMsg = "";
    public static boolean IsUseFullRes = false;
    public static boolean IsDirectDownDll = false;
    public static String androidId = "";
    /**
     * Plain ArrayList that starts empty and is shared through the static field, with no
     * synchronization.
     */
    public static List<String> grantPermissions = new ArrayList<>();

    /**
     * Distinct int codes 1 to 6 name the stages.
     */
    public static class SubmitGameDataState {
        public static final int SelectServer = 1;
        public static final int CreateRole = 2;
        public static final int GotoGame = 3;
        public static final int UpLevel = 4;
        public static final int LayoutGame = 5;
        public static final int OnlineInfo = 6;
    }

    /**
     * Ordinals follow declaration order, so Failed is ordinal 0.
     */
    public static enum UpdateState {
        Failed,
        LoadVersion,
        LoadVersionFinish,
        LoadVersionFailed,
        MoveDLL,
        MoveDLLFinish,
        MoveDLLFailed,
        MoveResFinish,
        MoveResFailed,
        LoadDLL,
        LoadDLLFinish,
        LoadDLLFailed,
        UnZip,
        UnZipFinish,
        UnZipFailed,
        DownResFinish,
        DownResFailed
    }

    /**
     * Non-static inner class, yet its compile-time constants are still reachable as
     * ConfigInfo.Msg.NAME. Codes run from 1 to 18 with no 7 or 13.
     */
    public class Msg {
        public static final int UPDATE_DOWNLOAD_PROCESS = 1;
        public static final int VERSION_DOWNLOAD_FINISH = 2;
        public static final int VERSION_DOWNLOAD_FAILED = 3;
        public static final int DLL_DOWNLOAD_FINISH = 4;
        public static final int DLL_DOWNLOAD_FAILED = 5;
        public static final int UNZIP_FINISH = 6;
        public static final int UNZIP_FAILED = 8;
        public static final int DLL_MOVE_FINISH = 9;
        public static final int DLL_MOVE_FAILED = 10;
        public static final int BEGIN_Download_DLL = 11;
        public static final int SPLASH_FINISH = 12;
        public static final int File_MOVE_FINISH = 14;
        public static final int File_MOVE_FAILED = 15;
        public static final int File_DOWN_FINISH = 16;
        public static final int File_DOWN_FAILED = 17;
        public static final int Enter_Unity = 18;
    }

    /**
     * Three stages in declared order, first through gotoMain.
     */
    public static enum StartupStage {
        first,
        splashFinish,
        gotoMain
    }
}
