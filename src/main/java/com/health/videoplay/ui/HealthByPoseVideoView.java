/*
 * Hosts a pose-tracked exercise video screen: a player view, a camera preview whose frames yield
 * body points, and overlays for wake-up progress, calorie particles, combo counts, a rest
 * countdown and error tips. startVideo parses the course JSON into a SportExecuteModel, configures
 * the player and creates a JZPlayPresenter, which this view then answers through its
 * IVideoPlayView methods such as playWithPath, setWakeupState and playComplete. Each camera frame
 * is passed to the presenter's CalFrameDelegate. That delegate's distance callback turns movement
 * into heat and particle bursts, and the same frames are used to pause playback when nobody stays
 * in front of the camera. Most UI updates are posted to a main-looper Handler so callers on other
 * threads can invoke them, and playComplete clears that Handler's queue. Most public getters
 * return zero-like defaults until startVideo has created the presenter.
 */
package com.health.videoplay.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.health.media.PlayerConfig;
import com.health.media.PlayerEvent;
import com.health.media.player.PlayerVideoView;
import com.health.media.playercallback.PlayerEventListener;
import com.health.player.util.PlayerConfigUtil;
import com.health.videoplay.R;
import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.SportExecuteModel;
import com.health.videoplay.util.AngleCalculateHelper;
import com.health.videoplay.util.AnimationActionUtils;
import com.health.videoplay.util.CalFrameDelegate;
import com.health.videoplay.util.DisplayUtils;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.ParticleAnimUtils;
import com.health.videoplay.util.StringUtils;
import com.health.videoplay.util.ThreadManager;
import com.health.videoplay.util.imageframe.ImageFrameHandler;
import com.health.videoplay.widget.CircularCountDownView;
import com.health.videoplay.widget.PositionReminderView;
import com.health.videoplay.widget.WakeUpProgressView;
import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.CircleView;
import com.renlario.opengl.OnFrameListener;
import com.renlario.opengl.RenderHelper;
import com.renlario.opengl.utils.LimitQueue;

import java.lang.reflect.Array;
import java.util.List;

public class HealthByPoseVideoView extends ConstraintLayout implements IVideoPlayView {

    private static final boolean isTest = false;

    protected ImageView mTipAnim;
    private PlayerVideoView mVideoView;
    public ImageView mIvCourse;

    protected FrameLayout layoutVideo;
    private SportExecuteModel mSportExecuteModel;
    private Animation animInRight;
    private CircleView circleView;
    private double currentConsumeHeat;
    /**
     * Timestamp in milliseconds used by the leave-screen check in onFrame; 0 means no frame has
     * been seen yet, and after that every frame that fails the leave condition refreshes it to the
     * current time.
     */
    private long noBodyOnScreenTime = 0;
    /**
     * Heat needed for one particle burst; calHeatByDistance output is divided by it and floored,
     * so a reading below 2.0 emits nothing and is not added to currentConsumeHeat either.
     */
    private double heatPerHit = 2.0;
    private double remainHeatAfterEmit;
    /**
     * Upper bound on particles launched by a single emitConsumeAnim call, however large the hit
     * count.
     */
    private int maxHitCount = 6;
    /**
     * Side code from setSideAnim, read when the player reports PLAYER_PREPARED to choose which
     * side reminder to start.
     */
    private String targetSide;
    private JZPlayPresenter mPresenter;
    private CircularCountDownView mRestLayout;
    private PositionReminderView mPrvSideLayout;
    private String currentSide;
    private String currentActionName;
    private String nextActionName;
    private TextView mTvActionTimeRemain;

    private TextView mTxtActionErrorTips;

    private ImageFrameHandler imgFrameHandler;
    protected View flLoading;
    private FrameLayout mIvCountAnim;
    private FrameLayout mFlPose;
    private ConstraintLayout mFlWakeUp;
    private WakeUpProgressView mWakeupProgress;

    private long timeWhenStopped;
    private ImageView mIvNum1;
    private ImageView mIvNum2;
    private ImageView mIvNumJia;
    private FrameLayout mFlTipsAnim;
    private ValueAnimator pAnim;
    private ImageView mIvVideoMask;
    private LottieAnimationView mLottieCal;
    private TextView mTvCal;
    /**
     * Last state applied by changeWakeUpState; it starts at 0, which equals WAKEUP_STATE_NOBODY.
     */
    private int currentWakeupState;
    /**
     * State codes accepted by setWakeupState; once SUCESS is reached it blocks NOBODY,
     * ACTION_ERROR and ACTION_RIGHT until a HIDE arrives.
     */
    public static final int WAKEUP_STATE_NOBODY = 0;
    public static final int WAKEUP_STATE_ACTION_ERROR = 1;
    public static final int WAKEUP_STATE_ACTION_RIGHT = 2;
    public static final int WAKEUP_STATE_SUCESS = 3;
    public static final int WAKEUP_STATE_HIDE = 4;
    /**
     * Main-looper handler through which calls from other threads reach the views; it is created
     * after initView, which does not use it.
     */
    private Handler mainHandler;


