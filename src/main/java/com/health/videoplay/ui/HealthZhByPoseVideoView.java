/*
 * Runs a pose-checked workout screen: it inflates a layout holding a video player and a camera
 * preview, parses a course JSON into a SportExecuteModel, and hands it to a presenter that drives
 * playback by calling the IVideoPlayView methods implemented here. ZhPlayPresenter is used for
 * moduleType "3" and JZPlayPresenter for everything else. When the presenter's isZhCourse() is
 * false, playback waits until the presenter's CalFrameDelegate reports a wake-up from camera
 * frames. Each frame's key points then keep flowing to that delegate, and a no-body timer can
 * pause the action. Most view changes are posted to a main-looper Handler, so callers on any
 * thread can use them; the Chronometer base plus timeWhenStopped carry elapsed time across pauses.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.health.videoplay.ui.bean.StandardConditonsModel;
import com.health.videoplay.util.AngleCalculateHelper;
import com.health.videoplay.util.AnimationActionUtils;
import com.health.videoplay.util.CalFrameDelegate;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.ThreadManager;
import com.health.videoplay.util.imageframe.FrameAnimationUtil;
import com.health.videoplay.util.imageframe.ImageFrameHandler;
import com.health.videoplay.widget.CircleRestView;
import com.health.videoplay.widget.CircularProgressView;
import com.health.videoplay.widget.HorizontalProgressBar;
import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.CircleView;
import com.renlario.opengl.OnFrameListener;
import com.renlario.opengl.RenderHelper;
import com.renlario.opengl.utils.LimitQueue;

import java.lang.reflect.Array;
import java.util.List;

/**
 * The presenter created in startVideo updates this view through IVideoPlayView.
 * internalPauseVideo, playWithPath and getBitmapForCamera use mPresenter without a null check, so
 * they need startVideo to have created one first.
 */
public class HealthZhByPoseVideoView extends RelativeLayout implements IVideoPlayView {
    /**
     * Created in the constructor only after initView returns, so nothing that runs during initView
     * can post to it.
     */
    private Handler mainHandler;
    private PlayerVideoView mExoPlayerView;
    private LinearLayout mRestLayout;
    protected CircularProgressView currentActionProgress;
    protected TextView countText, totalCountText;
    private TextView mTxtActionErrorTips;
    protected Chronometer timeText;
    private View mLayoutCount;
    /**
     * Chronometer offset in ms, zero or negative. internalPauseVideo stores base minus now; for
     * example, base 1000 and now 61000 give -60000. startTimer then sets base to now - 60000, so
     * the display resumes at 1:00. timerZero resets the offset to 0.
     */
    private long timeWhenStopped;
    private String mVideoPath;
    protected View flLoading;
    private IVideoPlayPresenter mPresenter;
    protected TextView tvCurrentAction;
    protected FrameLayout layoutVideo;
    private FrameLayout flPose;
    protected ImageView ivAnim;
    private ImageFrameHandler imgFrameHandler;
    private Animation animInRight;
    private HorizontalProgressBar mHpbWakeUp;
    private FrameLayout mFlWakeUp;
    private CameraSurfaceView mCameraSurfaceView;
    private CircleView circleView;
    /**
     * Zero means no stamp has been taken yet. Every frame that sees a body, or that arrives
     * outside node type 2, also stores the current time. The 3 s timeout therefore usually counts
     * from the last such frame rather than from the first empty one.
     */
    private long noBodyOnScreenTime=0; //开始监测到没身体的时间戳
    private TextView mTvNextAction;
    private static final boolean isTest = false;
    private TextView mTvSide;
    private FrameLayout mIvCountAnim;
    private CircleRestView mCircleRestView;
    private SportExecuteModel mSportExecuteModel;
    private ImageView mIvCourse, mIvVideoMask;
    private IVideoPlayListener mVideoPlayListener;
    private IOnPreparedListener mPreparedListener;
    private IOnInfoListener mInfoListener;
    private IOnErrorListener mErrorListener;

    public HealthZhByPoseVideoView(Context context) {
        this(context, null);
    }

    public HealthZhByPoseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthZhByPoseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void resizeWidth() {
    }

