/*
 * Lazily creates one shared thread pool, using double-checked locking on the class. The pool keeps
 * as many core threads as there are processors. Because a SynchronousQueue holds no tasks, each
 * submission goes to an idle thread or starts a new one without limit. Threads beyond the core
 * count end after 30 idle seconds.
 */
package com.health.videoplay.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程工具类
 */
public class ThreadUtils {
    private static final String TAG = "ThreadUtils";

    private static ExecutorService threadPool;

    /**
     * 获取线程池的方法
     */
    public static ExecutorService getInstance() {

        if (threadPool == null) {

            synchronized (ThreadUtils.class) {
                if (threadPool == null) {

                    int cpuCount = Runtime.getRuntime().availableProcessors();

                    //创建一个线程池
                    threadPool = new ThreadPoolExecutor(
                            cpuCount,//核心线程数
                            Integer.MAX_VALUE,//最大线程数

                            30, TimeUnit.SECONDS,//空闲线程存活时间

                            new SynchronousQueue<Runnable>()//任务队列
                    );
                }
            }
        }

        return threadPool;
    }



}
