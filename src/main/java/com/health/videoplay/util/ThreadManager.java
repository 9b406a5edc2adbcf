/*
 * Hands work to three places: the main thread through a lazily created Handler, a general pool in
 * ThreadUtils, and one dedicated daemon thread for file work.
 */
package com.health.videoplay.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理：主线程Handler、子线程池、文件读写单线程
 */
public class ThreadManager {
    private static Handler sMainHandler;
    /**
     * Daemon, so a pending file task does not keep the process from exiting; a single thread means
     * file tasks never overlap.
     */
    private static final ExecutorService FILE_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sdk-file");
        t.setDaemon(true);
        return t;
    });

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static void executeOnSubThread(Runnable runnable) {
        ThreadUtils.getInstance().execute(runnable);
    }

    /**
     * 文件操作按提交顺序在同一线程执行
     */
    public static void executeOnFileThread(Runnable runnable) {
        FILE_THREAD.execute(runnable);
    }
}
