package com.meizu.cloud.pushsdk.c.b.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the push SDK tracker's executor (written from a_2's calls): a(size) sets the
 * number of threads before the first task, a(task) runs a task on the pool.
 */
public class b {
    private static ExecutorService executor;
    private static int threads = 2;

    public static synchronized void a(int size) {
        threads = size;
    }

    public static synchronized void a(Runnable task) {
        if (executor == null)
            executor = Executors.newFixedThreadPool(threads);
        executor.execute(task);
    }
}
