/*
 * Inflates a layout holding a camera surface and a pose frame, and lets the host reach the surface
 * and pass its resume and pause calls to it. It adds no frame handling of its own.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.health.videoplay.R;
import com.renlario.opengl.CameraSurfaceView;

public class HealthPoseTestView extends RelativeLayout {
    private CameraSurfaceView mCameraSurfaceView;
    private FrameLayout flPose;
    private Handler mainHandler;

    public HealthPoseTestView(Context context) {
        this(context, null);
    }

    public HealthPoseTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthPoseTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void initView() {
        // Attaching to this view makes the inflated layout's root a child of this RelativeLayout,
        // so the findViewById lookups below can find the two inner views.
        LayoutInflater.from(getContext()).inflate(R.layout.chh_health_pose_test, this, true);
        mCameraSurfaceView = findViewById(R.id.gl_surface);
        flPose = findViewById(R.id.fl_pose);
    }

    public CameraSurfaceView getCameraSurfaceView() {
        return mCameraSurfaceView;
    }

    public void onCameraResume() {
        // findViewById returns null when the layout lacks gl_surface, so this check turns the
        // lifecycle call into a no-op in that case instead of throwing.
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.onResume();
        }
    }

    public void onCameraPause() {
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.onPause();
        }
    }
}
