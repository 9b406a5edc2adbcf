/*
 * Renders video through OpenGL ES 2.0. The constructor builds a GLVideoRender, registers this view
 * as its ISurfaceListener and installs it as the GLSurfaceView renderer. When the renderer reports
 * a Surface, the view forwards it to the player, which then draws into it. Scale type and video
 * size pass straight through to the renderer.
 */
package com.health.media.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.health.media.player.IBasePlayer;
import com.health.media.render.glrender.GLVideoRender;
import com.health.media.render.listener.ISurfaceListener;

public class GLSurfaceRenderView extends GLSurfaceView implements IRenderView, ISurfaceListener {

    private GLVideoRender videoRender;
    private IBasePlayer iBasePlayer;

    public GLSurfaceRenderView(Context context, IBasePlayer playerAgent) {
        super(context);
        // Must come before setRenderer, since GLSurfaceView only accepts the client version before
        // a renderer is set.
        setEGLContextClientVersion(2);
        iBasePlayer = playerAgent;
        videoRender = new GLVideoRender(context);
        videoRender.setISurfaceListener(this);
        // setRenderer starts the GL thread, so it comes last, after the listener is attached.
        setRenderer(videoRender);
    }

    public void setScaleType(int scaleType) {
        videoRender.setScaleType(scaleType);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        videoRender.setVideoSize(videoWidth, videoHeight);
    }

    @Override
    public void releaseSurface() {

    }

    @Override
    public Bitmap doScreenShot() {
        return null;
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void onSurfaceCreated(Surface surface) {
        Log.d("GLSSS","onSurfaceCreated");
        // hand the surface to the player on the UI thread
        post(new Runnable() {
            @Override
            public void run() {
                // The hand-off is skipped when the view was built without a player.
                if (iBasePlayer != null) {
                    iBasePlayer.setSurface(surface);
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.d("GLSSS","onSurfaceChanged");
    }

    @Override
    public void onSurfaceUpdate() {

    }
}
