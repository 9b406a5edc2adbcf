/*
 * Shows video in a TextureView and keeps its SurfaceTexture across detach and reattach. On the
 * first available texture it wraps it in a Surface and gives that to the player. When the view's
 * texture becomes available again later, the saved texture is reattached instead. Scaling uses a
 * transform matrix from VideoSizeHelper rather than resizing the view, and releaseSurface frees
 * the Surface and texture held here.
 */
package com.health.media.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.health.media.player.IBasePlayer;
import com.health.media.render.helper.VideoSizeHelper;

public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {

    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private IBasePlayer playerAgent;
    private VideoSizeHelper videoSizeHelper;

    public TextureRenderView(Context context, IBasePlayer playerAgent) {
        super(context);
        this.playerAgent = playerAgent;
        init();
    }

    private void init() {
        videoSizeHelper = new VideoSizeHelper();
        setSurfaceTextureListener(this);
    }

    public void setScaleType(int scaleType) {
        videoSizeHelper.setScaleType(scaleType);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {

        // The matrix scales about the view centre. It is null when any size is zero or less, such
        // as before layout, and then the current transform stays.
        Matrix matrix = videoSizeHelper.getViewMatrix(videoWidth, videoHeight, getWidth(), getHeight());

        if (matrix != null) {
            setTransform(matrix);
        }
    }

    @Override
    public void releaseSurface() {
        // Releases the Surface before the SurfaceTexture it wraps and nulls both, so the next
        // available callback builds a new pair.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    @Override
    public Bitmap doScreenShot() {
        // getBitmap copies the current frame at the view's size.
        return getBitmap();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mSurfaceTexture != null) {
            // A retained texture is put back on the view, and the player keeps the Surface it
            // already has, so setSurface is not called again.
            setSurfaceTexture(mSurfaceTexture);
        } else {
            mSurfaceTexture = surface;
            mSurface = new Surface(mSurfaceTexture);
            playerAgent.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the texture itself: it is kept for a
        // reattach and released by releaseSurface when the player is released.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public View getRenderView() {
        return this;
    }

}
