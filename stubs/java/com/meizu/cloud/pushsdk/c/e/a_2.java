package com.meizu.cloud.pushsdk.c.e;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the push SDK tracker's session (written from a_2's calls): an id that is renewed
 * once the session has been idle longer than its timeout.
 */
public class a_2 {
    private final long timeoutMillis;
    private String id = UUID.randomUUID().toString();
    private long lastActive = System.currentTimeMillis();

    public a_2(long timeout, TimeUnit unit) {
        timeoutMillis = unit.toMillis(timeout);
    }

    /** The current session id. */
    public synchronized String a() {
        return id;
    }

    /** Marks the session active now. */
    public synchronized void b() {
        lastActive = System.currentTimeMillis();
    }

    /** Starts a new session id when idle past the timeout; true when it did. */
    public synchronized boolean c() {
        long now = System.currentTimeMillis();
        if (now - lastActive <= timeoutMillis)
            return false;
        id = UUID.randomUUID().toString();
        lastActive = now;
        return true;
    }
}
