/*
 * Extends c so each a(payload, paused) call runs later through b.a as a Runnable, and may start
 * one shared scheduler that keeps calling a with the session held in d.
 */
package com.meizu.cloud.pushsdk.c.e.a;

import com.meizu.cloud.pushsdk.c.b.a.b;
import com.meizu.cloud.pushsdk.c.e.c;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class a_2 extends c {
    private static final String TAG = "a";
    private static ScheduledExecutorService sessionChecker;

    public a_2(c.a builder) {
        super(builder);
        b.a(k);
        c();
    }

    @Override
    public void a(final com.meizu.cloud.pushsdk.c.c.b payload, final boolean paused) {
        b.a(new Runnable() {
            public void run() {
                a_2.super.a(payload, paused);
            }
        });
    }

    public void c() {
        // Because the scheduler is static and checked for null, later instances skip creating
        // another; it starts only while i is true, first firing after j and then every j, in units
        // of l.
        if (sessionChecker == null && i) {
            com.meizu.cloud.pushsdk.c.f.c.b(TAG, "Session checking has been resumed.");
            final com.meizu.cloud.pushsdk.c.e.a_2 session = this.d;
            sessionChecker = Executors.newSingleThreadScheduledExecutor();
            sessionChecker.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    a_2.this.a(session);
                }
            }, j, j, l);
        }
    }
}
