/*
 * Base for handlers that get body keypoints frame by frame and work on them away from the caller's
 * thread. onFrame queues each frame on a dedicated HandlerThread, where the subclass's
 * processPoints runs them in arrival order. start and stop only flip hasStop, which each subclass
 * must check itself, and release drops pending frames and ends the thread.
 */
package com.health.videoplay.util.framedelegate;

import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;

public abstract class BaseFrameDelegate implements IFrameDelegate {
    /**
     * Starts true, so both subclasses here ignore frames until start() is called.
     */
    public boolean hasStop = true;
    private HandlerThread mBgThread;
    private Handler mProcessThreadHandler;

    public BaseFrameDelegate() {
        mBgThread = new HandlerThread("BaseFrameDelegate");
        mBgThread.start();

        mProcessThreadHandler = new Handler(mBgThread.getLooper());
    }

    @Override
    public void onFrame(PointF[] points, boolean success) {
        if (mProcessThreadHandler != null) {
            mProcessThreadHandler.post(() -> processPoints(points, success));
        }
    }

    @Override
    public void start() {
        hasStop = false;
    }

    @Override
    public void stop() {
        hasStop = true;
    }

    @Override
    public void release() {
        // 释放资源
        if (mProcessThreadHandler != null) {
            // Pending frames that have not yet run are discarded; quitSafely then lets the looper
            // end, and join waits for the background thread to finish.
            mProcessThreadHandler.removeCallbacksAndMessages(null);
        }
        if (mBgThread != null) {
            mBgThread.quitSafely();
        }

        try {
            mBgThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public abstract void processPoints(PointF[] points, boolean success);
}
