/*
 * Callback that receives the first detected skeleton's joints each processed frame, or null when
 * none.
 */
package com.renlario.opengl;

import android.graphics.PointF;

public interface OnFrameListener {
    void onFrame(PointF[] points);
}
