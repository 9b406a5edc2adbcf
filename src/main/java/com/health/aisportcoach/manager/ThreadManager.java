package com.health.aisportcoach.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One handler on the main looper and one shared background pool for short jobs.
 */
public class ThreadManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService subThreadPool = Executors.newCachedThreadPool();

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void executeOnSubThread(Runnable runnable) {
        subThreadPool.execute(runnable);
    }
}
