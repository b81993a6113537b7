package com.xy.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the platform's account and payment service (sign-in and billing are not rebuilt).
 * Login signs in a local guest account: its id is kept per install, each login gets a fresh
 * token. Payments answer unpaid unless a test marks them paid with setPaid. Role data is kept
 * as it was sent.
 */
public final class PlatformService {
    private static boolean paid = false;
    private static String signedIn;
    private static final Map<String, Bundle> roles = new HashMap<String, Bundle>();

    private PlatformService() {
    }

    /** Signs in the guest account; answers {id, token}. */
    public static String[] login(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("platform_guest", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = String.valueOf(100000 + (UUID.randomUUID().getLeastSignificantBits() & 0xFFFFFF));
            prefs.edit().putString("id", id).apply();
        }
        signedIn = id;
        return new String[]{id, UUID.randomUUID().toString().replace("-", "")};
    }

    public static void logout() {
        signedIn = null;
    }

    public static String signedInId() {
        return signedIn;
    }

    /** True only after a test's own call to setPaid(true). */
    public static boolean pay(Bundle order) {
        return paid;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void submitRole(String kind, Bundle data) {
        roles.put(kind, new Bundle(data));
    }

    public static Bundle role(String kind) {
        return roles.get(kind);
    }
}
