/*
 * Plays a file path into this TextureView through a MediaPlayer. A player is opened only when both
 * a path and a Surface exist, so setVideoPath and onSurfaceTextureAvailable each try to open it
 * and the later call succeeds. Preparation is asynchronous; a start() made before it finishes is
 * remembered and applied in the prepared callback.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * 基于 TextureView 的本地视频播放
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mPath;
    private boolean mLooping;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) mMediaPlayer.setLooping(looping);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        } else {
            mStartWhenPrepared = true;
        }
    }

    private void openVideo() {
        if (mPath == null || mSurface == null) return;
        // Any previous player is released first, so a new path replaces the current video.
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setLooping(mLooping);
            mMediaPlayer.setOnPreparedListener(mp -> {
                mPrepared = true;
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
                // isPlaying stops a second start when the listener above already called start().
                if (mStartWhenPrepared && !mp.isPlaying()) mp.start();
            });
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the half-built player is released and mPrepared stays false.
            release();
        }
    }

    private void release() {
        // Cleared first so start() cannot call into a released or null player.
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player goes with the surface; when the texture becomes available again, openVideo
        // reopens the saved path.
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
