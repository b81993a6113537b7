/*
 * Checks the tracker's threading and session rules. Payloads passed to the tracker are recorded
 * later, not during the call, and the recorded payload carries the session's value at that time. A
 * second tracker is then built on a separate session; after 400 ms the first session's value must
 * have changed while the second's stays the same.
 */
package com.meizu.cloud.pushsdk.c.e.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.meizu.cloud.pushsdk.c.c.b;
import com.meizu.cloud.pushsdk.c.e.c;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TrackerTest {

    /**
     * The list is filled from another thread, so its size is read under the list's own lock.
     */
    private static int tracked(a_2 tracker) {
        synchronized (tracker.tracked) {
            return tracker.tracked.size();
        }
    }

    @Test
    public void payloadsRunOnExecutorAndFirstTrackerChecksItsSession() throws Exception {
        com.meizu.cloud.pushsdk.c.e.a_2 session = new com.meizu.cloud.pushsdk.c.e.a_2(100, TimeUnit.MILLISECONDS);
        a_2 tracker = new a_2(new c.a().session(session).sessionChecking(true).interval(50, TimeUnit.MILLISECONDS).threads(1));
        CountDownLatch release = new CountDownLatch(1);
        com.meizu.cloud.pushsdk.c.b.a.b.a(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        String first = session.a();
        tracker.a(new b().a("event", "open"), false);
        tracker.a(new b().a("event", "click"), false);
        // While the queued task waits on release, neither payload has been recorded yet.
        assertEquals(0, tracked(tracker));
        release.countDown();
        // Polls up to 100 × 10 ms for both payloads to appear.
        for (int i = 0; i < 100 && tracked(tracker) < 2; i++)
            Thread.sleep(10);
        assertEquals(2, tracked(tracker));
        assertEquals(first, tracker.tracked.get(0).a().get("session"));

        com.meizu.cloud.pushsdk.c.e.a_2 later = new com.meizu.cloud.pushsdk.c.e.a_2(100, TimeUnit.MILLISECONDS);
        String laterId = later.a();
        new a_2(new c.a().session(later).sessionChecking(true).interval(50, TimeUnit.MILLISECONDS));
        Thread.sleep(400);
        assertNotEquals(first, session.a());
        assertEquals(laterId, later.a());
    }
}
