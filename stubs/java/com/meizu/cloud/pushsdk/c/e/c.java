package com.meizu.cloud.pushsdk.c.e;

import com.meizu.cloud.pushsdk.c.c.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the push SDK's tracker base (written from a_2's calls; no registry serves the
 * SDK). Fields: d the session, i whether sessions are checked, j the check interval in unit l,
 * k the executor's thread count. Tracking stamps the payload with the session id, marks the
 * session active unless paused, and keeps the payload in tracked.
 */
public class c {
    protected final a_2 d;
    protected final boolean i;
    protected final long j;
    protected final int k;
    protected final TimeUnit l;
    public final List<b> tracked = new ArrayList<b>();

    public c(a builder) {
        d = builder.session;
        i = builder.sessionChecking;
        j = builder.interval;
        k = builder.threads;
        l = builder.unit;
    }

    public void a(b payload, boolean paused) {
        payload.a("session", d == null ? "" : d.a());
        if (d != null && !paused)
            d.b();
        synchronized (tracked) {
            tracked.add(payload);
        }
        com.meizu.cloud.pushsdk.c.f.c.b("c", "Tracked " + payload + " on " + Thread.currentThread().getName());
    }

    /** The session check: renews the session id after the idle timeout. */
    public void a(a_2 session) {
        boolean renewed = session.c();
        com.meizu.cloud.pushsdk.c.f.c.b("c", "Session checked: " + session.a() + (renewed ? " (new, the last one was idle)" : ""));
    }

    public static class a {
        a_2 session;
        boolean sessionChecking;
        long interval = 15;
        int threads = 2;
        TimeUnit unit = TimeUnit.SECONDS;

        public a session(a_2 value) {
            session = value;
            return this;
        }

        public a sessionChecking(boolean value) {
            sessionChecking = value;
            return this;
        }

        public a interval(long value, TimeUnit valueUnit) {
            interval = value;
            unit = valueUnit;
            return this;
        }

        public a threads(int value) {
            threads = value;
            return this;
        }
    }
}