    public HealthByPoseVideoView(Context context) {
        this(context, null);
    }


    public HealthByPoseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthByPoseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Inflates the layout into this ConstraintLayout and caches its child views; the CircleView is
     * only created and added over the pose frame when GlobalUtils.getCircleMode() is true, which
     * is why every later use of circleView checks for null.
     */
    private void initView() {
        inflate(getContext(), R.layout.chh_health_pose_video_view, this);
        mVideoView = findViewById(R.id.exo_play_view);
        mCameraSurfaceView = findViewById(R.id.gl_surface);
        mTxtActionErrorTips = findViewById(R.id.txt_action_error_tips);
        layoutVideo = findViewById(R.id.layout_video);
        mTipAnim = findViewById(R.id.iv_anim);
        flLoading = findViewById(R.id.fl_loading);
        mFlPose = findViewById(R.id.fl_pose);
        animInRight = AnimationUtils.loadAnimation(getContext(), R.anim.chh_slide_in_right);
        mWakeupProgress = findViewById(R.id.wakeup_progress);
        resizeWidth();

        mIvCourse = findViewById(R.id.iv_course);
        mIvCountAnim = findViewById(R.id.iv_count_anim);
        mIvVideoMask = findViewById(R.id.iv_video_mask);
        mFlWakeUp = findViewById(R.id.fl_wake_up);
        mLottieCal = findViewById(R.id.lottie_cal);
        mTvCal = findViewById(R.id.tv_cal);

        if (GlobalUtils.getCircleMode()) {
            circleView = new CircleView(getContext());
            circleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mFlPose.addView(circleView);
        }

        mRestLayout = findViewById(R.id.restLayout);
        mPrvSideLayout = findViewById(R.id.prv_side_layout);
        mTvActionTimeRemain = findViewById(R.id.tv_action_time_remain);
        mIvNum1 = findViewById(R.id.iv_num_1);
        mIvNum2 = findViewById(R.id.iv_num_2);
        mFlTipsAnim = findViewById(R.id.fl_tips_anim);
        mIvNumJia = findViewById(R.id.iv_num_jia);
    }


    /**
     * 初始化播放器
     */
    private void initializePlayer() {
        // Configures the player to loop and to report events to mPlayerEventListener; startVideo
        // calls this before the presenter exists, so the listener is in place before any path is
        // played.
        mVideoView.setPlayerConfig(new PlayerConfig.Builder()
                .setUsePlayerType(PlayerConfigUtil.getPlayerType())
                .setRenderType(PlayerConfigUtil.getSurfaceType())
                .setLooping()
                .build());

        mVideoView.setPlayerEventListener(mPlayerEventListener);

    }

    /**
     * Delegates to the presenter, so it needs startVideo to have created one first.
     */
    public boolean isZhongyi() {
        return mPresenter.isZhCourse();
    }

