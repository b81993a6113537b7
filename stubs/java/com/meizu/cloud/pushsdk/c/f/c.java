package com.meizu.cloud.pushsdk.c.f;

/**
 * STAND-IN for the push SDK's log (written from a_2's calls): prints tag and message.
 */
public class c {

    public static void b(String tag, String message) {
        System.out.println(tag + ": " + message);
    }
}
