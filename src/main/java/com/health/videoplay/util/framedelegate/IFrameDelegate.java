/*
 * Contract the camera pipeline drives: feed each frame's points and success flag, start or stop
 * processing, and release resources when done.
 */
package com.health.videoplay.util.framedelegate;

import android.graphics.PointF;

public interface IFrameDelegate {
    void onFrame(PointF[] points, boolean success);

    void start();

    void stop();

    void release();
}
