package com.igexin.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the Getui push SDK's PushManager (the SDK and its push server are not rebuilt).
 * Once it is initialised and a callback service is registered, it makes a client id and hands it
 * to that service's onReceiveClientId. It keeps the on/off state, and setTag answers the Getui
 * codes that can be told locally: 20004 not initialised, 20006 empty tag, 20003 duplicate tag,
 * 20002 a second call within a second; else 0.
 */
public class PushManager {
    private static PushManager sInstance;
    private Context context;
    private Class<? extends GTIntentService> intentService;
    private String clientId;
    private boolean turnedOn;
    private long lastTagTime;

    public static synchronized PushManager getInstance() {
        if (sInstance == null)
            sInstance = new PushManager();
        return sInstance;
    }

    public void initialize(Context context, Class<?> userService) {
        this.context = context;
        turnedOn = true;
        deliverClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        deliverClientId();
    }

    private void deliverClientId() {
        if (context == null || intentService == null)
            return;
        if (clientId == null)
            clientId = UUID.randomUUID().toString().replace("-", "");
        try {
            intentService.getDeclaredConstructor().newInstance().onReceiveClientId(context, clientId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean isPushTurnedOn(Context context) {
        return turnedOn;
    }

    public void turnOnPush(Context context) {
        turnedOn = true;
    }

    public void turnOffPush(Context context) {
        turnedOn = false;
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        if (this.context == null)
            return 20004;
        Set<String> names = new HashSet<String>();
        for (Tag tag : tags) {
            if (tag.getName() == null || tag.getName().isEmpty())
                return 20006;
            if (!names.add(tag.getName()))
                return 20003;
        }
        long now = System.currentTimeMillis();
        if (now - lastTagTime < 1000)
            return 20002;
        lastTagTime = now;
        return 0;
    }
}