    public void startVideo(String strJson, int executePos) {
        // A JSON that parses to null stops here and leaves mPresenter null; the getters further
        // down then return their default values.
        mSportExecuteModel = JSON.parseObject(strJson, SportExecuteModel.class);
        if (mSportExecuteModel == null) return;
        initializePlayer();
        // The presenter is given this view, then initialized with the parsed model and the
        // starting position executePos.
        mPresenter = new JZPlayPresenter(this);
        mPresenter.init(getContext(), mSportExecuteModel, executePos);


        mIvCourse.setImageResource(R.drawable.img_mrt);
        mIvCourse.setVisibility(View.VISIBLE);
        mIvVideoMask.setVisibility(View.VISIBLE);
        showCourseImage();
        // The frame delegate starts in wake-up checking mode, matching the wake-up listener and
        // background started just below.
        mPresenter.getCalFrameDelegate().setCheckType(CalFrameDelegate.TYPE_WAKEUP_CHECK);

        //设置唤醒事件监听器
        mPresenter.setUpWakeupListener();
        mPresenter.playWakeupBg();

        // Distance readings only count while the presenter reports node type 2. Example: a value
        // of 5 gives 5 × 1.434 × 0.6 = 4.302 heat and floor(4.302 / 2.0) = 2 hits, so 4.302 is
        // added to the total and two particles are emitted; a value of 2 gives 1.7208 heat and 0
        // hits, so nothing is added.
        mPresenter.getCalFrameDelegate().setOnDistancelistener(new CalFrameDelegate.OnDistancelistener() {
            @Override
            public void onDistance(double value) {
                if (mPresenter.getCurrentNodeType() != 2) {
                    return;
                }
                MLog.d("HealthJWVideoView", "mJwCalFrameDelegate.dis:" + value);
                double cal = calHeatByDistance(value);
                MLog.d("HealthJWVideoView", "mJwCalFrameDelegate.cal:" + cal);
                int hit = (int) Math.floor(cal / heatPerHit);

                if (hit > 0) {
                    currentConsumeHeat += cal;
                    setCurrentConsumeHeat();
                    emitConsumeAnim(hit);
                }

            }
        });

        // Runs for each camera frame: updates the optional CircleView, forwards the points and the
        // on-screen flag to the presenter's CalFrameDelegate, then runs the leave-screen check.
        mCameraSurfaceView.getRenderHelper().setOnFrameListener(new OnFrameListener() {
            @Override
            public void onFrame(PointF[] points) {
                boolean isBodyOnScreen = mCameraSurfaceView.getRenderHelper().isBodyOnScreen(points);
                if (circleView != null) {
                    // With a null array or fewer than 14 points the circle is reset to (0, 0) and
                    // any drawn points are cleared.
                    if (points == null || points.length <= 13) {
                        circleView.setCircle(0, 0);
                        if (GlobalUtils.isShowPoint()) {
                            circleView.setPoint(null);
                        }
                    } else {
                        circleView.setPreWH(mCameraSurfaceView.getRenderHelper().getImageWidth(),
                                mCameraSurfaceView.getRenderHelper().getImageHeight());
                        PointF point = mCameraSurfaceView.getRenderHelper().getFootPoint(points);
                        // The circle is only placed at the foot point when one is found and the
                        // body also counts as on screen.
                        if (point == null || !isBodyOnScreen) {
                            circleView.setCircle(0, 0);
                        } else {
                            circleView.setCircle(point.x, point.y);
                        }
                        if (GlobalUtils.isShowPoint()) {
                            PointF[] pps = mCameraSurfaceView.getRenderHelper().mapAllPoint(points);
                            circleView.setPoint(pps);
                        }
                    }
                }
                MLog.d("_____", "onFrame:bodyOnScreen=" + isBodyOnScreen);
                mPresenter.getCalFrameDelegate().onFrame(points, isBodyOnScreen);

                //判断离场
                if (!isBodyOnScreen && mPresenter.getCurrentNodeType() == 2
                        && mPresenter.getCurrentActionRemainTime() > 1000) {
                    // Leave-screen check, applied only during node type 2 with more than 1000 ms
                    // of the action left. Because every frame outside this branch refreshes
                    // noBodyOnScreenTime, the gap runs from the last such frame. Example: last
                    // on-screen frame at 10000 ms, absent frames at 12000 (gap 2000, nothing
                    // happens) and 13050 (gap 3050, pause).
                    if (noBodyOnScreenTime == 0) {
                        noBodyOnScreenTime = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - noBodyOnScreenTime > 3000) {
                        noBodyOnScreenTime = System.currentTimeMillis();
                        // Pausing is skipped while the wake-up overlay is visible, but the stamp
                        // was still reset, so the next attempt waits another 3000 ms.
                        if (mFlWakeUp.getVisibility() == GONE) {
                            mPresenter.nobodyPause();
                        }
                    }
                } else {
                    noBodyOnScreenTime = System.currentTimeMillis();
                }
            }
        });

    }

