/*
 * Holds process-wide settings as public static fields: game, app and SDK versions, package name,
 * device and network identifiers, user ids and key names. Every field except the two KEY_
 * constants is non-final, so any code can read or overwrite it. The strings start empty and the
 * numeric versions start at zero until something sets them.
 */
package com.xy.common.data;

public class XYConfig {
    /**
     * These two are final, unlike every field below, so their names stay fixed.
     */
    public static final String KEY_GAME_ID = "gameId";
    public static final String KEY_GINGER = "ginger";
    public static String gameId = ""; //游戏id
    public static String appVersionName = ""; //游戏版本号
    public static int appVersion = 0; //游戏数字版本号
    public static String sdkVersionName = ""; //SDK版本号
    public static int sdkVersion = 0; //SDK数字版本号
    public static String packageName = ""; //包名

    public static String mac = ""; //MAC地址
    public static String netType = ""; //联网方式：wifi，4G。。。
    public static String imei = ""; //系统ID
    public static String bdVid = ""; //bd_vid
    public static String carrier = ""; //运营商
    public static String oaid = ""; //oaid
    public static String desginId = "";
    public static String aid = ""; //设备id
    public static String model = ""; //机型类型
    public static String mfr = ""; //手机制造商
    public static String res = ""; //分辨率
    public static String release = ""; //设备型号

    public static String uid = ""; //xyou uid
    public static String appId = "";//小游appId

    public static String ginger = "";
    /**
     * These name strings are non-final too, so they can be reassigned at runtime like the values
     * above.
     */
    public static String CHANNEL_KEY = "xyychannel";
    public static String STRING_APPKEY = "XOPENSDK_APPKEY";

    public static String STRING_AID = "AID";
    public static String AES_KEY = "YOUR_AES_KEY";
    public static String KELE_KEY = "YOUR_KELE_KEY";
    public static String B_KEY = "YOUR_B_KEY";
    public static String A_KEY = "YOUR_A_KEY";
    public static String LINXIAO_KEY = "YOUR_LINXIAO_KEY";
    public static String DANA_KEY = "YOUR_DANA_KEY";
    public static String TQAES_KEY = "YOUR_TQAES_KEY";
    public static String YWAES_KEY = "YOUR_YWAES_KEY";
    public static String ANJIUAES_KEY = "YOUR_ANJIUAES_KEY";
    public static String QIAAES_KEY = "YOUR_QIAAES_KEY";


    public static String ACTION_ACTIVITY_CONTROL = "activity_control";
    public static String CONTROL_CLOSE_ALL = "close_all";

}
