/*
 * Plays a dance course video and gates it on camera pose recognition. startVideo parses the course
 * JSON into a list of check windows, starts the player (held paused after prepare outside test
 * mode) and enters wake-up mode. It then hooks the camera frame listener. Each frame does three
 * things: a no-body check that can pause the video, a main-thread comparison of the player
 * position with the current window that enables checking inside it and advances to the next window
 * after it, and a hand-off of the points to LDCalFrameDelegate. The delegate's callbacks drive
 * setWakeupState, whose success branch resumes the video, and set the per-window result flag that
 * the progress bar marks and rightCount tallies. stopVideo, also run on completion, saves a heat
 * and score record through SportPlanApi and reports it through IVideoPlayListener before releasing
 * the player.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.health.media.PlayerConfig;
import com.health.media.PlayerEvent;
import com.health.media.player.PlayerVideoView;
import com.health.media.playercallback.PlayerEventListener;
import com.health.player.util.PlayerConfigUtil;
import com.health.videoplay.R;
import com.health.videoplay.api.SportPlanApi;
import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.LDCourseModel;
import com.health.videoplay.ui.bean.LDFrameInfoModel;
import com.health.videoplay.ui.bean.LDHeatSaveModel;
import com.health.videoplay.ui.bean.StandardConditonsModel;
import com.health.aisportcoach.util.DateUtil;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.LDCalFrameDelegate;
import com.health.videoplay.util.RequestResultListener;
import com.health.videoplay.util.StringUtils;
import com.health.videoplay.widget.WakeUpProgressView;
import com.health.videoplay.widget.customprogressbar.RVProgressBar;
import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.OnFrameListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HealthLDByPoseVideoView extends BaseVideoByPoseView {

    /**
     * Code sent to mSingleCallback with the current window's image URL on every frame once the
     * player position reaches the window start, until the window advances.
     */
    public static final int SET_PROGRESS_IMAGE = 7;     //节奏帅验证中
    /**
     * Code sent to mSingleCallback when an enter or centre key press pauses a playing video.
     */
    public static final int SHOW_AD = 8;//关闭显示广告

    /**
     * When true, prepared playback is not held paused, every delegate result flag is forced to 0,
     * the body always counts as present, and no-body pausing and the initial wake-up state are
     * skipped.
     */
    private static final boolean test = false;//测试模式

    /**
     * Must be set before startVideo; startVideo and stopVideo dereference it without a null check.
     */
    private CameraSurfaceView mCameraSurfaceView;

    /**
     * Sized at prepare from the duration and the course frames; its result marks are indexed by
     * progressPosition.
     */
    private RVProgressBar rvProgressBar;
    protected ImageView ivAnim;
    private TextView mTxtActionErrorTips;
    private Animation animInRight;

    private TextView mConstants;
    private TextView mConditons;
    private TextView mResult;
    private LinearLayout mLlInfo;

    /**
     * Filled from the course's danceFrames in startVideo; iterator walks this list while
     * progressPosition indexes it, and the two advance together so
     * infoModels.get(progressPosition) is always the window the iterator last returned.
     */
    private LinkedList<LDFrameInfoModel> infoModels = new LinkedList<>();
    /**
     * Copied into CompleteResult.isFinish when the record is saved.
     */
    private boolean isFinish = false; //是否由用户手动提前退出

    /**
     * Zero-based index of the current check window; it is incremented only right after
     * iterator.next(), so it stays a valid index into infoModels.
     */
    private int progressPosition;

    public void setCameraSurfaceView(CameraSurfaceView cameraSurfaceView) {
        this.mCameraSurfaceView = cameraSurfaceView;
    }

    public static final int SET_ACTION_ANIM = 6;//设置 动作说明的动画
    public static final int SET_SIDE = 5;//设置有操左右
    /**
     * Wake-up overlay states used by setWakeupState; currentWakeupState starts at
     * WAKEUP_STATE_HIDE.
     */
    public static final int WAKEUP_STATE_NOBODY = 0;     //唤醒，没人
    public static final int WAKEUP_STATE_ACTION_ERROR = 1;//唤醒，动作错误
    public static final int WAKEUP_STATE_ACTION_RIGHT = 2;//唤醒，动作正确中
    public static final int WAKEUP_STATE_SUCESS = 3;     //唤醒，成功
    public static final int WAKEUP_STATE_HIDE = 4;       //唤醒，隐藏

    private RelativeLayout mIvVideoMask;
    private WakeUpProgressView mWakeupProgress;
    private LDCourseModel mLDCourseModel;
    private PlayerVideoView mPlayerVideoView;
    /**
     * Number of windows that closed with result 0; divided by the frame count in saveRecordHeat to
     * get the score.
     */
    private int rightCount   = 0;
    private View loadingView;
    private LDCalFrameDelegate mLdCalFrameDelegate;
    private ISingleCallback<Integer, Object> mSingleCallback;
    /**
     * currentFrameMillisecond of the current window, refreshed each time the window advances.
     */
    private long standardTime; //视频标准时间
    private String checkImageUrl;
    /**
     * Read and written only inside the runnables that setWakeupState posts to the main looper, so
     * every transition is judged on the main thread.
     */
    private int currentWakeupState                 = WAKEUP_STATE_HIDE;
    private double heatPerHit                      = 3.0;//每次识别带来的热量
    /**
     * Time of the last frame with a body on screen or of the last no-body pause. A no-body pause
     * fires only when more than noBodyLimiteTime has passed since it: body last seen at 10000 ms,
     * an empty frame at 14000 does nothing, one at 15001 pauses and resets the stamp to 15001.
     */
    private long noBodyOnScreenTime;
    private long noBodyLimiteTime                  = 5000;    //没有识别到人最大的时间

    private IOnInfoListener    mInfoListener;
    private IOnErrorListener   mErrorListener;
    private IOnPreparedListener mPreparedListener;
    private IGroupVideoListener mGroupVideoListener;
    private IOnShowPageLoadingListener mOnShowPageLoadingListener;

    //防止重复回调问题
    private boolean                    isCompleted;
    private IVideoPlayListener         mVideoPlayListener;

    //热量计算
    private long      totalDuration;//总时间
    private double    currentConsumeHeat;
    /**
     * True while loading, paused, stopped or detached; the frame listener skips its no-body check
     * while it is set. hideLoadingBar clears it at prepare even though the video itself is still
     * held paused.
     */
    private boolean   isPause;

    private Iterator<LDFrameInfoModel> iterator;
    /**
     * Start and end, in player milliseconds, of the window being checked; after the last window
     * both move past the end of the video.
     */
    private long startCheckTime;//起始校验时间
    private long endCheckTime;//终止校验时间

    private int mStartPosition;

    /**
     * Routes player events into the progress bar, loading state and completion handling.
     * PLAYER_PREPARED reads mLDCourseModel.danceFrames, so a course must already be parsed by
     * then.
     */
    private PlayerEventListener<Integer, Object> mPlayerEventListener = new PlayerEventListener<Integer, Object>() {

        @Override
        public void onPlayerEvent(Integer eventCode, Object extra) {
            Log.d("CWTSW", "onPlayerEvent event = " + eventCode);
            if (eventCode == PlayerEvent.PLAYER_PREPARED) {
                if (mPlayerVideoView != null) {
                    totalDuration = mPlayerVideoView.getDuration();
                }
                rvProgressBar.setMaxProgress(totalDuration, mLDCourseModel.danceFrames);
                // Outside test mode the video is paused right after prepare and only starts when
                // wake-up succeeds and calls resumeVideo; the progress bar is started then paused
                // so that resumeProgress continues it from the start.
                if (!test) {
                    mPlayerVideoView.pause();
                    rvProgressBar.startProgress();
                    rvProgressBar.pauseProgress();
                } else {
                    rvProgressBar.startProgress();
                }
                // Cleared here so a replay after completion reports live positions again from
                // getCurrentPlayTime.
                isCompleted = false;

                hideLoadingBar();
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(HealthLDByPoseVideoView.this);
                }
                Log.d("CWTSW", "PLAYER_PREPARED");

            } else if (eventCode == PlayerEvent.PLAYER_ON_ERROR) {
                rvProgressBar.pauseProgress();
            } else if (eventCode == PlayerEvent.PLAYER_ON_LOAD_START) {
                // showLoadbar also sets isPause, so no-body pauses cannot fire while buffering.
                showLoadbar();
                rvProgressBar.pauseProgress();
            } else if (eventCode == PlayerEvent.PLAYER_ON_LOAD_END) {
                hideLoadingBar();
                rvProgressBar.resumeProgress();
            } else if (eventCode == PlayerEvent.PLAYER_COMPLETION) {
                Log.d("CWTSW", "PLAYER_COMPLETION");
                rvProgressBar.stopProgress();
                isCompleted = true;
                hideLoadingBar();
                // playComplete runs stopVideo, which saves the record, reports exit and releases
                // the player.
                playComplete();
            }
        }
    };

    /**
     * Flag of the delegate's latest result for the current window, read when the window closes; 0
     * counts as correct, and it is reset to -1 each time a new window is loaded.
     */
    public int result                              = -1;
    /**
     * Turns false once the iterator has no further windows.
     */
    public boolean hasNext                         = true;
    /**
     * Copied as they stand into CompleteResult by saveRecordHeat.
     */
    public int nobodyCount, incorrectCount, correctCount, noMoveCount;
    public String averageAccuracy;
    public long videoStartTime, videoEndTime;
    private long lastRecognMills;
    /**
     * getCorrectPercent compares the sizes of these two lists.
     */
    private List<String> actionCountList = new ArrayList<>();
    private List<String> actionErrorList = new ArrayList<>();


    /**
     * Feeds the debug panel (mLlInfo). Each callback returns early unless the panel is visible,
     * builds its text on the calling thread and posts only the setText to mainHandler.
     */
    private LDCalFrameDelegate.OnInfoListener mOnInfoListener = new LDCalFrameDelegate.OnInfoListener() {

        @Override
        public void onConstantInfo(Map<String, Double> constant) {
            if (mLlInfo.getVisibility() != View.VISIBLE) {
                return;
            }
            final StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Double> entry : constant.entrySet()) {
                // Example: key LS_RS_2 with value 80.94 becomes the line 左肩_右肩_水平差:80.9, assuming
                // formatNum keeps one decimal.
                sb.append(transConstantsNameToCh(entry.getKey()) + ":" + StringUtils.formatNum(entry.getValue(), 1));
                sb.append("\n");
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConstants.setText(sb.toString());
                }
            });
        }

        @Override
        public void onCondition(String function, List<String> calPoints, double aX, double a, double b, double by) {
            // No function code means the current window has no labelled condition, so a fixed
            // message replaces the panel text.
            if (TextUtils.isEmpty(function)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConditons.setText("无标注信息");
                    }
                });
                return;
            }
            final StringBuilder sb = new StringBuilder();
            // Function codes 0, 1 and 2 pick angle, height difference and horizontal difference;
            // any other value falls through to distance, the same mapping transConstantsNameToCh
            // applies to the third key part.
            if ("0".equals(function)) {//角度
                sb.append("角度");
                sb.append("\n");
            } else if ("1".equals(function)) {//高差
                sb.append("高差");
                sb.append("\n");
            } else if ("2".equals(function)) {//水平差
                sb.append("水平差");
                sb.append("\n");
            } else {//距离
                sb.append("距离");
                sb.append("\n");
            }
            sb.append("calPoints:");
            // Joins the point labels with underscores and no trailing separator, so [LS, RS] gives
            // 左肩_右肩; a code missing from pointChNames is appended as the text null by
            // StringBuilder.
            for (int i = 0; i < calPoints.size(); i++) {
                if (i < calPoints.size() - 1) {
                    sb.append(pointChNames.get(calPoints.get(i)));
                    sb.append("_");
                } else {
                    sb.append(pointChNames.get(calPoints.get(i)));
                }
            }
            sb.append("\n")
                    .append("ax=").append(StringUtils.formatNum(aX, 1))
                    .append("\n")
                    .append("a=").append(StringUtils.formatNum(a, 1))
                    .append("\n")
                    .append("b=").append(StringUtils.formatNum(b, 1))
                    .append("\n")
                    .append("by=").append(StringUtils.formatNum(by, 1));

            // Visibility is checked only after the text is built, so this callback does the
            // formatting even when the panel is hidden.
            if (mLlInfo.getVisibility() != View.VISIBLE) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConditons.setText(sb.toString());
                }
            });
        }

        @Override
        public void onCalInfo(double calResult) {
            if (mLlInfo.getVisibility() != View.VISIBLE) {
                return;
            }
            final double finalCalResult;
            // NaN or infinite results are shown as 0 so the formatted text stays numeric.
            if (Double.isNaN(calResult) || Double.isInfinite(calResult)) {
                finalCalResult = 0;
            } else {
                finalCalResult = calResult;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResult.setText("calResult:\n" + StringUtils.formatNum(finalCalResult, 1));
                }
            });
        }

    };

    /**
     * Bound to the main looper; every UI change requested from camera or delegate callbacks goes
     * through it, and stopVideo drops all of its pending posts.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HealthLDByPoseVideoView(Context context) {
        this(context, null);
    }

    public HealthLDByPoseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and the views bound whatever way the
     * view is created.
     */
    public HealthLDByPoseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Binds the child views; requestFocus lets this view receive the key presses handled in
     * dispatchKeyEvent. The debug panel starts hidden, so mOnInfoListener does nothing until
     * something makes it visible.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chh_health_pose_video_view_rhythm_master, this, true);
        mTxtActionErrorTips = (TextView) findViewById(R.id.txt_action_error_tips);
        ivAnim = (ImageView) findViewById(R.id.iv_anim);
        animInRight = AnimationUtils.loadAnimation(getContext(), R.anim.chh_slide_in_right);
        mPlayerVideoView = (PlayerVideoView) findViewById(R.id.play_view);
        mWakeupProgress = (WakeUpProgressView) findViewById(R.id.wakeup_progress);
        mIvVideoMask = (RelativeLayout) findViewById(R.id.wakeup_bg);
        loadingView = findViewById(R.id.fl_loading);
        rvProgressBar = findViewById(R.id.rvProgressBar);

        requestFocus();

        mConstants = findViewById(R.id.constants);
        mConditons = findViewById(R.id.conditons);
        mResult = findViewById(R.id.result);
        mLlInfo = findViewById(R.id.ll_info);
        mLlInfo.setVisibility(View.GONE);
    }

    public void setGroupVideoListener(IGroupVideoListener mGroupVideoListener) {
        this.mGroupVideoListener = mGroupVideoListener;
    }

    /**
     * Preconditions: setCameraSurfaceView was called and json parses to a course with at least one
     * dance frame; with no frames iterator.next() throws NoSuchElementException. The player is
     * started before the delegate exists, and the first window is loaded before the listeners are
     * hooked so that the first camera frame already has bounds to compare against.
     */
    public void startVideo(String json, int startPosition) {
        mCameraSurfaceView.getRenderHelper().setCircle(false);
        videoStartTime = System.currentTimeMillis();
        this.mStartPosition = startPosition;
        lastRecognMills = 0;

        mLDCourseModel = JSON.parseObject(json, LDCourseModel.class);
        if (mLDCourseModel != null) {
            showLoadbar();
            infoModels.addAll(mLDCourseModel.danceFrames);
        }
        initializePlayer();
        if (startPosition > 0) {
            // Seeks only after initializePlayer has handed the URI to the player; a start position
            // of 0 or less leaves playback at the beginning.
            mPlayerVideoView.seekTo(startPosition);
        }
        mLdCalFrameDelegate = new LDCalFrameDelegate();
        mLdCalFrameDelegate.setInfoListener(mOnInfoListener);

        // Loads window 0 from the iterator; progressPosition 0 and infoModels.get(0) refer to that
        // same window.
        iterator = infoModels.iterator();
        //标准时间
        LDFrameInfoModel beginModel = iterator.next();
        startCheckTime = beginModel.beforeValidFrameMillisecond;
        endCheckTime = beginModel.afterValidFrameMillisecond;
        standardTime = beginModel.currentFrameMillisecond;
        checkImageUrl = beginModel.imgUrl;
        progressPosition = 0;

        //设置动作校验条件
        mLdCalFrameDelegate.setActionCheckConditions(infoModels.get(0).standardConditions);
        mLdCalFrameDelegate.setOnWakeUpListener(new LDCalFrameDelegate.OnWakeUpListener() {
            @Override
            public void onWakeUpNobody() {//没人时暂停视频
                if (!test) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - noBodyOnScreenTime > noBodyLimiteTime) {
                        noBodyOnScreenTime = currentTimeMillis;
                        setWakeupState(WAKEUP_STATE_NOBODY, 0);
                        pauseVideo();
                    }
                }
            }
        });
        mLdCalFrameDelegate.setGainResultListener(new LDCalFrameDelegate.OnGainResultListener() {
            @Override
            public void onResult(StandardConditonsModel standardConditonsInfo, byte flag) {

                if (test) {
                    flag = 0;
                }
                result = flag;
                if (flag == 0){
                    rvProgressBar.setResultImage(true, progressPosition);
                    setAnimation(3, "tips_profect.mp3");
                } else if (flag == -1 || flag == 1) {
                    setAnimation(1, "tips_ok.mp3");
                } else {
                    setAnimation(5, "tips_error.mp3");
                }
            }

            @Override
            public void onResult(StandardConditonsModel standardConditonsInfo, double consumeCal) {
                Log.d("CWTSW", "OnGainResultListener 热量" + consumeCal);
                Math.floor(consumeCal * 1.434 * 0.6 / heatPerHit);
            }

            @Override
            public void onWakeUpProcess(float progress) {
                Log.d("CWTSW", "OnGainResultListener onWakeUpProcess = " + progress);
                if (progress >= 1) {//
                    setWakeupState(WAKEUP_STATE_SUCESS, (int) (progress * 100));
                    resumeVideo();

                    stopPlayFileSound();
                } else {
                    if (progress > 0) {
                        setWakeupState(WAKEUP_STATE_ACTION_RIGHT, (int) (progress * 100));
                    } else {
                        setWakeupState(WAKEUP_STATE_ACTION_ERROR, 0);
                    }
                }
            }
        });

        mCameraSurfaceView.getRenderHelper().setOnFrameListener(new OnFrameListener() {
            @Override
            public void onFrame(PointF[] points) {
                boolean isBodyOnScreen = mCameraSurfaceView.getRenderHelper().isBodyOnScreen(points);
                if (!isPause) {
                    if (test) {
                        isBodyOnScreen = true;
                    }
                    if (!isBodyOnScreen) {
                        final long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - noBodyOnScreenTime > noBodyLimiteTime) {
                            noBodyOnScreenTime = currentTimeMillis;
                            setWakeupState(WAKEUP_STATE_NOBODY, 0);
                            pauseVideo();
                        }
                    } else {
                        // Any frame with a body refreshes the stamp, so a no-body pause needs more
                        // than 5000 ms since the last frame that showed a body.
                        noBodyOnScreenTime = System.currentTimeMillis();
                    }
                }

                //校验部分
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long videoTime = getCurrentPlayTime();
                        MLog.d("HealthJWVideoView", "videoTime:" + videoTime
                                + ",startCheckTime=" + startCheckTime
                                + ",endCheckTime=" + endCheckTime);
                        // While the position is at or past the window start the delegate may
                        // check, and SET_PROGRESS_IMAGE is sent again on each such frame.
                        if (videoTime >= startCheckTime) {
                            Log.d("CWTSW", "videoTime:" + videoTime
                                    + ",startCheckTime=" + startCheckTime
                                    + ",endCheckTime=" + endCheckTime
                                    + ",progressPosition=" + progressPosition);
                            mLdCalFrameDelegate.setCanCheck(true);
                            if (mSingleCallback != null) {
                                mSingleCallback.onSingleCallback(SET_PROGRESS_IMAGE, checkImageUrl);
                            }
                        }
                        // Closes the window. Example: window 1000 to 3000 ms with videoTime 3020
                        // disables checking, marks the bar at progressPosition, adds to rightCount
                        // if result is 0, then loads the next window, resets result to -1 and
                        // moves progressPosition to 1. If one frame lands past both bounds, both
                        // branches run in the same pass.
                        if (videoTime >= endCheckTime) {
                            mLdCalFrameDelegate.setCanCheck(false);
                            MLog.d("CWTSW", "截帧完毕 startCheckTime= =" + startCheckTime + "   videoTime:" + videoTime);
                            rvProgressBar.setResultImage( result == 0, progressPosition );
                            if (result == 0) {
                                rightCount++;
                            }
                            if (iterator.hasNext()) {
                                LDFrameInfoModel frameInfoModel = iterator.next();
                                startCheckTime = frameInfoModel.beforeValidFrameMillisecond;
                                endCheckTime = frameInfoModel.afterValidFrameMillisecond;
                                standardTime = frameInfoModel.currentFrameMillisecond;
                                checkImageUrl = frameInfoModel.imgUrl;
                                result = -1;
                                progressPosition++;
                                mLdCalFrameDelegate.setActionCheckConditions(frameInfoModel.standardConditions);
                            } else {
                                //播放完毕
                                hasNext = false;
                                // Both bounds move to twice the video length, past the end of
                                // playback, so later frames neither enable checking nor close
                                // another window.
                                startCheckTime = getVideoTimeLength() * 2;
                                endCheckTime = getVideoTimeLength() * 2;
                            }
                            // Result marks are cleared 2000 ms after each window closes.
                            rvProgressBar.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rvProgressBar.clearImage();
                                }
                            }, 2000);
                        }
                    }
                });

                mLdCalFrameDelegate.onFrame(points, isBodyOnScreen);
            }
        });
        // Playback starts in wake-up mode: the mask shows and the delegate runs its wake-up check
        // until onWakeUpProcess reaches 1.
        if (test == false) {
            setWakeupState(WAKEUP_STATE_NOBODY, 0);
        }
    }

    /**
     * The synchronized modifier covers only the posting; each transition runs on the main thread
     * against currentWakeupState. NOBODY always replays its sound but resets the mask and delegate
     * only on entry. ACTION_ERROR is ignored after SUCESS or HIDE, and a repeated ACTION_RIGHT
     * only updates progress. SUCESS hides the mask and restores the current window's conditions,
     * while HIDE restores window 0's conditions.
     */
    public synchronized void setWakeupState(final int state, final int value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case WAKEUP_STATE_NOBODY:
                        playWakeUpNobody();
                        if (currentWakeupState == WAKEUP_STATE_NOBODY) {
                            mWakeupProgress.setWakeUpState(WAKEUP_STATE_NOBODY);
                            return;
                        }
                        currentWakeupState = WAKEUP_STATE_NOBODY;
                        mIvVideoMask.setVisibility(View.VISIBLE);
                        mWakeupProgress.setProgress(0);
                        mWakeupProgress.setWakeUpState(WAKEUP_STATE_NOBODY);
                        if (mLdCalFrameDelegate != null) {
                            // Entering the no-body state switches the delegate to its wake-up
                            // check, so window results stop until wake-up succeeds.
                            mLdCalFrameDelegate.setCheckType(LDCalFrameDelegate.TYPE_WAKEUP_CHECK);
                            mLdCalFrameDelegate.startWakeupCheck();
                        }
                        //设置开始检测
                        playWakeupBg();
                        break;
                    case WAKEUP_STATE_ACTION_ERROR:
                        if (currentWakeupState == WAKEUP_STATE_SUCESS || currentWakeupState == WAKEUP_STATE_HIDE) {
                            return;
                        }
                        playWakeUpActionError();
                        if (currentWakeupState == WAKEUP_STATE_ACTION_ERROR) {
                            return;
                        }
                        currentWakeupState = WAKEUP_STATE_ACTION_ERROR;
                        mIvVideoMask.setVisibility(View.VISIBLE);
                        mWakeupProgress.setProgress(0);
                        mWakeupProgress.setWakeUpState(WAKEUP_STATE_ACTION_ERROR);
                        break;
                    case WAKEUP_STATE_ACTION_RIGHT:
                        if (currentWakeupState == WAKEUP_STATE_ACTION_RIGHT) {
                            mWakeupProgress.setProgress(value);
                            return;
                        }
                        if (currentWakeupState == WAKEUP_STATE_SUCESS) {
                            return;
                        }
                        wakeupNobodyTime = System.currentTimeMillis();
                        currentWakeupState = WAKEUP_STATE_ACTION_RIGHT;
                        mIvVideoMask.setVisibility(View.VISIBLE);
                        mWakeupProgress.setProgress(value);
                        mWakeupProgress.setWakeUpState(WAKEUP_STATE_ACTION_ERROR);
                        break;
                    case WAKEUP_STATE_SUCESS:
                        if (currentWakeupState == WAKEUP_STATE_SUCESS) {
                            return;
                        }

                        wakeupNobodyTime = System.currentTimeMillis();
                        currentWakeupState = WAKEUP_STATE_SUCESS;
                        mIvVideoMask.setVisibility(View.GONE);
                        mWakeupProgress.setProgress(100);
                        mWakeupProgress.setWakeUpState(WAKEUP_STATE_ACTION_ERROR);
                        // Leaving wake-up mode puts the delegate back on the current window's
                        // conditions with check type 0. The window logic then takes over.
                        if (mLdCalFrameDelegate != null) {
                            // progressPosition is a valid index here because it only grows right
                            // after the iterator returned that element.
                            mLdCalFrameDelegate.setActionCheckConditions(infoModels.get(progressPosition).standardConditions);
                            mLdCalFrameDelegate.setCheckType(LDCalFrameDelegate.TYPE_ACTION_CHECK);
                            mLdCalFrameDelegate.stopWakeupCheck();

                        }
                        stopWakeUpBg();
                        break;
                    case WAKEUP_STATE_HIDE:
                        if (currentWakeupState == WAKEUP_STATE_HIDE) {
                            return;
                        }
                        wakeupNobodyTime = System.currentTimeMillis();
                        currentWakeupState = WAKEUP_STATE_HIDE;
                        mIvVideoMask.setVisibility(View.GONE);
                        mWakeupProgress.setProgress(0);
                        mWakeupProgress.setWakeUpState(WAKEUP_STATE_NOBODY);
                        if (mLdCalFrameDelegate != null) {
                            mLdCalFrameDelegate.setActionCheckConditions(infoModels.get(0).standardConditions);
                            mLdCalFrameDelegate.setCheckType(LDCalFrameDelegate.TYPE_ACTION_CHECK);
                            mLdCalFrameDelegate.stopWakeupCheck();
                        }
                        stopWakeUpBg();
                        break;
                }
            }
        });
    }

    /**
     * The player type and render type come from PlayerConfigUtil; playback always starts from 0
     * here and any start position is applied by startVideo's seek afterwards.
     */
    private void initializePlayer() {
        PlayerConfig config = new PlayerConfig.Builder()
                .setUsePlayerType(PlayerConfigUtil.getPlayerType())
                .setRenderType(PlayerConfigUtil.getSurfaceType())
                .build();
        mPlayerVideoView.setPlayerConfig(config);
        mPlayerVideoView.setPlayerEventListener(mPlayerEventListener);
        mPlayerVideoView.startPlay(Uri.parse(mLDCourseModel.videoUrl), 0L);
        // Keeps no-body checks off until prepare runs hideLoadingBar.
        isPause = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isPause = true;
    }

    public void seekTo(int startPosition) {
        mPlayerVideoView.seekTo(startPosition);
    }

    /**
     * isPause is cleared at once, so no-body checks resume even before the posted start runs on
     * the player view's queue.
     */
    public void resumeVideo() {
        isPause = false;
        mPlayerVideoView.post(new Runnable() {
            @Override
            public void run() {
                mPlayerVideoView.start();
                rvProgressBar.resumeProgress();
            }
        });
    }

    /**
     * Posted to mainHandler, so a pause still pending when stopVideo clears that handler is
     * dropped.
     */
    public void pauseVideo() {
        isPause = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayerVideoView.pause();
                rvProgressBar.pauseProgress();
            }
        });
    }

    /**
     * saveRecordHeat must run first because it reads the player's position and duration
     * synchronously, and those are gone once the player is released below. Its network callbacks
     * use only objects it built itself, so they can still report after the release.
     */
    public void stopVideo() {
        saveRecordHeat();
        if( mOnShowPageLoadingListener != null ){
            mOnShowPageLoadingListener.onShowLoading();
        }
        //重置
        if (mLdCalFrameDelegate != null) {
            mLdCalFrameDelegate.destroy();
        }
        //清除缓存
        mCameraSurfaceView.onPause();
        FileUtils.clearCache();

        isPause = true;
        mPlayerVideoView.stop();
        mPlayerVideoView.release();
        rvProgressBar.stopProgress();
        mainHandler.removeCallbacksAndMessages(null);
        stopPlayFileSound();

        if(  mSoundPoolHelper  != null){
            mSoundPoolHelper.release();
        }

    }

    /**
     * A play time of 0 reports exit with null and saves nothing. Otherwise it builds the
     * CompleteResult for the listener and the LDHeatSaveModel for the server, then reports the
     * result from either network callback.
     */
    private void saveRecordHeat() {
        if (getCurrentPlayTime() == 0) {
            if (mVideoPlayListener != null) {
                mVideoPlayListener.videoExit(null);
            }
            return;
        }
        CompleteResult result = new CompleteResult();
        result.categoryId = mLDCourseModel.courseId;
        result.courseId = mLDCourseModel.moduleId;
        result.totalHeat = getTotalConsumeKcal();
        result.nobodyCount = nobodyCount;
        result.correctCount = correctCount;
        result.incorrectCount = incorrectCount;
        result.averageAccuracy = getCorrectPercent();
        result.noMoveCount = noMoveCount;
        result.videoStartTime = videoStartTime;
        result.videoEndTime = videoEndTime;
        result.actionCount = mLDCourseModel.danceFrames.size();
        // getConsumeKcal also updates currentConsumeHeat, so this line must run before consumedCal
        // is computed below.
        result.heat = (int) getConsumeKcal();
        result.isFinish = isFinish;
        result.timeLength = String.valueOf(mPlayerVideoView.getCurrentPosition()); //视频观看进度
        result.timeTotalLength = String.valueOf(mPlayerVideoView.getDuration()); //视频总时长

        final LDHeatSaveModel ldHeatSaveModel = new LDHeatSaveModel();
        ldHeatSaveModel.totalCal = mLDCourseModel.calorie;
        ldHeatSaveModel.totalTimeLength = mLDCourseModel.videoMinute;
        ldHeatSaveModel.courseId = mLDCourseModel.courseId;
        ldHeatSaveModel.userId = GlobalUtils.getUserId();
        ldHeatSaveModel.recordDate = DateUtil.getFormatDate("yyyyMMdd");
        ldHeatSaveModel.consumedCal = (int) Math.ceil(currentConsumeHeat);
        // Integer division truncates the position to whole seconds, so 95500 ms becomes 95.
        ldHeatSaveModel.quantity = StringUtils.secondsTransToMin((int) (mPlayerVideoView.getCurrentPosition() / 1000), 2);
        //计算正确率 称号(一共6句歌词,答出4句,那么正确率是4/6),正确率70%-A,正确率50%-B,正确率30%-C,正确率30%以下-D
        ldHeatSaveModel.finallyScore = (double) rightCount / Double.valueOf(mLDCourseModel.danceFrames.size());
        if (ldHeatSaveModel.finallyScore > 0.7) {
            ldHeatSaveModel.finallyLevel = "A";
        } else if (ldHeatSaveModel.finallyScore > 0.5) {
            ldHeatSaveModel.finallyLevel = "B";
        } else if (ldHeatSaveModel.finallyScore > 0.3) {
            ldHeatSaveModel.finallyLevel = "C";
        } else {
            ldHeatSaveModel.finallyLevel = "D";
        }
        result.score = ldHeatSaveModel.finallyLevel;

        LDHeatSaveModel.DanceInfo danceInfo = new LDHeatSaveModel.DanceInfo();
        danceInfo.moduleId = mLDCourseModel.moduleId;
        danceInfo.moduleType = "9";
        // True only once the position has reached the duration.
        danceInfo.finish = mPlayerVideoView.getCurrentPosition() >= mPlayerVideoView.getDuration();
        ldHeatSaveModel.rhythmTalentBean = danceInfo;
        final CompleteResult finalResult = result;
        SportPlanApi.saveLDConsumeKcal(ldHeatSaveModel, new RequestResultListener() {
            @Override
            public void onJsonResData(JSONObject resultData) {
                super.onJsonResData(resultData);
                if (resultData != null) {
                    // Only a successful response adds the QR code URL and the prompt; the error
                    // path reports the result without them.
                    ldHeatSaveModel.qrCodeUrl = resultData.getString("qrCodeUrl");
                    ldHeatSaveModel.prompt = resultData.getString("prompt");
                    finalResult.propmtTxt = ldHeatSaveModel.prompt;
                }
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.videoExit(JSON.toJSONString(finalResult));
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.videoExit(JSON.toJSONString(finalResult));
                }
            }
        });
    }

    /**
     * 获取消耗多少卡路里
     *
     * @return
     */
    public double getConsumeKcal() {
        final long totalTime = mPlayerVideoView.getDuration();
        if (isCompleted) {
            currentConsumeHeat = 1000 * getTotalConsumeKcal();
        } else if (totalTime != 0 && mPlayerVideoView.getCurrentPosition() != 0) {
            double rote = mPlayerVideoView.getCurrentPosition() * 1.0f / (totalTime * 1.0f) * 1000f;
            currentConsumeHeat = rote * getTotalConsumeKcal();
        } else {
            return 0;
        }
        return currentConsumeHeat;
    }

    public double getTotalConsumeKcal() {
        if (mLDCourseModel == null) {
            return 0;
        }
        return mLDCourseModel.calorie;
    }

    public long getVideoTimeLength() {
        return totalDuration;
    }

    /**
     * After completion this returns the stored duration rather than asking the player.
     */
    public long getCurrentPlayTime() {
        return isCompleted ? totalDuration : mPlayerVideoView.getCurrentPosition();
    }

    public void setShowPageLoadingListener(IOnShowPageLoadingListener listener) {
        mOnShowPageLoadingListener = listener;
    }

    /**
     * 获取动作完成率
     */
    public float getCorrectPercent() {
        if (actionCountList.isEmpty()) {
            return 0.0F;
        }
        float percent = (1.0f - (float) actionErrorList.size() / actionCountList.size()) * 100f;
        float score = new BigDecimal(percent).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return Math.round(score) <= 10 ? 10f : score;
    }

    //loadbyr显示
    private void showLoadbar() {
        if (mGroupVideoListener != null) {
            mGroupVideoListener.videoShowLoading();
        }
        isPause = true;
    }

    private void hideLoadingBar() {
        if (mGroupVideoListener != null) {
            mGroupVideoListener.videoHideLoading();
        }
        isPause = false;
    }

    //播放完毕后会调用此方法。
    private void playComplete() {
        stopVideo();
    }


    /**
     * Enter or D-pad centre, on key down and only while playing, pauses the video and sends
     * SHOW_AD; the event is still passed on to super either way.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) { //监听按键
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                    && mPlayerVideoView.isPlaying()) {
                pauseVideo();
                if (mSingleCallback != null) {
                    mSingleCallback.onSingleCallback(SHOW_AD, checkImageUrl);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The sound plays even when tips is empty. A tip is shown only if none is visible and hides
     * 2000 ms later, so tips arriving while one shows are dropped.
     */
    public void showErrorTips(final String tips, final String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            playFileSound(FileUtils.getVideoFileCache() + "/" + fileName);
        }
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTxtActionErrorTips.getVisibility() == View.GONE) {
                    mTxtActionErrorTips.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTxtActionErrorTips.setVisibility(View.GONE);
                        }
                    }, 2000);
                    mTxtActionErrorTips.setText(tips);
                    mTxtActionErrorTips.setVisibility(View.VISIBLE);
                    mTxtActionErrorTips.startAnimation(animInRight);
                }
            }
        });


    }

    /**
     * @param flag       动作结果类型
     * @param fileName   提示音文件名
     */
    public void setAnimation(int flag, final String fileName) {
         if (!TextUtils.isEmpty(fileName)) {
             playFileSound(fileName);
         }
    }

    public void onResume() {
        mPlayerVideoView.onResume();
    }

    public void onPause() {
        mPlayerVideoView.onPause();
    }

    /**
     * Releases the player without the record saving or delegate teardown that stopVideo performs.
     */
    public void onDestroy() {
        mPlayerVideoView.release();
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

    public IOnPreparedListener getPreparedListener() {
        return mPreparedListener;
    }

    public void setPreparedListener(IOnPreparedListener preparedListener) {
        mPreparedListener = preparedListener;
    }

    public void setVideoPlayListener(IVideoPlayListener videoPlayListener) {
        mVideoPlayListener = videoPlayListener;
    }

    public IVideoPlayListener getVideoPlayListener() {
        return mVideoPlayListener;
    }

    public interface IOnErrorListener {

        void onError(HealthLDByPoseVideoView mp, int what, int extra, String desc);
    }

    public interface IOnPreparedListener {

        void onPrepared(HealthLDByPoseVideoView mp);
    }

    public interface IOnShowPageLoadingListener {
        void onShowLoading();
    }

    public interface IOnInfoListener {
        void onInfo(HealthLDByPoseVideoView mp, int what, int extra);
    }

    /**
     * 下载图片
     */
    private void downImgFile(String url, String localPath) {
        if (url == null) {
            return;
        }
        FileDownloader.getImpl().create(url).setPath(localPath, false).setAutoRetryTimes(2).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setTag(url).setListener(new FileDownloadSampleListener() {
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                MLog.d("down error\n" + task.getUrl() + "\n" + e.getMessage());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                MLog.d("down complete\n" + task.getUrl() + "\n" + task.getPath());
            }
        }).start();
    }

    /**
     * Keyed in the same point_point_function form that transConstantsNameToCh parses.
     */
    private static HashMap<String, Double> bodyConstants = new HashMap<>();
    /**
     * Maps body point codes to the Chinese labels shown in the debug panel.
     */
    private static HashMap<String, String> pointChNames = new HashMap<>();

    static {
        bodyConstants.put("OH_NK_1", -65.36);
        bodyConstants.put("LK_LA_1", -76.64);
        bodyConstants.put("RK_RA_1", -69.72);
        bodyConstants.put("LP_LK_1", -75.49);
        bodyConstants.put("RP_RK_1", -82.85);
        bodyConstants.put("LS_RS_2", -80.90);
        bodyConstants.put("LS_RS_3", 80.91);

        pointChNames.put("RK", "右膝");
        pointChNames.put("LK", "左膝");
        pointChNames.put("RA", "右踝");
        pointChNames.put("LA", "左踝");
        pointChNames.put("LW", "左腕");
        pointChNames.put("RW", "右腕");
        pointChNames.put("LE", "左耳");
        pointChNames.put("RE", "右耳");
        pointChNames.put("LS", "左肩");
        pointChNames.put("RS", "右肩");
        pointChNames.put("LL", "左水平");
        pointChNames.put("RL", "右水平");
        pointChNames.put("LP", "左髋");
        pointChNames.put("RP", "右髋");
        pointChNames.put("LEW", "左肘");
        pointChNames.put("REW", "右肘");
        pointChNames.put("OH", "头顶");
        pointChNames.put("NK", "脖子");
    }

    /**
     * Expects at least three underscore-separated parts; fewer throw
     * ArrayIndexOutOfBoundsException. Example: OH_NK_1 becomes 头顶_脖子_高差, and an unknown point code
     * is appended as null.
     */
    public static String transConstantsNameToCh(String constantName) {
        StringBuilder sb = new StringBuilder();
        String[] split = constantName.split("_");
        sb.append(pointChNames.get(split[0]));
        sb.append("_");
        sb.append(pointChNames.get(split[1]));
        sb.append("_");
        if (split[2].equals("0")) {
            sb.append("角度");
        } else if (split[2].equals("1")) {
            sb.append("高差");
        } else if (split[2].equals("2")) {
            sb.append("水平差");
        } else {
            sb.append("距离");
        }
        return sb.toString();
    }

    public void setSingleCallback(ISingleCallback<Integer, Object> singleCallback) {
        this.mSingleCallback = singleCallback;
    }

    /**
     * Returns false rather than throwing when no player view is bound.
     */
    public boolean isPlaying() {
        return mPlayerVideoView != null && mPlayerVideoView.isPlaying();
    }

    /**
     * Reports whether the loading overlay bound in initView is currently visible.
     */
    public boolean isShowEndLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    public ImageView getProgressImage() {
        return rvProgressBar.getProgressImage();
    }
}