    /**
     * Can be called from any thread; the change itself is applied on the main thread.
     */
    public void setWakeupState(int state, int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                changeWakeUpState(state, progress);
            }
        });
    }

    /**
     * Applies a wake-up state to the overlay, mask and progress view. A repeat of the current
     * state is ignored, except ACTION_RIGHT, which then updates only the progress. The progress
     * view's wake-up state is set to 1 for SUCESS, ACTION_ERROR and ACTION_RIGHT, and to 0 for
     * NOBODY and HIDE.
     */
    private synchronized void changeWakeUpState(int state, int progress) {
        switch (state) {
            case WAKEUP_STATE_SUCESS:
                // SUCESS also hides the course image and fills the progress to 100.
                if (currentWakeupState == WAKEUP_STATE_SUCESS) {
                    return;
                }
                currentWakeupState = WAKEUP_STATE_SUCESS;
                mIvCourse.setVisibility(View.GONE);
                mFlWakeUp.setVisibility(View.VISIBLE);
                mIvVideoMask.setVisibility(View.VISIBLE);
                mWakeupProgress.setProgress(100);
                mWakeupProgress.setWakeUpState(1);
                break;
            case WAKEUP_STATE_NOBODY:
                // Because currentWakeupState starts at WAKEUP_STATE_NOBODY, the first NOBODY
                // request returns here without showing the overlay.
                if (currentWakeupState == WAKEUP_STATE_NOBODY) {
                    return;
                }

                if (currentWakeupState == WAKEUP_STATE_SUCESS) {
                    return;
                }
                currentWakeupState = WAKEUP_STATE_NOBODY;

                mFlWakeUp.setVisibility(View.VISIBLE);
                mIvVideoMask.setVisibility(View.VISIBLE);
                mWakeupProgress.setProgress(0);
                mWakeupProgress.setWakeUpState(0);
                break;
            // HIDE is the only state that can leave SUCESS; it hides the overlay and mask and
            // zeroes the progress.
            case WAKEUP_STATE_HIDE:
                if (currentWakeupState == WAKEUP_STATE_HIDE) {
                    return;
                }

                currentWakeupState = WAKEUP_STATE_HIDE;

                mFlWakeUp.setVisibility(View.GONE);
                mIvVideoMask.setVisibility(View.GONE);
                mWakeupProgress.setProgress(0);
                mWakeupProgress.setWakeUpState(0);
                break;
            case WAKEUP_STATE_ACTION_ERROR:
                if (currentWakeupState == WAKEUP_STATE_ACTION_ERROR) {
                    return;
                }

                if (currentWakeupState == WAKEUP_STATE_SUCESS) {
                    return;
                }

                currentWakeupState = WAKEUP_STATE_ACTION_ERROR;

                mFlWakeUp.setVisibility(View.VISIBLE);
                mIvVideoMask.setVisibility(View.VISIBLE);
                mWakeupProgress.setProgress(0);
                mWakeupProgress.setWakeUpState(1);
                break;
            case WAKEUP_STATE_ACTION_RIGHT:

                // Repeated ACTION_RIGHT calls only advance the progress and leave visibility
                // alone.
                if (currentWakeupState == WAKEUP_STATE_ACTION_RIGHT) {
                    mWakeupProgress.setProgress(progress);
                    return;
                }

                if (currentWakeupState == WAKEUP_STATE_SUCESS) {
                    return;
                }

                currentWakeupState = WAKEUP_STATE_ACTION_RIGHT;

                mFlWakeUp.setVisibility(View.VISIBLE );
                mIvVideoMask.setVisibility(View.VISIBLE);
                mWakeupProgress.setProgress(progress);
                mWakeupProgress.setWakeUpState(1);
                break;
        }
    }


    /**
     * Posts the running total to the label as a truncated int, so 4.302 shows as 4.
     */
    public void setCurrentConsumeHeat() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvCal.setText("" + (int) currentConsumeHeat);
            }
        });
    }

    /**
     * Launches min(hit, maxHitCount) particle animations 100 ms apart; hit 9 gives six launches,
     * at 0, 100 and so on up to 500 ms. The view's context must be an Activity, since it is cast
     * for ParticleAnimUtils.
     */
    public void emitConsumeAnim(int hit) {
        for (int i = 0; i < (hit > maxHitCount ? maxHitCount : hit); i++) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ParticleAnimUtils.emitKcalAnim((Activity) getContext(), mLottieCal, R.drawable.icon_cal);
                }
            }, i * 100);
        }
    }

    @Override
    public void internalPauseVideo() {
        // Only the pause is posted to the main thread; stopTimer runs straight away on the
        // caller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.pause();
            }
        });
        stopTimer();
    }

    @Override
    public void internalResumeVideo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.start();
            }
        });
    }

    /**
     * Takes whole seconds; the value is multiplied by 1000 because formatTimeLength is given
     * milliseconds.
     */
    public void setActionTimeRemain(int second) {
        int finalSecond = second;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvActionTimeRemain.setText(StringUtils.formatTimeLength(finalSecond * 1000));
            }
        });
    }

    @Override
    public void showCourseImage() {

    }

    @Override
    public void showComboCount(int count) {
    }

    @Override
    public void startTimer() {
    }

    @Override
    public void stopTimer() {
    }

    /**
     * Tears down in order: frame animation, side reminders, camera, CircleView, then the
     * presenter. With a presenter, handlerPause runs here and exitPlay runs on a ThreadManager
     * worker thread; without one, the listener's videoExit is called with null. The player is
     * paused, released and set to null last, so a second call skips that step.
     */
    public void stopVideo() {
        if (imgFrameHandler != null) {
            imgFrameHandler.stop();
        }
        if (mPrvSideLayout != null) {
            mPrvSideLayout.releaseAll();
        }
        onCameraPause();
        MLog.d("VideoView", "_______stopVideo");
        if (circleView != null) {
            circleView.release();
        }
        if (mPresenter != null) {
            mPresenter.handlerPause();
            ThreadManager.executeOnSubThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.exitPlay();
                }
            });
        } else {
            if (mVideoPlayListener != null) {
                mVideoPlayListener.videoExit(null);
            }
        }
        if (mVideoView != null) {
            mVideoView.pause();
            mVideoView.release();
            mVideoView = null;
        }
    }

    @Override
    public void timerZero() {

    }

    @Override
    public void show321View(final boolean is, final Runnable animEndRunnable) {
        // When is is true, the count-down shows "3", "2", "1", "GO" on the main thread, hides
        // itself and then runs animEndRunnable if one is given. When is is false it only hides the
        // count-down view, and animEndRunnable never runs.
        if (is) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvCountAnim.setVisibility(View.VISIBLE);
                    AnimationActionUtils.startCountDownAnim(mIvCountAnim, new AnimationActionUtils.OnCountDownFinish() {
                        @Override
                        public void onFinish() {
                            mIvCountAnim.setVisibility(View.GONE);
                            if (animEndRunnable != null)
                                animEndRunnable.run();
                        }
                    }, "3", "2", "1", "GO");
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvCountAnim.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void showNobodyView(final boolean is) {
        // Toggles the overlay and mask directly and resets progress without touching
        // currentWakeupState, so a later setWakeupState call that matches the stored state is
        // still skipped, even if this call changed what is shown.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWakeupProgress.setProgress(0);
                mFlWakeUp.setVisibility(is ? View.VISIBLE : View.GONE);
                mIvVideoMask.setVisibility(is ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void setNobodyWakeupProgress(int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWakeupProgress.setProgress(progress);
            }
        });
    }

    @Override
    public void showBodyPart(List<String> listPart) {
    }

    @Override
    public void setLog(String logText) {
    }


    /**
     * This and the getters below report defaults such as false, 0 or "0.0" until startVideo has
     * created the presenter.
     */
    public boolean isPlaying() {
        if (mPresenter != null) {
            return mPresenter.isPlaying();
        }
        return false;
    }

    /**
     * Ignored before startVideo; otherwise the time is handed to the presenter's
     * playVideoByPosition.
     */
    public void seekTo(int time) {
        if (mPresenter != null) {
            mPresenter.playVideoByPosition(time);
        }
    }

    public double getConsumeKcal() {
        if (mPresenter == null) return 0;
        return mPresenter.getActinConsumeKcal();
    }

    public double getTotalConsumeKcal() {
        if (mPresenter == null) return 0;
        return mPresenter.getTotalHeat();
    }

    public long getVideoTimeLength() {
        if (mPresenter == null) return 0L;
        return mPresenter.getTotalMilliens();
    }

    public long getCurrentPlayTime() {
        if (mPresenter == null) return 0L;
        return mPresenter.getProgressTime();
    }

    public float getCorrectPercent() {
        if (mPresenter == null) return 0f;
        return mPresenter.getActionCorrect();
    }


    private CameraSurfaceView mCameraSurfaceView;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Passes the host's lifecycle on to the camera surface; stopVideo also calls onCameraPause
     * during teardown.
     */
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

    public String getCurrentActionScore() {
        if (mPresenter != null) {
            return mPresenter.getCurrentActionScore();
        }
        return "0.0";
    }

    @Override
    public void playCoutDown(String path) {
        // Stores the path for getVideoPath and starts playback from 0 ms without checking that the
        // file exists.
        MLog.d("path:___" + path);
        mVideoPath = path;
        mVideoView.startPlay(Uri.parse(mVideoPath), 0L);
    }

    @Override
    public void playWithPath(String path, int nodeType) {

        // A missing file is skipped by asking the presenter for the next video, and mVideoPath
        // keeps the previous path.
        if (!FileUtils.fileExists(path)) {
            mPresenter.playNextVideo();
            return;
        }

        mVideoPath = path;
        MLog.d("path:___" + path);
        mVideoView.startPlay(Uri.parse(mVideoPath), 0L);
    }

    @Override
    public void playEnd() {
        // Releases the player and drops the reference, so a later stopVideo skips the player
        // teardown.
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    public void setVideoPlayListener(IVideoPlayListener listener) {
        mVideoPlayListener = listener;
    }

    public IVideoPlayListener getVideoPlayListener() {
        return mVideoPlayListener;
    }

    private IVideoPlayListener mVideoPlayListener;
    /**
     * Set on the first PLAYER_PREPARED event so the prepared listener fires once per view, even
     * though the player loops and new paths can be played.
     */
    private boolean hasPrepared = false;
    /**
     * Digit drawables indexed by value from 0 to 9, used by setPerfectComboAnim for each digit of
     * the count.
     */
    private int[] numImageIds = new int[]{
            R.drawable.num_0,
            R.drawable.num_1,
            R.drawable.num_2,
            R.drawable.num_3,
            R.drawable.num_4,
            R.drawable.num_5,
            R.drawable.num_6,
            R.drawable.num_7,
            R.drawable.num_8,
            R.drawable.num_9,
    };


    @Override
    public void showErrorTips(final String eventMsg, final String detailMsg) {
        // Empty messages are dropped, and so is any tip that arrives while another is still on
        // screen.
        if (TextUtils.isEmpty(eventMsg)) return;
        if (mTxtActionErrorTips.getVisibility() != View.GONE) {
            return;
        }

        // The hide is scheduled 2000 ms ahead before the text is shown, so each tip stays up for
        // two seconds from this call.
        mTxtActionErrorTips.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTxtActionErrorTips != null) {
                    mTxtActionErrorTips.setVisibility(View.GONE);
                }

            }
        }, 2000);
        mTxtActionErrorTips.setText(eventMsg);
        mTxtActionErrorTips.setVisibility(View.VISIBLE);
        mTxtActionErrorTips.startAnimation(animInRight);
    }


    /**
     * Asks the camera surface for a pixel read. In the callback it picks one skeleton from the
     * render helper's recent-frame queue and passes it, the bitmap and the rules to the
     * presenter's getBody together with the current isMove flag.
     */
    @Override
    public void getBitmapForCamera(String actionID, long nodeStartTimeMills, long poseTimeMills, List<SportExecuteModel.HumanBodyLabelInfo> actionRules) {
        //从缓存帧中挑选可用的骨骼点
        mCameraSurfaceView.readPixel(new RenderHelper.IReadPixelListener() {
            @Override
            public void onReadPixelCallback(Bitmap bitmap, PointF[][] sourcePointArray) {
                LimitQueue limitQueue = mCameraSurfaceView.getRenderHelper().mLimitQueue;
                MLog.d("onReadPixelCallback", "onReadPixelCallback:mLimitQueue.size()=" + limitQueue.size());
                // With an empty queue, the callback's sourcePointArray is passed on unchanged.
                // Otherwise frames are scanned in queue order, and the first whose
                // AngleCalculateHelper result has no error, or has errorType -3, is written into
                // slot 0; if none matches, slot 0 keeps its old content.
                if (limitQueue.size() > 0) {
                    PointF[][] pointerTemp = sourcePointArray;
                    if (pointerTemp == null) {
                        // With no source array, a 1 × 14 array of nulls is used; if no frame then
                        // matches, pointerTemp[0][0] is null and null is passed on.
                        pointerTemp = (PointF[][]) Array.newInstance(PointF.class, 1, 14);
                    }
                    PointF[][] point = (PointF[][]) Array.newInstance(PointF.class, limitQueue.size(), 14);
                    limitQueue.toArray(point);
                    for (int i = 0; i < point.length; i++) {
                        AngleCalculateHelper.ActionResult result = AngleCalculateHelper.calActionList(actionRules, point[i]);
                        if (!result.isError) {
                            // When sourcePointArray is not null, this writes into the callback's
                            // own array rather than a copy.
                            pointerTemp[0] = point[i];
                            break;
                        } else if (result.errorType == -3) {
                            pointerTemp[0] = point[i];
                            break;
                        }
                    }
                    // A null first point in slot 0 means no usable skeleton, so null is sent to
                    // the presenter instead of the array.
                    if (pointerTemp[0][0] == null) {
                        pointerTemp = null;
                    }
                    sourcePointArray = pointerTemp;
                }
                MLog.d("actionid:" + actionID + "_mills:" + nodeStartTimeMills + "_posetime:" + poseTimeMills);
                mPresenter.getBody(bitmap, actionID, nodeStartTimeMills, poseTimeMills, sourcePointArray, actionRules, mCameraSurfaceView.getRenderHelper().isMove());
            }
        });
    }

    @Override
    public void playComplete(CompleteResult result) {
        // Rounds the heat up into the result, so 4.302 becomes 5, and reports it as JSON through
        // videoExit. It then releases the CircleView, drops every pending main-handler task such
        // as queued particles or label updates, and destroys the presenter.
        result.heat = (int) Math.ceil(currentConsumeHeat);

        if (mVideoPlayListener != null) {
            mVideoPlayListener.videoExit(JSON.toJSONString(result));
        }

        if (circleView != null) {
            circleView.release();
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (mPresenter != null) {
            mPresenter.onDestory();
        }
    }

    @Override
    public void getBitmapForVideo(String imagePath) {

    }

    /**
     * Reports false when the camera surface or its render helper is absent.
     */
    @Override
    public boolean getPeopleSkeleton(PointF[][] sourcePointArray) {
        if (mCameraSurfaceView != null && mCameraSurfaceView.getRenderHelper() != null) {
            return mCameraSurfaceView.getRenderHelper().isBodyOnScreen(sourcePointArray);
        }
        return false;
    }

    @Override
    public boolean isMove() {
        if (mCameraSurfaceView == null) return false;
        if (mCameraSurfaceView.getRenderHelper() == null) return false;
        return mCameraSurfaceView.getRenderHelper().isMove();
    }

    @Override
    public boolean isJump() {
        if (mCameraSurfaceView == null) return false;
        if (mCameraSurfaceView.getRenderHelper() == null) return false;
        return mCameraSurfaceView.getRenderHelper().isJump();
    }

    @Override
    public void setAnimation(int type, String name) {
    }

    @Override
    public void setCurrentCount(final int currentCount, final int currentTotalCount) {
    }

    @Override
    public void setVideoActionProgress(final float value) {
    }

    /**
     * Side code "2" picks the side label, and any other value, null included, picks the front
     * label; getCurrentSide returns it until the next prepared event overwrites it.
     */
    @Override
    public void setSide(String side) {
        MLog.d("setSide:" + side);
        if ("2".equals(side)) {
            currentSide = "侧面站立运动";
        } else {
            currentSide = "正面站立运动";
        }
    }


    @Override
    public void setActionNames(String currentType, String currentActionName, String nextAction, String nextActionPath) {

        this.currentActionName = currentActionName;
        this.nextActionName = nextAction;
    }

    public String getCurrentActionName() {
        return currentActionName;
    }

    public String getNextActionName() {
        return nextActionName;
    }

    /**
     * Shows the combo count and replays the badge animation, with counts above 99 clamped to 99.
     * Example: 27 puts digits 2 and 7 in mIvNum1 and mIvNum2, and 5 shows only mIvNum1. A count of
     * 0 or less hides mIvNumJia and both digits, but the animation still plays.
     */
    public void setPerfectComboAnim(int count) {
        if (count > 99) {
            count = 99;
        }

        if (count > 0) {

            int hight = count / 10;
            int low = count % 10;
            mIvNumJia.setVisibility(View.VISIBLE);
            mIvNum1.setVisibility(View.VISIBLE);
            //高位有值
            if (hight > 0) {
                mIvNum2.setVisibility(View.VISIBLE);
                mIvNum1.setImageResource(numImageIds[hight]);
                mIvNum2.setImageResource(numImageIds[low]);
            } else {
                mIvNum2.setVisibility(View.GONE);
                mIvNum1.setImageResource(numImageIds[low]);
            }
        } else {
            mIvNumJia.setVisibility(View.GONE);
            mIvNum1.setVisibility(View.GONE);
            mIvNum2.setVisibility(View.GONE);
        }

        mTipAnim.setImageResource(R.drawable.img_prefect);
        // Properties are reset before each start because the animator is built once and then
        // reused.
        mFlTipsAnim.setAlpha(0f);
        mFlTipsAnim.setScaleX(1f);
        mFlTipsAnim.setScaleY(1f);
        mFlTipsAnim.setTranslationY(0);
        if (pAnim == null) {
            // The value runs from 0 to 1080 over 1080 ms with a linear interpolator, so it tracks
            // elapsed milliseconds.
            pAnim = ValueAnimator.ofFloat(0, 36 * 30);
            pAnim.setDuration(1080);
            pAnim.setInterpolator(new LinearInterpolator());
            pAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // Up to 200 ms the badge fades and scales in from 0 to 1, from 200 to 840 ms
                    // it holds, and after 840 ms it fades out and moves up. Example at 960 ms:
                    // alpha is 1 − 120 / 240 = 0.5, and the offset is half the pixel value
                    // DisplayUtils returns for 460.
                    if (value <= 200) {
                        mFlTipsAnim.setAlpha(value / 200);
                        mFlTipsAnim.setScaleX(value * 1.0f / 200);
                        mFlTipsAnim.setScaleY(value * 1.0f / 200);
                    } else if (value <= 840) {

                    } else {
                        mFlTipsAnim.setAlpha(1 - (value - 840) / (1080 - 840));
                        mFlTipsAnim.setTranslationY(-(DisplayUtils.getDimensionPxFromPxValue(460)) * (value - 840) / (1080 - 840));
                    }
                }
            });
        }
        pAnim.start();
    }


    /**
     * 展示休息dialg
     */
    @Override
    public void showRestDialog() {
        mRestLayout.show();
    }

    /**
     * 隐藏休息dialg
     */
    @Override
    public void hideRestDialog() {
        mRestLayout.gone();
    }

    /**
     * 设置休息进度
     */
    @Override
    public void setRestCircleProgress(int value) {
        mRestLayout.setProgress(value, 1000);
    }

    /**
     * 设置休息最大进度
     */
    @Override
    public void setRestCircleMaxProgress(int value) {
        // Setting a new maximum also restarts the progress at 0.
        mRestLayout.setMaxProgress(value);
        mRestLayout.setProgress(0);
    }


    @Override
    public boolean isShowEndLoading() {
        // Reads the visibility directly; right after showEndLoading is called from another thread,
        // this can still be false until the posted change runs.
        return flLoading.getVisibility() == VISIBLE;
    }

    @Override
    public void showEndLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(VISIBLE);
            }
        });
    }


    private IOnPreparedListener mPreparedListener;

    public interface IOnPreparedListener {
        public void onPrepared(HealthByPoseVideoView p0);
    }

    public IOnPreparedListener getPreparedListener() {
        return mPreparedListener;
    }

    public void setPreparedListener(IOnPreparedListener mPreparedListener) {
        this.mPreparedListener = mPreparedListener;
    }

    /**
     * Acts only on PLAYER_PREPARED: it notifies the prepared listener once, then starts the side
     * reminder with 0 when targetSide is "2" and 1 otherwise, setting currentSide to the matching
     * label. setSideAnim therefore has to be called before a prepare for its side to be used.
     */
    private PlayerEventListener<Integer, Object> mPlayerEventListener = new PlayerEventListener<Integer, Object>() {
        @Override
        public void onPlayerEvent(Integer what, Object extra) {
            if (what == PlayerEvent.PLAYER_PREPARED) {

                if (mPreparedListener != null && !hasPrepared) {
                    hasPrepared = true;
                    mPreparedListener.onPrepared(HealthByPoseVideoView.this);
                }
                if ("2".equals(targetSide)) {
                    currentSide = "侧面站立运动";
                    mPrvSideLayout.startReminder(0);
                } else {
                    currentSide = "正面站立运动";
                    mPrvSideLayout.startReminder(1);
                }

            }
        }
    };

    private void resizeWidth() {
    }

    private IOnErrorListener mErrorListener;

    public interface IOnErrorListener {
        void onError(HealthByPoseVideoView mp, int what, int extra, String msg);
    }

    public IOnErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(IOnErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }


    private IOnInfoListener mInfoListener;

    public interface IOnInfoListener {
        void onInfo(HealthByPoseVideoView view, int what, int extra);
    }

    public IOnInfoListener getInfoListener() {
        return mInfoListener;
    }

    public void setInfoListener(IOnInfoListener mInfoListener) {
        this.mInfoListener = mInfoListener;
    }

    @Override
    public String getVideoPath() {
        return mVideoPath;
    }

    private String mVideoPath;

    /**
     * Heat is linear in distance with factor 1.434 × 0.6 = 0.8604, so a distance of 10 gives
     * 8.604.
     */
    public double calHeatByDistance(double dis) {
        return dis * 1.434 * 0.6;
    }

    /**
     * Only stores the side code; it takes effect at the next PLAYER_PREPARED event.
     */
    public void setSideAnim(String targetSide) {
        this.targetSide = targetSide;
        Log.d("stateaaas", "setSideAnim-->" + targetSide);
    }

    /**
     * Set by setSide or by the prepared event, whichever ran last; null before either has run.
     */
    public String getCurrentSide() {
        return currentSide;
    }
}
