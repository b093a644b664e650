/*
 * Runs subclasses on one thread pool shared by all instances: start forwards its arguments to
 * executeOnExecutor with that pool instead of AsyncTask's default executor. Threads beyond the
 * core size start only once the 128-slot queue is full, and a task arriving when both the queue
 * and the maximum thread count are full is rejected.
 */
package com.renvezo.radiobox.player;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ExecutorAsyncTask extends AsyncTask {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 processors the core size is 4 and the maximum 17; with 1 processor they are 2 and 3.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final BlockingQueue WORK_QUEUE = new LinkedBlockingQueue(128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    private static final Executor EXECUTOR;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAX_POOL_SIZE, 30, TimeUnit.SECONDS, WORK_QUEUE,
                THREAD_FACTORY);
        // Lets even core threads exit after 30 idle seconds.
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    @SafeVarargs
    public final AsyncTask start(Object... args) {
        return executeOnExecutor(EXECUTOR, args);
    }
}
