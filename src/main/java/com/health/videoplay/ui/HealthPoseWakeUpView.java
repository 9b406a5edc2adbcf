/*
 * Shows a camera surface and turns the body key points it reports into wake-up progress for one
 * listener. Each rendered frame's key points go from the render helper to a CalFrameDelegate set
 * to the wake-up check type. The delegate's four outcomes are posted to the main looper and mapped
 * onto the listener: nobody in view and a wrong action both report progress 0, progress passes its
 * value through, and success gets its own callback. The host forwards resume, pause and destroy
 * through the public methods.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.health.videoplay.R;
import com.health.videoplay.util.CalFrameDelegate;
import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.OnFrameListener;

public class HealthPoseWakeUpView extends RelativeLayout {
    private CameraSurfaceView mCameraSurfaceView;
    private FrameLayout flPose;
    private CalFrameDelegate calFrameDelegate;

    public HealthPoseWakeUpView(Context context) {
        this(context, null);
    }

    public HealthPoseWakeUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Created before the delegate is wired up, because every wake-up callback posts through it.
     */
    private Handler mainHandler;
    public HealthPoseWakeUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run first: the frame listener below is set on mCameraSurfaceView, which only this
        // call assigns.
        initView();
        mainHandler=new Handler(Looper.getMainLooper());
        calFrameDelegate = new CalFrameDelegate();
        calFrameDelegate.setCheckType(CalFrameDelegate.TYPE_WAKEUP_CHECK);
        // Each callback posts a Runnable instead of calling the listener directly, so the listener
        // always runs on the main thread. mListener is read inside run, so a listener set or
        // replaced after registration is the one that receives later updates.
        calFrameDelegate.setOnWakeUpListener(new CalFrameDelegate.OnWakeUpListener() {

            @Override
            public void onWakeUpNobody() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mListener) {
                            mListener.onProgress(0);
                        }
                    }
                });
            }

            @Override
            public void onWakeUpActionError() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mListener) {
                            mListener.onProgress(0);
                        }
                    }
                });
            }

            @Override
            public void onWakeUpProgress(float v) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mListener) {
                            mListener.onProgress(v);
                        }
                    }
                });
            }

            @Override
            public void onWakeUpSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mListener) {
                            mListener.onWakeUpSuccess();
                        }
                    }
                });
            }
        });
        // Every frame's key points reach the delegate with the flag true. The null check matters
        // because this listener outlives construction and keeps being called for as long as the
        // render helper renders.
        mCameraSurfaceView.getRenderHelper().setOnFrameListener(new OnFrameListener() {
            @Override
            public void onFrame(PointF[] keyPoint) {
                if (null != calFrameDelegate) {
                    calFrameDelegate.onFrame(keyPoint, true);
                }
            }
        });
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chh_health_pose_wake_up, this, true);
        mCameraSurfaceView = findViewById(R.id.gl_surface);
        flPose = findViewById(R.id.fl_pose);
    }

    public CameraSurfaceView getCameraSurfaceView() {
        return mCameraSurfaceView;
    }

    public void onCameraResume() {
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.onResume();
        }
    }

    public void onCameraPause() {
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.onPause();
        }
    }

    /**
     * Releases the delegate's resources. The camera itself is paused separately through
     * onCameraPause.
     */
    public void onDestroy() {
        if (null != calFrameDelegate) {
            calFrameDelegate.destroy();
        }
    }

    /**
     * Null until setOnWakeUpProgressListener is called. Until then every posted update is dropped.
     */
    private OnWakeUpProgressListener mListener;

    public void setOnWakeUpProgressListener(OnWakeUpProgressListener mListener) {
        this.mListener = mListener;
    }

    public interface OnWakeUpProgressListener {
        void onProgress(float f);

        void onWakeUpSuccess();
    }
}