    /**
     * Binds each child view once. circleView exists only when GlobalUtils.getCircleMode() is true,
     * and it is added to flPose filling it (-1 is MATCH_PARENT).
     */
    private void initView() {
        inflate(getContext(), R.layout.chh_health_zh_pose_video_view, this);
        mExoPlayerView = findViewById(R.id.exo_play_view);
        mCameraSurfaceView = findViewById(R.id.gl_surface);
        mRestLayout = findViewById(R.id.restLayout);
        mCircleRestView = findViewById(R.id.rest_progress);
        currentActionProgress = findViewById(R.id.pgb_action);
        countText = findViewById(R.id.count_text);
        totalCountText = findViewById(R.id.total_count_text);
        timeText = findViewById(R.id.time_text);
        mLayoutCount = findViewById(R.id.layout_count);
        tvCurrentAction = findViewById(R.id.tv_current_action);
        mTxtActionErrorTips = findViewById(R.id.txt_action_error_tips);
        layoutVideo = findViewById(R.id.layout_video);
        ivAnim = findViewById(R.id.iv_anim);
        flLoading = findViewById(R.id.fl_loading);
        flPose = findViewById(R.id.fl_pose);
        animInRight = AnimationUtils.loadAnimation(getContext(), R.anim.chh_slide_in_right);
        mHpbWakeUp = findViewById(R.id.hpb_wake_up);
        mFlWakeUp = findViewById(R.id.fl_wake_up);
        resizeWidth();
        mIvCourse = findViewById(R.id.iv_course);
        mTvSide = findViewById(R.id.tv_side);
        mIvCountAnim = findViewById(R.id.iv_count_anim);
        mTvNextAction = findViewById(R.id.tv_next_action);
        if (GlobalUtils.getCircleMode()) {
            circleView = new CircleView(getContext());
            circleView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            flPose.addView(circleView);
        }
        mIvVideoMask = findViewById(R.id.iv_video_mask);
    }

    /**
     * Runs in startVideo before the presenter is built, so the player config and
     * playerEventListener are in place when the presenter first asks for playback.
     */
    private void initializePlayer() {
        mExoPlayerView.setPlayerConfig(new PlayerConfig.Builder().setUsePlayerType(PlayerConfigUtil.getPlayerType()).setRenderType(PlayerConfigUtil.getSurfaceType()).build());
        mExoPlayerView.setPlayerEventListener(playerEventListener);
    }

