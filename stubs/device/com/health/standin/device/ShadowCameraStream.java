// Stand-in for the camera's preview stream into a SurfaceTexture (no camera here): a clock that tells the texture's
// listener a new frame is there, 20 times a second, from when the listener is set until the texture is released.
package com.health.standin.device;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Implements(SurfaceTexture.class)
public class ShadowCameraStream {
    static final int FPS = 20;
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "camera-standin");
        t.setDaemon(true);
        return t;
    });
    @RealObject
    private SurfaceTexture texture;
    private ScheduledFuture<?> frames;

    @Implementation
    protected void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener l) {
        setOnFrameAvailableListener(l, null);
    }

    @Implementation
    protected void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener l, Handler handler) {
        release();
        if (l != null) {
            Object app = RuntimeEnvironment.getApplication();
            frames = CLOCK.scheduleAtFixedRate(() -> {
                if (app != RuntimeEnvironment.getApplication()) {
                    release(); // the app it was made in is gone (the next test has its own)
                } else {
                    l.onFrameAvailable(texture);
                }
            }, 1000 / FPS, 1000 / FPS, TimeUnit.MILLISECONDS);
        }
    }

    @Implementation
    protected void release() {
        if (frames != null) {
            frames.cancel(false);
        }
    }

    @Implementation
    protected long getTimestamp() {
        // The call's time, not the latest frame's as in SurfaceTexture.
        return System.nanoTime();
    }
}
