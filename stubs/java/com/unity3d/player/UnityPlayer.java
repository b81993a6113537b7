package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Unity engine's UnityPlayer (the engine is not rebuilt). UnitySendMessage logs
 * each message and keeps it, so a run or a test can read what the game would have received.
 */
public class UnityPlayer {
    /** Each kept message as "object|method|message". */
    public static final List<String> sent = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sent) {
            sent.add(gameObject + "|" + method + "|" + message);
        }
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
