/*
 * Holds one role report from the game as public fields and builds it from JSON text, reading one
 * key per field under the same name.
 */
package zt.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Role data that the game hands to submitExtendData; the JSON keys are the field names.
 */
public class WZGameData {
    public int dataType;
    public String userID;
    public int serverID;
    public String serverName;
    public String roleID;
    public String roleName;
    /**
     * roleLevel is kept as text while the counters are ints; optString also turns a number into
     * text, so "roleLevel":30 comes back as "30".
     */
    public String roleLevel;
    public int moneyNum;
    public int vipLevel;
    public long createRoleTime;
    public long updateRoleTime;

    /// JSON 无法解析时 dataType 为 0，不对应任何上报类型
    public static WZGameData ParsegameData(String json) {
        WZGameData data = new WZGameData();
        try {
            // Only this constructor can throw JSONException here. The opt* reads fall back to 0,
            // 0L or "" for a missing or mismatched key instead of throwing, so text that will not
            // parse returns an object with every field at its default.
            JSONObject object = new JSONObject(json);
            data.dataType = object.optInt("dataType");
            data.userID = object.optString("userID");
            data.serverID = object.optInt("serverID");
            data.serverName = object.optString("serverName");
            data.roleID = object.optString("roleID");
            data.roleName = object.optString("roleName");
            data.roleLevel = object.optString("roleLevel");
            data.moneyNum = object.optInt("moneyNum");
            data.vipLevel = object.optInt("vipLevel");
            data.createRoleTime = object.optLong("createRoleTime");
            data.updateRoleTime = object.optLong("updateRoleTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
