/*
 * Packs the role fields into a Bundle under snake_case keys such as "server_id" and "role_level",
 * one key per argument; the constructor keeps serverId separately and the full Bundle in data,
 * while bundleData builds the same Bundle without an instance.
 */
package com.xy.common.data;

import android.os.Bundle;

/**
 * The current role, as last handed to the SDK.
 */
public class GameUser {
    public String serverId;
    public Bundle data;

    public GameUser(String uid, String serverId, String roleName, String serverName, String roleVip, String roleLevel,
                    String partyName, String roleId, String gender, String professionId, String profession) {
        this.serverId = serverId;
        this.data = bundleData(uid, serverId, roleName, serverName, roleVip, roleLevel, partyName, roleId, gender, professionId, profession);
    }

    public static Bundle bundleData(String uid, String serverId, String roleName, String serverName, String roleVip, String roleLevel,
                                    String partyName, String roleId, String gender, String professionId, String profession) {
        // Null arguments are stored as null values under their keys, not left out.
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("server_id", serverId);
        bundle.putString("role_name", roleName);
        bundle.putString("server_name", serverName);
        bundle.putString("role_vip", roleVip);
        bundle.putString("role_level", roleLevel);
        bundle.putString("party_name", partyName);
        bundle.putString("role_id", roleId);
        bundle.putString("gender", gender);
        bundle.putString("profession_id", professionId);
        bundle.putString("profession", profession);
        return bundle;
    }
}
