// Stand-in for the GPU's render thread of GLSurfaceView (no EGL or GPU here): a thread that runs the view's Renderer.
package com.health.standin.device;

import android.opengl.GLSurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * As on a device: setRenderer starts the thread; once the view is laid out the surface is created and sized
 * (again after each onPause/onResume); every requestRender (or every tick when the mode is continuous) draws a frame;
 * queueEvent runs on the thread in order. The thread ends when the view leaves its window or when the app it was made
 * in is gone (the next test has its own).
 */
@Implements(GLSurfaceView.class)
public class ShadowRenderThread extends ShadowGLSurfaceView {
    /**
     * Every GL call does nothing and gives 0, false or null, where a device's GL10 draws and
     * reports real state.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (p, m, a) -> m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null);
    @RealObject
    private GLSurfaceView view;
    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();
    private volatile boolean dirty, paused, continuous = true, surface;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        Object app = RuntimeEnvironment.getApplication();
        // No check for an earlier renderer: each call starts another thread, where GLSurfaceView
        // throws IllegalStateException.
        Thread t = new Thread(() -> loop(renderer, app), "GLThread-standin");
        t.setDaemon(true);
        t.start();
    }

    @Implementation
    protected void setRenderMode(int mode) {
        continuous = mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    }

    @Implementation
    protected void requestRender() {
        dirty = true;
        events.offer(() -> { });
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        events.offer(r);
    }

    @Implementation
    protected void onPause() {
        paused = true;
        surface = false;
    }

    @Implementation
    protected void onResume() {
        paused = false;
    }

    private void loop(GLSurfaceView.Renderer renderer, Object app) {
        boolean attached = false;
        try {
            while (app == RuntimeEnvironment.getApplication()) {
                Runnable r = events.poll(continuous ? 50 : 200, TimeUnit.MILLISECONDS);
                if (r != null) {
                    r.run();
                }
                attached |= view.isAttachedToWindow();
                if (attached && !view.isAttachedToWindow()) {
                    break;
                }
                if (paused || view.getWidth() == 0 || view.getHeight() == 0) {
                    continue;
                }
                if (!surface) {
                    surface = true;
                    // The EGLConfig is null here; GLSurfaceView passes the config it chose.
                    renderer.onSurfaceCreated(GL, null);
                    renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
                }
                if (dirty || continuous) {
                    dirty = false;
                    renderer.onDrawFrame(GL);
                }
            }
        } catch (InterruptedException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