    /**
     * 开始播放
     * @param courseJson 动作包 模型的json字符串
     * @param actionIndex 从第几个动作开始播放
     */
    public void startVideo(String courseJson, int actionIndex) {
        // A null parse result returns before any presenter exists. After that, the getters below
        // give their defaults and stopVideo reports videoExit(null).
        mSportExecuteModel = JSON.parseObject(courseJson, SportExecuteModel.class);
        if (mSportExecuteModel == null)
            return;
        initializePlayer();
        // The constant-first comparison lets a null moduleType fall through to JZPlayPresenter
        // instead of throwing.
        if ("3".equals(mSportExecuteModel.moduleType)){
            mPresenter = new ZhPlayPresenter(this);
        }else{
            mPresenter = new JZPlayPresenter(this);
        }
        // init must run before isZhCourse(), getCalFrameDelegate() or startPlay() are used below.
        mPresenter.init(getContext(),mSportExecuteModel,actionIndex);
        if (mPresenter.isZhCourse()) {
            //是综合训练，立即播放
            mCameraSurfaceView.getRenderHelper().setCircle(false);
            if (circleView!=null){
                flPose.removeView(circleView);
                circleView = null;
            }
            mPresenter.startPlay();
        } else {
            //基础训练，就不立即播放，展示唤醒
            mIvCourse.setImageResource(R.drawable.img_mrt);
            mIvCourse.setVisibility(VISIBLE);
            showCourseImage();
            mFlWakeUp.setVisibility(VISIBLE);
            // Check type 1 puts the delegate into wake-up detection. Playback starts when it reports
            // the wake-up.
            mPresenter.getCalFrameDelegate().setCheckType(CalFrameDelegate.TYPE_WAKEUP_CHECK);
            // Only error code 0 acts. It fills the bar, hides the course image, wake-up panel and
            // video mask, then resumes a paused action when the node type is 2 or starts playback
            // otherwise. The work is posted because this can be reached from the frame callback.
            CalFrameDelegate.OnGainResultListener wakeUp = new CalFrameDelegate.OnGainResultListener() {
                @Override
                public void onResult(StandardConditonsModel result, byte errorCode) {
                    if (errorCode == 0x0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mHpbWakeUp.setProgress(100);
                                mIvCourse.setVisibility(GONE);
                                mFlWakeUp.setVisibility(GONE);
                                mIvVideoMask.setVisibility(GONE);
                                // a wake-up after a nobody pause in an action resumes it
                                if (mPresenter.getCurrentNodeType() == 2) {
                                    mPresenter.nobodyResume();
                                } else {
                                    mPresenter.startPlay();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onWakeUpProcess(float wakeUpProcess) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Converts the 0..1 fraction to a percent; the cast truncates, so
                            // 0.456 shows as 45.
                            mHpbWakeUp.setProgress((int) (wakeUpProcess * 100));
                        }
                    });
                }
            };
            mPresenter.getCalFrameDelegate().setGainResultListener(wakeUp);
            // the delegate reports the wake-up (check type 1) to its wake-up listener: hand it on to the one above
            mPresenter.getCalFrameDelegate().setOnWakeUpListener(new CalFrameDelegate.OnWakeUpListener() {
                @Override
                public void onWakeUpProgress(float process) {
                    wakeUp.onWakeUpProcess(process);
                }

                @Override
                public void onWakeUpSuccess() {
                    wakeUp.onResult(null, (byte) 0);
                }

                // Action-error and nobody wake-up events are ignored; only progress and success
                // reach the UI.
                @Override
                public void onWakeUpActionError() {
                }

                @Override
                public void onWakeUpNobody() {
                }
            });
            /***
             * 这里进行相机视角的重点监听
             */
            mCameraSurfaceView.getRenderHelper().setOnFrameListener(new OnFrameListener() {
                @Override
                public void onFrame(PointF[] modelPoint) {
                    // The overlay is updated only in circle mode. With more than 13 points, the
                    // foot point is mapped to the preview size, falling back to (0,0) when none is
                    // found. With fewer or null points, the circle goes to (0,0) and any drawn
                    // points are cleared.
                    if (circleView != null) {
                        if (modelPoint != null && modelPoint.length > 13) {
                            circleView.setPreWH(mCameraSurfaceView.getRenderHelper().getImageWidth(), mCameraSurfaceView.getRenderHelper().getImageHeight());
                            PointF model = mCameraSurfaceView.getRenderHelper().getFootPoint(modelPoint);
                            if (model != null) {
                                circleView.setCircle(model.x, model.y);
                            } else {
                                circleView.setCircle(0, 0);
                            }
                            if (GlobalUtils.isShowPoint()) {
                                PointF[] points = mCameraSurfaceView.getRenderHelper().mapAllPoint(modelPoint);
                                circleView.setPoint(points);
                            }
                        } else {
                            circleView.setCircle(0, 0);
                            if (GlobalUtils.isShowPoint()) {
                                circleView.setPoint(null);
                            }
                        }

                    }
                    // Every frame, null points included, goes to the delegate together with the
                    // on-screen flag. This keeps wake-up and counting fed whether or not circle
                    // mode is on.
                    boolean isBodyOnScreen = mCameraSurfaceView.getRenderHelper().isBodyOnScreen(modelPoint);
                    mPresenter.getCalFrameDelegate().onFrame(modelPoint,isBodyOnScreen);
                    MLog.d("_____","onFrame:bodyOnScreen="+isBodyOnScreen);
                    // Trace: the last stamp is T. Bodyless frames up to T+3000 do nothing. The
                    // first frame after T+3000 re-stamps to now and pauses, so a continued absence
                    // can trigger again only after another 3 s.
                    if (!isBodyOnScreen && mPresenter.getCurrentNodeType()== 2) {
                        //3s无人则暂停，变成休息
                        if (noBodyOnScreenTime==0)
                            noBodyOnScreenTime = System.currentTimeMillis();
                        else {
                            if (System.currentTimeMillis()-noBodyOnScreenTime>3000) {
                                noBodyOnScreenTime= System.currentTimeMillis();
                                // A visible mask means the nobody view is already up
                                // (showNobodyView(true)), so the action is not paused a second
                                // time.
                                if(mIvVideoMask.getVisibility() != VISIBLE){
                                    mPresenter.nobodyPause();
                                }
                            }
                        }
                    }else{
                        //若有人，继续
                        noBodyOnScreenTime = System.currentTimeMillis();
                    }
                }
            });
        }
        // Runs in both branches, so the clock reads 0:00 until startTimer starts it with the
        // offset.
        timeText.setBase(SystemClock.elapsedRealtime());
    }
    /**
     * Only PLAYER_PREPARED is handled. While mLayoutCount is GONE and a listener is set, it shows
     * the layout and fires onPrepared. Later prepares find the layout visible and skip, so the
     * callback fires once.
     */
    private PlayerEventListener<Integer, Object> playerEventListener = new PlayerEventListener<Integer, Object>() {
        @Override
        public void onPlayerEvent(Integer eventCode, Object bundle) {
            if (eventCode == PlayerEvent.PLAYER_PREPARED) {
                Log.d("testzyn", "PLAYER_START_PREPARED");
                if (mPreparedListener != null && mLayoutCount.getVisibility() == GONE) {
                    mLayoutCount.setVisibility(VISIBLE);
                    mPreparedListener.onPrepared(HealthZhByPoseVideoView.this);
                }
            }
        }
    };

    /**
     * The first post takes the offset before the chronometer stops. stopTimer posts to the same
     * handler afterwards, so both run in order on the main thread. Re-setting the base leaves it
     * at almost the same value. The offset is recorded only during node type 2.
     */
    @Override
    public void internalPauseVideo() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mExoPlayerView.onPause();
                if (mPresenter.getCurrentNodeType()== 2) {
                    timeWhenStopped = timeText.getBase() - SystemClock.elapsedRealtime();
                    timeText.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                }
            }
        });
        stopTimer();
    }

    /**
     * Only the player resumes; the chronometer restarts only when the presenter calls startTimer.
     */
    @Override
    public void internalResumeVideo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mExoPlayerView.onResume();
            }
        });
    }

    /**
     * Teardown order: the frame animation, camera and overlay go first. Then the presenter's
     * handler is paused on this thread and exitPlay runs on a worker thread. With no presenter,
     * the listener gets videoExit(null) directly. The player is paused and released last.
     */
    public void stopVideo() {

        if (imgFrameHandler != null)
            imgFrameHandler.stop();
        onCameraPause();
        MLog.d("VideoView", "_______stopVideo");
        if (circleView!=null)
            circleView.release();
        if (mPresenter!=null) {
            mPresenter.handlerPause();
            ThreadManager.executeOnSubThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.exitPlay();
                }
            });
        }else{
            if (mVideoPlayListener!=null)
                mVideoPlayListener.videoExit(null);
        }
        mExoPlayerView.pause();
        mExoPlayerView.release();
    }

    /**
     * These pass-throughs return false, 0 or "0.0" while mPresenter is null, i.e. before
     * startVideo or after a failed parse.
     */
    public boolean isPlaying() {
        if (mPresenter!=null)
            return mPresenter.isPlaying();
        return false;
    }

    public void seekTo(int sec) {
        if (mPresenter!=null)
            mPresenter.playVideoByPosition(sec);
    }

    public double getConsumeKcal() {
        if (mPresenter==null)
            return 0;
        return mPresenter.getActinConsumeKcal();
    }

    public double getTotalConsumeKcal() {
        if (mPresenter==null)
            return 0;
        return mPresenter.getTotalHeat();
    }

    public long getVideoTimeLength() {
        if (mPresenter==null)
            return 0;
        return mPresenter.getTotalMilliens();
    }

    public long getCurrentPlayTime() {
        if (mPresenter==null)
            return 0;
        return mPresenter.getProgressTime();
    }

    public float getCorrectPercent() {
        if (mPresenter==null)
            return 0;
        return mPresenter.getActionCorrect();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The host should forward its resume and pause events to these two methods; stopVideo also
     * calls onCameraPause itself.
     */
    public void onCameraResume() {
        if (mCameraSurfaceView!=null)
            mCameraSurfaceView.onResume();
    }

    public void onCameraPause() {
        if (mCameraSurfaceView!=null) {
            mCameraSurfaceView.onPause();
        }
    }

    @Override
    public void setLog(String msg) {
    }

    public String getCurrentActionScore() {
        if (mPresenter!=null)
            return mPresenter.getCurrentActionScore();
        return "0.0";
    }

    /**
     * Unlike playWithPath, this does not check that the file exists. It resets the player and
     * starts from position 0.
     */
    @Override
    public void playCoutDown(String path) {
        MLog.d("path:___"+path);
        mVideoPath = path;
        mExoPlayerView.reset(false);
        mExoPlayerView.startPlay(Uri.parse(mVideoPath), 0L);

    }

    /**
     * A missing file is not played. The presenter is asked to move to its next video, and
     * mVideoPath keeps its previous value.
     */
    @Override
    public void playWithPath(String path, int repeat) {
        if (!FileUtils.fileExists(path)){
            mPresenter.playNextVideo();
            return;
        }
        mVideoPath = path;
        MLog.d("path:___"+path);
        mExoPlayerView.reset(false);
        mExoPlayerView.startPlay(Uri.parse(mVideoPath), 0L);
    }

    @Override
    public void setVideoActionProgress(float progress) {
        currentActionProgress.setProgress((int) progress);
    }

    /**
     * Percent is current/total, e.g. 3 of 12 gives 25.0, which the int cast keeps as 25. A total
     * of 0 gives Infinity, or NaN for 0/0, which the cast turns into Integer.MAX_VALUE or 0.
     */
    @Override
    public void setCurrentCount(final int current, final int total) {
        setVideoActionProgress(current * 100.0f / total);
        countText.setText(String.valueOf(current));
        totalCountText.setText(String.valueOf(total));

    }

    /**
     * An empty next name hides the next-action label. This method only sets text afterwards and
     * never restores the label's visibility.
     */
    @Override
    public void setActionNames(String lastAction, String actionName, String nextActionName, String comboModel) {
        tvCurrentAction.setText(actionName);
        if (!TextUtils.isEmpty(nextActionName)) {
            mTvNextAction.setText("下一个:" + nextActionName);
        } else {
            mTvNextAction.setVisibility(GONE);
        }
    }


    /**
     * Levels 1 and 2 share the good animation, 3 is perfect, 4 keep-move and 5 hold-on. Level 0
     * and any unlisted value leave arrRes at 0 and return without animating. Each call replaces
     * imgFrameHandler, so stopVideo can stop only the most recent one.
     */
    @Override
    public void setAnimation(int level, String ruleJson) {

        int arrRes = 0;
        switch (level) {
            case 0:
                break;
            case 1:
            case 2:
                arrRes = R.array.chh_good_animation;
                break;
            case 3:
                arrRes = R.array.chh_perfect_animation;
                break;
            case 4:
                arrRes = R.array.chh_keep_move_animation;
                break;
            case 5:
                arrRes = R.array.chh_hold_on_animation;
                break;
        }

        if (arrRes== 0)
            return;
        imgFrameHandler = FrameAnimationUtil.creatFrameAnimation(getContext(), ivAnim,
                arrRes, false, 30, new FrameAnimationUtil.OnFrameAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ivAnim.setVisibility(VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationEnd() {
                        // The handler is stopped from the end callback itself; hiding the image is
                        // posted so it happens on the main thread.
                        imgFrameHandler.stop();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ivAnim.setVisibility(GONE);
                            }
                        });
                    }
                });
        imgFrameHandler.start();
    }


    @Override
    public void startTimer() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // After timerZero the offset is 0, so counting starts from 0:00; after a pause it
                // continues from the stored time.
                timeText.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                timeText.start();
            }
        });
    }

    @Override
    public void stopTimer() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                timeText.stop();
            }
        });
    }

    @Override
    public void timerZero() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The offset is cleared inside the same post that resets the base, so an earlier
                // queued startTimer still uses the old offset.
                timeWhenStopped = 0;
                timeText.setBase(SystemClock.elapsedRealtime());
            }
        });
    }

    @Override
    public void showRestDialog() {
        mRestLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hideRestDialog() {
        mRestLayout.setVisibility(GONE);
    }

    @Override
    public void setRestCircleProgress(int percent) {
        mCircleRestView.setProgressWithAnimation(percent, 1000);
    }

    /**
     * Progress is reset to 0 whenever a new maximum is set, so each rest period starts from empty.
     */
    @Override
    public void setRestCircleMaxProgress(int max) {
        mCircleRestView.setMaxProgress(max);
        mCircleRestView.setProgress(0);
    }

    /**
     * Only the player is released here; the camera, overlay and presenter stay until stopVideo or
     * playComplete.
     */
    @Override
    public void playEnd() {
        mExoPlayerView.pause();
        mExoPlayerView.release();
    }


    public void setVideoPlayListener(IVideoPlayListener videoPlayListener) {
        mVideoPlayListener = videoPlayListener;
    }

    public IVideoPlayListener getVideoPlayListener() {
        return this.mVideoPlayListener;
    }

    /**
     * Empty tips are ignored. While one tip is showing, new ones are dropped rather than queued.
     * The hide is scheduled before the tip is shown and fires 2000 ms later, so each tip stays 2
     * s.
     */
    @Override
    public void showErrorTips(String tips, String audio) {
        if (TextUtils.isEmpty(tips))
            return;
        if (mTxtActionErrorTips.getVisibility() == GONE) {
            mTxtActionErrorTips.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mTxtActionErrorTips != null)
                        mTxtActionErrorTips.setVisibility(GONE);
                }
            }, 2000);
            mTxtActionErrorTips.setText(tips);
            mTxtActionErrorTips.setVisibility(VISIBLE);
            mTxtActionErrorTips.startAnimation(animInRight);
        }
    }

    @Override
    public void getBitmapForCamera(final String actionId, final long currTime, final long poseTimeMills, final List<SportExecuteModel.HumanBodyLabelInfo> humanBodyLabelInfoList) {
        // The renderer reads the current frame and calls back with a bitmap and its points. If its
        // LimitQueue of recent skeletons is non-empty, the queue is copied into 14-point rows and
        // scanned in order. The first row that calActionList finds error-free, or that fails with
        // errorType -3, becomes allPoints[0]. Example: rows A (other error), B (no error), C gives
        // B.
        mCameraSurfaceView.readPixel(new RenderHelper.IReadPixelListener() {
            @Override
            public void onReadPixelCallback(Bitmap bitmap, PointF allPoints[][]) {

                LimitQueue mLimitQueue = mCameraSurfaceView.getRenderHelper().mLimitQueue;
                MLog.d("onReadPixelCallback", "onReadPixelCallback:mLimitQueue.size()=" + mLimitQueue.size());
                if (mLimitQueue.size() > 0) {
                    if (allPoints == null)
                        allPoints = (PointF[][]) Array.newInstance(PointF.class, 1, 14);
                    PointF[][] qpoints = (PointF[][]) Array.newInstance(PointF.class, mLimitQueue.size(), 14);
                    mLimitQueue.toArray(qpoints);
                    for (int i=0;i<qpoints.length;i++){
                        AngleCalculateHelper.ActionResult isError = AngleCalculateHelper.calActionList(humanBodyLabelInfoList, qpoints[i]);
                        if (!isError.isError){
                            allPoints[0] = qpoints[i];
                            break;
                        }
                        if (isError.errorType==-3){
                            allPoints[0] = qpoints[i];
                            break;
                        }
                    }
                    // When no row matched and allPoints was freshly allocated, its first slot is
                    // still empty, so null is passed on instead of an empty skeleton.
                    if (allPoints[0][0]==null){
                        allPoints = null;
                    }
                }
                MLog.d("actionid:"+actionId+"_mills:"+currTime+"_posetime:"+poseTimeMills);
                // The presenter gets the bitmap, the ids and times, the chosen points, the labels
                // and the renderer's current move flag together in one call.
                mPresenter.getBody(bitmap, actionId, currTime, poseTimeMills, allPoints, humanBodyLabelInfoList, mCameraSurfaceView.getRenderHelper().isMove());
            }
        });
    }

    @Override
    public void getBitmapForVideo(String actionId) {
    }

    /**
     * The listener receives the result as JSON first. Clearing all handler messages drops queued
     * UI posts so they do not run after completion, and only then is the presenter destroyed.
     */
    @Override
    public void playComplete(CompleteResult result) {
        if(mVideoPlayListener!=null)
            mVideoPlayListener.videoExit(JSON.toJSONString(result));
        if (circleView!=null)
            circleView.release();
        mainHandler.removeCallbacksAndMessages(null);
        if (mPresenter!=null)
            mPresenter.onDestory();
    }

    /**
     * Returns false when there is no camera view or no renderer; otherwise the renderer judges
     * whether the given points show a body.
     */
    @Override
    public boolean getPeopleSkeleton(PointF[][] allPoints) {
        if (mCameraSurfaceView!=null) {
            if (mCameraSurfaceView.getRenderHelper() == null)
                return false;
            return mCameraSurfaceView.getRenderHelper().isBodyOnScreen(allPoints);
        }
        return false;
    }

    @Override
    public boolean isMove() {
        if (mCameraSurfaceView==null){
            return false;
        }
        if (mCameraSurfaceView.getRenderHelper()==null){
            return false;
        }
        return mCameraSurfaceView.getRenderHelper().isMove();
    }

    @Override
    public boolean isJump() {
        if (mCameraSurfaceView==null){
            return false;
        }
        if (mCameraSurfaceView.getRenderHelper()==null){
            return false;
        }
        return mCameraSurfaceView.getRenderHelper().isJump();
    }

    /**
     * The side label is made visible here and nothing in this class hides it again.
     */
    @Override
    public void setSide(final String side) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvSide.setVisibility(VISIBLE);
                mTvSide.setText(side);

            }
        });
    }

    /**
     * With isShow, it counts "3", "2", "1", "GO", then hides the view and runs animEndRunnable.
     * With isShow false, the view is only hidden and the runnable never runs.
     */
    @Override
    public void show321View(final boolean isShow, final Runnable animEndRunnable) {
        if (isShow) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvCountAnim.setVisibility(VISIBLE);
                    AnimationActionUtils.startCountDownAnim(mIvCountAnim, new AnimationActionUtils.OnCountDownFinish() {
                        @Override
                        public void onFinish() {
                            mIvCountAnim.setVisibility(GONE);
                            if (animEndRunnable != null) animEndRunnable.run();
                        }
                    }, "3", "2", "1", "GO");
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvCountAnim.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * The wake-up bar restarts from 0 each time. The mask's visibility doubles as the flag that
     * onFrame checks before pausing again.
     */
    @Override
    public void showNobodyView(final boolean isShow) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mHpbWakeUp.setProgress(0);
                mFlWakeUp.setVisibility(isShow ? VISIBLE : GONE);
                mIvVideoMask.setVisibility(isShow ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public void setNobodyWakeupProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mHpbWakeUp.setProgress(progress);
            }
        });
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

    /**
     * Reads visibility directly, so it should be called on the main thread. It turns true only
     * after the post queued by showEndLoading has run.
     */
    @Override
    public boolean isShowEndLoading() {
        return flLoading.getVisibility() == VISIBLE;
    }

    @Override
    public void showBodyPart(List<String> bodyParts) {

    }

    @Override
    public void showCourseImage() {

    }

    @Override
    public void showComboCount(int i) {

    }

    /**
     * Holds the last path passed to playCoutDown or to a playWithPath call whose file existed.
     */
    @Override
    public String getVideoPath() {
        return mVideoPath;
    }

    public IOnPreparedListener getPreparedListener() {
        return mPreparedListener;
    }

    /**
     * If no listener is set when a prepare arrives, the count layout stays hidden. The next
     * prepare after setting one therefore still fires it.
     */
    public void setPreparedListener(IOnPreparedListener preparedListener) {
        mPreparedListener = preparedListener;
    }

    public IOnInfoListener getInfoListener() {
        return mInfoListener;
    }

    public void setInfoListener(IOnInfoListener infoListener) {
        mInfoListener = infoListener;
    }

    public IOnErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(IOnErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public interface IOnPreparedListener {
        void onPrepared(HealthZhByPoseVideoView playView);
    }

    public interface IOnInfoListener {
        void onInfo(HealthZhByPoseVideoView playView, int code, int dura);
    }

    public interface IOnErrorListener {
        void onError(HealthZhByPoseVideoView playView, int code, int subcode, String msg);
    }
}
