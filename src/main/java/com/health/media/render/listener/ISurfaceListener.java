/*
 * Callbacks through which a GL renderer reports its output Surface, size changes and frame updates
 * to its owner.
 */
package com.health.media.render.listener;

import android.view.Surface;

public interface ISurfaceListener {

    void onSurfaceCreated(Surface surface);

    void onSurfaceChanged(int width, int height);

    void onSurfaceUpdate();

}
