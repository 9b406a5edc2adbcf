/*
 * Shows video in a SurfaceView. The view registers itself as its holder's callback, hands the
 * holder to the player whenever the surface changes, and clears it when the surface is destroyed.
 * Sizing works by resizing the view itself. VideoSizeHelper turns the video and view dimensions
 * into a new layout width and height under the current scale type.
 */
package com.health.media.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.health.media.player.IBasePlayer;
import com.health.media.render.helper.VideoSizeHelper;

public class SurfaceRenderView extends SurfaceView implements IRenderView, SurfaceHolder.Callback {

    private IBasePlayer playerAgent;
    SurfaceHolder holder;
    float[] viewSize;
    private VideoSizeHelper videoSizeHelper;

    public SurfaceRenderView(Context context, IBasePlayer playerAgent) {
        super(context);
        this.playerAgent = playerAgent;
        init();
    }

    private void init() {
        videoSizeHelper = new VideoSizeHelper();

        this.holder = getHolder();
        holder.addCallback(this);
        // Requests a 32-bit RGBA surface format before the surface is created.
        holder.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("SurfaceRenderView", "surfaceCreated");
        this.holder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("SurfaceRenderView", "surfaceChanged");
        this.holder = holder;
        if (playerAgent != null) {
            // The display is attached here rather than in surfaceCreated; Android always calls
            // surfaceChanged at least once after creation, with the surface's size.
            playerAgent.setDisplay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("SurfaceRenderView", "surfaceDestroyed");
        this.holder = null;
        if (playerAgent != null) {
            // Detaching here keeps the player from drawing to a surface that no longer exists.
            playerAgent.setDisplay(null);
        }
    }

    @Override
    public void setScaleType(int scaleType) {
        videoSizeHelper.setScaleType(scaleType);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Uses the view's current width and height. Before layout these are zero, the helper
        // returns null and the layout is left unchanged.
        viewSize = videoSizeHelper.getViewSize(videoWidth, videoHeight, getWidth(), getHeight());

        if (viewSize == null || viewSize.length < 2) {
            return;
        }

        // Writes the computed size back through setLayoutParams so the view is laid out again at
        // that size.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = (int) viewSize[0];
        layoutParams.height = (int) viewSize[1];
        setLayoutParams(layoutParams);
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
}
