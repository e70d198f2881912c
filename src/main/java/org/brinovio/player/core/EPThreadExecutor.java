/*
 * Supplies one shared background thread pool: 5 core threads, a queue of 10 tasks, and extra
 * threads up to 60 that end after one idle second.
 */
package org.brinovio.player.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */
public class EPThreadExecutor {

    public static Executor getExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread sThread = new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            // Threads run one step below normal priority and are numbered from 1.
            sThread.setPriority(Thread.NORM_PRIORITY - 1);
            return sThread;
        }
    };

    /**
     * While 5 core threads are busy, new tasks wait here. The pool adds threads only when all 10
     * slots are full. At 60 threads with a full queue, the oldest queued task is dropped.
     */
    private static final BlockingQueue<Runnable> sBlockingQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * Declared after the factory and queue because static fields initialize in textual order;
     * placed above them, it would receive nulls.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 60, 1, TimeUnit.SECONDS,
                sBlockingQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
}
