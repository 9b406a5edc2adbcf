/*
 * Plays a course video next to a camera preview and scores the user's pose at moments listed in
 * the course model, then reports the session result. startVideo parses the model and starts the
 * player. When the player reports prepared, a 100 ms timer compares the playback position with
 * each detect point. On a hit it reads a camera frame and keypoints, which the local getBody
 * scores on a worker thread, updating counters, result lists and on-screen feedback. Completion or
 * stopVideo builds a CompleteResult from those counters, the calorie estimate and the score, sends
 * it through saveT20ConsumeKcal and hands its JSON to the play listener. startVideo must run
 * before the getters and the save, since they read the parsed model and the player.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.health.videoplay.ui.bean.IncrrectActionListModel;
import com.health.videoplay.ui.bean.OnlineVideoInfoModel;
import com.health.videoplay.ui.bean.RecognResult;
import com.health.videoplay.ui.bean.SportExecuteModel;
import com.health.videoplay.util.AngleCalculateHelper;
import com.health.videoplay.util.BitmapUtils;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.RequestResultListener;
import com.health.videoplay.util.SoundPoolHelper;
import com.health.videoplay.util.StringUtils;
import com.health.videoplay.util.ThreadManager;
import com.health.videoplay.util.ThreadUtils;
import com.health.videoplay.util.imageframe.FrameAnimationUtil;
import com.health.videoplay.util.imageframe.ImageFrameHandler;
import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.RenderHelper;
import com.renlario.opengl.utils.LimitQueue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * @desc: 视频和摄像头显示识别
 */
@Deprecated
public class HealthGroupByPoseVideoView extends RelativeLayout {

    /**
     * Supplies both the captured frames (readPixel) and the render helper whose keypoint queue,
     * motion flag and on-screen check feed the scoring.
     */
    private CameraSurfaceView mCameraSurfaceView;
    protected FrameLayout flVideoTimeLayout;

    private PlayerVideoView mVideoView;
    protected ImageView ivAnim;
    private FrameLayout flPose;
    /**
     * Set true by showLoadbar, pauseVideo, stopVideo and detaching, and false by hideLoadingBar
     * and resumeVideo. The network callbacks in the String getBody drop their results while it is
     * true, and isPlaying returns its negation.
     */
    private boolean isPause;
    /**
     * Set only on PLAYER_COMPLETION, after which playComplete saves a finished record. stopVideo
     * reads it so that a completed session is not saved again as unfinished.
     */
    private boolean isCompleted;
    private TextView mTxtActionErrorTips;
    /**
     * Holds the latest score as text such as "0.0". Each scoring pass overwrites it, and the
     * String getBody parses it back with Float.parseFloat.
     */
    private String currentActionScore = "0.0";
    /**
     * The detection timer's subscription. It is cancelled on completion and in stopVideo, which
     * stops further camera reads.
     */
    private Subscription mDidaSub;
    private String mLastPostion;
    SoundPoolHelper mSoundPoolHelper;
    protected FrameLayout layoutVideo;
    private IGroupVideoListener mGroupVideoListener;
    /**
     * Start of the calorie window in milliseconds. getConsumeKcal counts from here to the current
     * position, so a session started mid-video counts only the part actually played.
     */
    private int mStartPosition;
    /**
     * Null until startVideo parses its JSON. The timer, evalHeat, saveRecordHeat and
     * getTotalConsumeKcal all read it.
     */
    private OnlineVideoInfoModel mSportExecuteModel;
    /**
     * Playback position of the last detection, reset to 0 by startVideo. The timer needs a gap of
     * more than 4000 ms from it, so detections are at least 4 s apart, and on a fresh start none
     * fires before position 4001.
     */
    private long lastRecognMills;
    /**
     * Id returned by the last SoundPoolHelper.play call; 0 means nothing has been played yet.
     */
    private int lastVoiceId;
    private IOnErrorListener mErrorListener;
    private IOnPreparedListener mPreparedListener;
    public long videoStartTime;
    public long videoEndTime;
    private IVideoPlayListener mVideoPlayListener;
    public String averageAccuracy;
    /**
     * Changed only by the String getBody path: failed recognitions increment it and an empty
     * result list resets it.
     */
    int incrrectComboCount;
    int comboCount;
    private View loadingView;
    private IOnInfoListener mInfoListener;
    /**
     * Outcome counters copied into CompleteResult. Each local scoring pass increments exactly one
     * of nobodyCount, noMoveCount, incorrectCount or correctCount.
     */
    public int noMoveCount;
    public int nobodyCount;
    public int incorrectCount;
    public int correctCount;
    private Animation animInRight;
    /**
     * Routes player events. Prepared hides the loading state and starts the detection timer,
     * completion stops the timer and saves a finished record, and load start shows the loading
     * state.
     */
    private PlayerEventListener<Integer, Object> mPlayerEventListener = new PlayerEventListener<Integer, Object>() {
        @Override
        public void onPlayerEvent(Integer event, Object extra) {
            switch (event) {
                case PlayerEvent.PLAYER_PREPARED:
                    // 准备完成，开始定时检测姿势
                    hideLoadingBar();
                    // The prepared listener runs before the timer is created.
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(HealthGroupByPoseVideoView.this);
                    }
                    // The interval ticks off the main thread and is observed on the main thread,
                    // so the player and camera calls below run on the UI thread.
                    // onBackpressureDrop discards ticks when the main thread falls behind, rather
                    // than queueing them.
                    mDidaSub = Observable.interval(100, TimeUnit.MILLISECONDS).onBackpressureDrop()
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    long currPos = mVideoView.getCurrentPosition();

                                    // After a backward seek, currPos - lastRecognMills is
                                    // negative, so no detection fires until playback passes
                                    // lastRecognMills + 4000.
                                    if (currPos - lastRecognMills > 4000) {
                                        // Every detect point is checked on each tick. Two points
                                        // inside the same 100 ms window each start their own
                                        // camera read.
                                        for (SportExecuteModel.PoseHumanBodyTime poseHumanBodyTime : mSportExecuteModel.postureDetectMilliseconds) {
                                            long detectMillis = poseHumanBodyTime.postureDetectMillisecond;

                                            // The window matches the 100 ms tick. With currPos =
                                            // 5000, a detect point from 5000 to 5099 fires. A tick
                                            // delayed past the window misses it.
                                            if (detectMillis >= currPos && detectMillis < currPos + 100) {
                                                getBitmapForCamera(mSportExecuteModel.materialId,
                                                        detectMillis,
                                                        poseHumanBodyTime.labels);
                                                // Stores the tick's position, not detectMillis, as
                                                // the start of the next 4 s gap.
                                                lastRecognMills = currPos;
                                            }
                                        }
                                    }

                                    MLog.d("HealthGroupByPoseVideoView", "Long:" + aLong);
                                }
                            });
                    break;
                case PlayerEvent.PLAYER_COMPLETION:
                    hideLoadingBar();
                    if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                        mDidaSub.unsubscribe();
                    }
                    // Set before playComplete, so a later stopVideo skips its unfinished save.
                    isCompleted = true;
                    playComplete();
                    break;
                case PlayerEvent.PLAYER_ON_LOAD_START:
                    showLoadbar();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Names of every scored action, in the form actionId_mills. Duplicates are kept. Its size is
     * the denominator of getCorrectPercent and getScore.
     */
    private List<String> actionCountList = new ArrayList<>();
    /**
     * Names of the actions that count as failed. Together with actionCountList it gives the
     * correct ratio.
     */
    private List<String> actionErrorList = new ArrayList<>();
    /**
     * Detail entries for failed actions: suggestion, score, position and local image paths.
     * saveRecordHeat passes the list as listModels.
     */
    List<IncrrectActionListModel> actions = new ArrayList<>();
    private ImageFrameHandler imgFrameHandler;
    /**
     * Main-looper handler used to hide the feedback image when a frame animation ends.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Float> actionScores = new ArrayList<>();

    public HealthGroupByPoseVideoView(Context context) {
        this(context, null);
    }

    public HealthGroupByPoseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthGroupByPoseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Inflates the layout into this view and looks up the children. Every id used here must exist
     * in that layout, or the later calls on these fields fail.
     */
    private void initView() {
        inflate(getContext(), R.layout.chh_health_pose_group_video_view, this);
        mCameraSurfaceView = findViewById(R.id.gl_surface);
        mTxtActionErrorTips = findViewById(R.id.txt_action_error_tips);
        layoutVideo = findViewById(R.id.layout_video);
        ivAnim = findViewById(R.id.iv_anim);
        animInRight = AnimationUtils.loadAnimation(
                getContext(),
                R.anim.chh_slide_in_right);
        flPose = findViewById(R.id.fl_pose);

        mSoundPoolHelper = SoundPoolHelper.Companion.getInstance();

        mVideoView = findViewById(R.id.exo_play);

        loadingView = findViewById(R.id.fl_loading);
    }


    public IGroupVideoListener getGroupVideoListener() {
        return mGroupVideoListener;
    }

    public void setGroupVideoListener(IGroupVideoListener mGroupVideoListener) {
        this.mGroupVideoListener = mGroupVideoListener;
    }

    /**
     * Records the wall-clock start, the start position and a zero detection gap. Only when parsing
     * yields a model does it show the loading state (which sets isPause) and start the player at
     * startPosition.
     */
    public void startVideo(String json, int startPosition) {
        videoStartTime = System.currentTimeMillis();
        mStartPosition = startPosition;
        lastRecognMills = 0;

        // A parse that yields null skips initializePlayer, which reads videoUrl from the model.
        mSportExecuteModel = JSON.parseObject(json, OnlineVideoInfoModel.class);
        if (mSportExecuteModel != null) {
            MLog.d("showloading");
            showLoadbar();
            MLog.d("setVideoPath success,path:" + mSportExecuteModel.videoUrl);
            initializePlayer(startPosition);
        }
    }

    /**
     * The player and render types come from PlayerConfigUtil. The event listener is attached
     * before startPlay so that the prepared event reaches it and the detection timer starts.
     */
    private void initializePlayer(int startPosition) {
        mVideoView.setPlayerConfig(new PlayerConfig.Builder()
                .setUsePlayerType(PlayerConfigUtil.getPlayerType())
                .setRenderType(PlayerConfigUtil.getSurfaceType())
                .build());

        mVideoView.setPlayerEventListener(mPlayerEventListener);
        mVideoView.startPlay(Uri.parse(mSportExecuteModel.videoUrl), (long) startPosition);

    }

    public void pauseVideo() {
        isPause = true;
        mVideoView.pause();
    }

    /**
     * The timer is stopped first so that no new camera reads start. The unfinished record is saved
     * while the player can still report its position and duration, and only then is the player
     * paused and released.
     */
    public void stopVideo() {
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        onCameraPause();
        isPause = true;
        if (!isCompleted) {
            saveRecordHeat(false);
        }
        mVideoView.pause();
        mVideoView.release();
    }

    /**
     * Detaching only marks the view paused. The timer, camera and player are stopped by stopVideo.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isPause = true;
    }

    public void seekTo(int startPosition) {
        mVideoView.seekTo(startPosition);
    }

    public void resumeVideo() {
        isPause = false;
        mVideoView.onResume();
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
     * isPause is also true while the loading state shows, so this returns false during buffering
     * as well as when paused.
     */
    public boolean isPlaying() {
        return !isPause;
    }


    /**
     * Passes the start position and the current position, both in milliseconds, to evalHeat, which
     * truncates them to whole seconds.
     */
    public double getConsumeKcal() {
        return evalHeat(mStartPosition, (int) mVideoView.getCurrentPosition());
    }

    public double getTotalConsumeKcal() {
        return mSportExecuteModel.kilocalorie;
    }

    public long getVideoTimeLength() {
        return mVideoView.getDuration();
    }

    public long getCurrentPlayTime() {
        return mVideoView.getCurrentPosition();
    }

    /**
     * Returns the share of non-failed actions as a percentage rounded half-up to one decimal, with
     * 0 for no actions and a floor of 10. For example, 3 errors in 10 gives 70.0, 10 errors in 10
     * gives 0 and returns 10, and 10.4 rounds to 10 so it also returns 10, while 10.5 rounds to 11
     * and is returned as 10.5.
     */
    public float getCorrectPercent() {
        if (actionCountList.isEmpty()) {
            return 0;
        } else {
            float percent = (1 - actionErrorList.size() / (float) actionCountList.size()) * 100;
            // new BigDecimal(float) takes the float's exact binary value before rounding, so
            // 66.666664f becomes 66.7.
            percent = new BigDecimal(percent).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (Math.round(percent) <= 10) {
                return 10;
            } else {
                return percent;
            }
        }

    }


    /**
     * Reads the current camera frame and its keypoints. It replaces the callback's pose with the
     * first buffered pose in the render helper's queue that calActionList accepts or rejects with
     * errorType -3, then scores the result through the local getBody together with the helper's
     * motion flag.
     */
    public void getBitmapForCamera(final String actionId, final long mills,
                                   final List<SportExecuteModel.HumanBodyLabelInfo> infoList) {
        MLog.d("_______getBitmapForCamera:");

        mCameraSurfaceView.readPixel(new RenderHelper.IReadPixelListener() {
            @Override
            public void onReadPixelCallback(Bitmap bitmap, PointF[][] pointFS) {
                LimitQueue<PointF[]> mLimitQueue = mCameraSurfaceView.getRenderHelper().mLimitQueue;

                MLog.d("onReadPixelCallback", "onReadPixelCallback:mLimitQueue.size()=" + mLimitQueue.size());

                if (mLimitQueue.size() > 0) {
                    // A null result from the callback is replaced by a one-row array so that index
                    // 0 can hold the chosen pose. If no queued pose qualifies, that row stays null
                    // and getBody scores a null pose.
                    if (pointFS == null) {
                        pointFS = new PointF[1][14];
                    }

                    // Copies the queue into a new array, one 14-point pose per row, so that the
                    // loop does not walk the live queue.
                    PointF[][] queuePointF = new PointF[mLimitQueue.size()][14];
                    mLimitQueue.toArray(queuePointF);

                    // 取队列中第一个无误或错误类型为 -3 的姿势点
                    for (int i = 0; i < queuePointF.length; i++) {
                        AngleCalculateHelper.ActionResult actionResult = AngleCalculateHelper.calActionList(infoList, queuePointF[i]);

                        if (!actionResult.isError) {
                            pointFS[0] = queuePointF[i];
                            break;
                        } else if (actionResult.errorType == -3) {
                            pointFS[0] = queuePointF[i];
                            break;
                        }
                    }
                }
                getBody(bitmap,
                        actionId,
                        mills,
                        pointFS,
                        infoList, mCameraSurfaceView.getRenderHelper().isMove());
            }
        });
    }

    /**
     * Besides notifying the listener, marks the view paused. Network results that arrive while
     * loading is shown are therefore ignored by the String getBody.
     */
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

    /**
     * Sends the frame, as base64, to server recognition with the given points string, and applies
     * the response. A non-empty actionResult list records a failed action with feedback chosen by
     * needMove and score. The other branch resets the failure combo and shows positive feedback.
     * Errors only reset comboCount.
     */
    public void getBody(final Bitmap mBitmap, final String actionId, final long mills, String points) {
        MLog.d("_______getBody:");


        // actionName identifies the detect point, while picName adds the wall-clock time so that
        // repeated captures of the same point do not overwrite each other's error image.
        final String actionName = actionId + "_" + mills;
        final String picName = actionId + "_" + mills + "_" + System.currentTimeMillis();

        if (mBitmap == null) {
            return;
        }
        String bitmapInBase64 = BitmapUtils.bitmapToBase64(mBitmap);
        MLog.d("_________actionName:" + actionName);

        SportPlanApi.getBodyRecognForT20(bitmapInBase64, actionName, points, new RequestResultListener() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (isPause) {
                    return;
                }
                comboCount = 0;
            }

            @Override
            public void onJsonResData(JSONObject jsonObject) {
                super.onJsonResData(jsonObject);
                if (isPause) {
                    return;
                }
                actionCountList.add(actionName);
                // The response body is read from its recognitionResult field.
                RecognResult recognResult = jsonObject.getObject("recognitionResult", RecognResult.class);
                if (recognResult.actionResult.size() > 0) {
                    comboCount = 0;
                    String storePath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                    downImgFile(recognResult.imageurl, storePath);

                    IncrrectActionListModel actionListModel = new IncrrectActionListModel();
                    actionListModel.actionName = actionName;
                    actionListModel.crrectActionUrl = "file://" + storePath;
                    actionListModel.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + picName + "_error.jpg";
                    RecognResult.ActionResult actionResult = recognResult.actionResult.get(0);

                    // An empty score becomes "0.0" so that Float.parseFloat below does not throw.
                    if (TextUtils.isEmpty(actionResult.score)) {
                        actionResult.score = "0.0";
                    }
                    // An empty hint, and the server's no-body message, are both replaced with the
                    // keep-in-frame prompt.
                    if (TextUtils.isEmpty(actionResult.text)) {
                        actionResult.text = "请保持全身在取景框内";
                    } else if ("没有检测到人体".equals(actionResult.text)) {
                        actionResult.text = "请保持全身在取景框内";
                    }
                    currentActionScore = actionResult.score;
                    actionListModel.score = actionResult.score;
                    actionListModel.actionSuggestion = actionResult.text;
                    // Formats the detect point's video position, in milliseconds, with the
                    // two-field minute and second pattern.
                    actionListModel.actionTime = StringUtils.formatTimeLength((int) mills, "%02d'%02d\"");
                    actions.add(actionListModel);


                    actionErrorList.add(actionName);
                    incrrectComboCount++;
                    // needMove takes priority. Otherwise a score of 90 or more shows the perfect
                    // animation, 70 or more shows the good one, and anything lower shows the text
                    // tip; for example, "75.5" shows the good animation.
                    if (recognResult.needMove) {
                        setAnimation(R.array.chh_keep_move_animation, "动一动.mp3");
                    } else {
                        float score = Float.parseFloat(currentActionScore);
                        if (score >= 90) {
                            setAnimation(R.array.chh_perfect_animation, "完美.mp3");
                        } else if (score >= 70) {
                            setAnimation(R.array.chh_good_animation, "太棒了，请继续保持.mp3");
                        } else {
                            showErrorTips(actionResult.text, actionResult.music);
                        }
                    }

                    // Saved under the same picName_error.jpg name that incrrectActionUrl points to
                    // above.
                    BitmapUtils.saveBitmap(FileUtils.getStorageCacheDir(GlobalUtils.getContext()), picName + "_error.jpg", mBitmap);

                } else {
                    incrrectComboCount = 0;
                    Random random = new Random();
                    float ss = random.nextFloat() * 25 + 70;
                    currentActionScore = StringUtils.formatNum(ss, 1);
                    comboCount++;
                    if (ss >= 90) {
                        setAnimation(R.array.chh_perfect_animation, "完美.mp3");
                    } else {
                        setAnimation(R.array.chh_good_animation, "太棒了，请继续保持.mp3");
                    }
                }
                mLastPostion = actionId;
            }
        });
    }


    /**
     * Scores one captured pose locally on a ThreadUtils worker. It counts the action, rates
     * points[0] against the labels with AngleCalculateHelper and sorts the capture as no body, no
     * movement, incorrect or correct, updating counters, lists and feedback. Feedback runs through
     * showErrorTips and setAnimation, which post to the main thread, so calling them from the
     * worker is allowed. Finally it uploads the frame and keypoints, and uses the reply only to
     * download the reference image to storePath.
     */
    public void getBody(final Bitmap mBitmap, final String actionId, final long mills, final PointF[][] points,
                        final List<SportExecuteModel.HumanBodyLabelInfo> infoList, final boolean isMove) {

        final String actionName = actionId + "_" + mills;
        final String picName = actionId + "_" + mills + "_" + System.currentTimeMillis();

        if (mBitmap == null) {
            return;
        }

        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String storePath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                actionCountList.add(actionName);

                // A null points array passes a null pose to calActionList.
                AngleCalculateHelper.ActionResult actionResult = AngleCalculateHelper.calActionList(infoList, points == null ? null : points[0]);
                MLog.d("getBody__local", "actionResult = " + actionResult);
                MLog.d("getBody__local", "points = " + JSON.toJSONString(points));
                // Taken from the calculated score before the branches. The zeroing of
                // actionResult.score in the no-body and no-movement branches does not change
                // currentActionScore.
                currentActionScore = String.valueOf(actionResult.score);
                actionScores.add(actionResult.score);
                // The on-screen check comes first, so a missing body takes priority over the
                // motion flag and over pose errors.
                if (!mCameraSurfaceView.getRenderHelper().isBodyOnScreen(points)) {
                    // 当前画面未检测到人
                    actionResult.score = 0.0f;
                    nobodyCount++;
                    // This branch adds nothing to actionErrorList or actions, so it does not lower
                    // getCorrectPercent or getScore.
                    showErrorTips("请跟着视频教练运动", "");
                } else if (!isMove) {
                    // 没有动作
                    actionResult.score = 0.0f;
                    noMoveCount++;
                    setAnimation(R.array.chh_keep_move_animation, "动一动.mp3");

                    IncrrectActionListModel actionListModel = new IncrrectActionListModel();
                    actionListModel.actionName = actionName;
                    actionListModel.crrectActionUrl = "file://" + storePath;
                    actionListModel.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + picName + "_error.jpg";
                    actionListModel.actionSuggestion = "动一动";
                    actionListModel.actionTime = StringUtils.formatTimeLength((int) mills, "%02d'%02d\"");
                    actionListModel.score = "0";
                    actionResult.score = 0.0f;
                    // In the no-movement branch the suggestion is a constant, so an entry is
                    // always added.
                    if (!TextUtils.isEmpty(actionListModel.actionSuggestion)) {
                        actions.add(actionListModel);
                    }
                    actionErrorList.add(actionName);
                    BitmapUtils.saveBitmap(FileUtils.getStorageCacheDir(GlobalUtils.getContext()), picName + "_error.jpg", mBitmap);
                } else {
                    // 可能动作错误
                    if (actionResult.isError) {
                        // 错误
                        incorrectCount++;
                        showErrorTips(actionResult.tips, actionResult.music);

                        IncrrectActionListModel actionListModel = new IncrrectActionListModel();
                        actionListModel.actionName = actionName;
                        actionListModel.crrectActionUrl = "file://" + storePath;
                        actionListModel.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + picName + "_error.jpg";
                        actionListModel.actionSuggestion = actionResult.tips;
                        actionListModel.actionTime = StringUtils.formatTimeLength((int) mills, "%02d'%02d\"");
                        actionListModel.score = String.valueOf(actionResult.score);

                        // An empty tip still counts the action as failed, but leaves no detail
                        // entry in actions.
                        if (!TextUtils.isEmpty(actionListModel.actionSuggestion)) {
                            actions.add(actionListModel);
                        }

                        actionErrorList.add(actionName);
                        BitmapUtils.saveBitmap(FileUtils.getStorageCacheDir(GlobalUtils.getContext()), picName + "_error.jpg", mBitmap);

                    } else {
                        // 正确
                        correctCount++;
                        if (actionResult.score >= 90) {
                            setAnimation(R.array.chh_perfect_animation, "完美.mp3");
                        } else {
                            setAnimation(R.array.chh_good_animation, "太棒了，请继续保持.mp3");
                        }
                    }
                }
                mLastPostion = actionId;

                // The upload happens after the local feedback has been shown, so feedback does not
                // wait on the network. The keypoints are sent as JSON.
                SportPlanApi.getBodyRecognForT20(BitmapUtils.bitmapToBase64(mBitmap), actionName, JSON.toJSONString(points), new RequestResultListener() {
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                    }

                    @Override
                    public void onJsonResData(JSONObject jsonObject) {
                        super.onJsonResData(jsonObject);
                        RecognResult recognResult = jsonObject.getObject("recognitionResult", RecognResult.class);
                        downImgFile(recognResult.imageurl, storePath);


                    }
                });
            }
        });
    }


    /**
     * Plays the sound from the video file cache whenever one is given. The text is shown for 2 s
     * with a slide-in, but only if no tip is currently visible; a tip arriving during that time
     * keeps its sound but its text is dropped. Posting to the main handler lets worker threads
     * call this.
     */
    public void showErrorTips(final String msg, final String soundFile) {
        if (!TextUtils.isEmpty(soundFile)) {
            playFileSound(FileUtils.getVideoFileCache() + "/" + soundFile);
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTxtActionErrorTips.getVisibility() == View.GONE) {
                    // The hide is scheduled before the tip is shown. postDelayed on the view runs
                    // it on the UI thread.
                    mTxtActionErrorTips.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTxtActionErrorTips.setVisibility(GONE);
                        }
                    }, 2000);
                    mTxtActionErrorTips.setText(msg);
                    mTxtActionErrorTips.setVisibility(VISIBLE);
                    mTxtActionErrorTips.startAnimation(animInRight);
                }
            }
        });
    }

    public String getCurrentActionScore() {
        return currentActionScore;
    }

    /**
     * Weights the fraction of the video played at 0.4 and the correct fraction at 0.6. With 30000
     * of 60000 ms played and 8 of 10 actions correct, this gives 0.5*0.4 + 0.8*0.6 = 0.68, which
     * saveRecordHeat multiplies by 100 to get 68.0. With no actions it returns 0.
     */
    public double getScore() {
        if (actionCountList.isEmpty()) {
            return 0;
        } else {
            float precent = 1 - actionErrorList.size() / (float) actionCountList.size();

            return (float) getCurrentPlayTime() / (float) getVideoTimeLength() * 0.4f + precent * 0.6;
        }
    }

    /**
     * Plays the sound, then on the main thread shows ivAnim and builds a frame animation from the
     * given array resource. When the animation ends, the view is hidden again through mainHandler.
     * Each call replaces imgFrameHandler.
     */
    public void setAnimation(int animationRes, String soundFile) {
        if (!TextUtils.isEmpty(soundFile)) {
            playFileSound(FileUtils.getVideoFileCache() + "/" + soundFile);
        }

        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ivAnim.setVisibility(VISIBLE);
                imgFrameHandler = FrameAnimationUtil.creatFrameAnimation(getContext(), ivAnim, animationRes, false, 30, new FrameAnimationUtil.OnFrameAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ivAnim.setVisibility(GONE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationStart() {

                    }
                });
                imgFrameHandler.start();
            }
        });


    }

    /**
     * Called only from PLAYER_COMPLETION, so the record is flagged as finished.
     */
    private void playComplete() {
        saveRecordHeat(true);
    }


    /**
     * Stops the previous clip before starting a new one, so only one feedback sound plays at a
     * time. Callers pass the full path in the cache directory.
     */
    void playFileSound(String filepath) {
        if (lastVoiceId != 0) {
            mSoundPoolHelper.stop(lastVoiceId);
        }
        lastVoiceId = mSoundPoolHelper.play(filepath, 1, 0, 1);
    }

    /**
     * saveRecordHeat makes the loading view visible, so callers can use this to tell that the
     * final save has begun.
     */
    public boolean isShowEndLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the loading view and builds the session result: counters, correct percentage,
     * calories, detail list, score and times. It then posts the save. On success and on error
     * alike, the JSON of the result goes to the play listener, with the server prompt or the error
     * message as propmtTxt.
     */
    private void saveRecordHeat(final boolean isFinish) {


        loadingView.setVisibility(VISIBLE);
        videoEndTime = System.currentTimeMillis();
        // Converts the played milliseconds to minutes and rounds to four decimals, so 100000 ms
        // becomes 1.6667. The API receives these minutes, while res.timeLength below keeps the raw
        // milliseconds.
        double timeLengthD = getCurrentPlayTime() / 1000f / 60;
        String timeLength = String.valueOf(new BigDecimal(timeLengthD).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());

        // Scales getScore to 0–100, for example 0.68 to 68.0.
        double score = getScore() * 100;
        final CompleteResult res = new CompleteResult();
        res.categoryId = mSportExecuteModel.courseId;
        res.courseId = mSportExecuteModel.materialId;
        res.nobodyCount = nobodyCount;
        res.correctCount = correctCount;
        res.incorrectCount = incorrectCount;
        res.averageAccuracy = getCorrectPercent();
        res.noMoveCount = noMoveCount;
        res.videoStartTime = videoStartTime;
        res.videoEndTime = videoEndTime;
        res.actionCount = 1;
        // The calorie estimate from getConsumeKcal is cast to int for res.heat and again for the
        // API call.
        res.heat = (int) getConsumeKcal();
        res.listModels = actions;
        res.score = StringUtils.formatNum(score, 1);
        res.isFinish = isFinish;
        res.timeLength = String.valueOf(getCurrentPlayTime());
        res.timeTotalLength = String.valueOf(getVideoTimeLength());
        SportPlanApi.saveT20ConsumeKcal(
                mSportExecuteModel,
                (int) getConsumeKcal(),
                timeLength,
                String.valueOf(score),
                isFinish,
                new RequestResultListener() {
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);

                        if (mVideoPlayListener != null) {
                            res.propmtTxt = msg;
                            mVideoPlayListener.videoExit(JSON.toJSONString(res));
                        }
                    }

                    @Override
                    public void onJsonResData(JSONObject jsonObject) {
                        super.onJsonResData(jsonObject);

                        if (mVideoPlayListener != null) {
                            res.propmtTxt = jsonObject.getString("prompt");
                            mVideoPlayListener.videoExit(JSON.toJSONString(res));
                        }
                    }
                });
    }

    public IOnInfoListener getInfoListener() {
        return mInfoListener;
    }

    public void setInfoListener(IOnInfoListener mInfoListener) {
        this.mInfoListener = mInfoListener;
    }

    public IOnErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(IOnErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }

    public IOnPreparedListener getPreparedListener() {
        return mPreparedListener;
    }

    public void setPreparedListener(IOnPreparedListener mPreparedListener) {
        this.mPreparedListener = mPreparedListener;
    }

    public void setVideoPlayListener(IVideoPlayListener mVideoPlayListener) {
        this.mVideoPlayListener = mVideoPlayListener;
    }


    public IVideoPlayListener getVideoPlayListener() {
        return mVideoPlayListener;
    }

    public static interface IOnInfoListener {

        void onInfo(HealthGroupByPoseVideoView view, int what, int extra);
    }

    public static interface IOnErrorListener {

        void onError(HealthGroupByPoseVideoView room, int what, int extra, String errMsg);
    }


    /**
     * Invoked on PLAYER_PREPARED with this view, before the detection timer starts.
     */
    public static interface IOnPreparedListener {
        void onPrepared(HealthGroupByPoseVideoView room);
    }

    /**
     * Does nothing for a null url. Otherwise it downloads asynchronously to localPath as a file
     * path (the false flag), with two automatic retries, and only logs the outcome. An entry's
     * crrectActionUrl can therefore point to a file that is not there yet, or never arrives.
     */
    private void downImgFile(String url, String localPath) {

        if (url == null) {
            return;
        }

        FileDownloader.getImpl().create(url)
                .setPath(localPath, false)
                .setAutoRetryTimes(2)
                .setCallbackProgressTimes(300) // set the step Num of progress invoke listener
                .setMinIntervalUpdateSpeed(400) // set the min interval if update speed.
                .setTag(url)
                .setListener(new FileDownloadSampleListener() {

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
     * 计算一段时间内的卡路里数量
     *
     * @param startTime 单位毫秒
     * @param endTime   单位毫秒
     */
    private int evalHeat(int startTime, int endTime) {


        // An empty or reversed window yields 0.
        if (startTime >= endTime) {
            return 0;
        }

        // Milliseconds are truncated to whole seconds, so 5999 becomes 5.
        int realStartTime = startTime / 1000;
        int realEndTime = endTime / 1000;

        MLog.d("start time:" + realStartTime + "_____end:" + realEndTime);

        double heat = 0;

        // Walks the heat segments in list order, adding seconds multiplied by the per-second heat.
        // With [0,10) at 1.0 and [10,20) at 2.0, a window from 5 to 15 adds (10-5)*1.0 = 5 in the
        // first segment and (15-10)*2.0 = 10 in the second before breaking, for 15. The sums
        // depend on the segments being ascending and contiguous.
        if (mSportExecuteModel.secondHeatList != null && mSportExecuteModel.secondHeatList.size() > 0) {
            int size = mSportExecuteModel.secondHeatList.size();
            MLog.d("size:" + size);
            for (int i = 0; i < size; i++) {
                OnlineVideoInfoModel.HeatDistribute distribute = mSportExecuteModel.secondHeatList.get(i);
                long totalTime = distribute.endTime - distribute.startTime;
                double perSecondHeat = distribute.secondHeat;
                MLog.d(distribute.startTime + "___" + distribute.endTime + "___" + totalTime + "___" + perSecondHeat);
                if (realStartTime >= distribute.startTime && realStartTime < distribute.endTime) {
                    if (realEndTime <= distribute.endTime) {
                        heat += (realEndTime - realStartTime) * perSecondHeat;
                        break;
                    } else {
                        heat += (distribute.endTime - realStartTime) * perSecondHeat;
                    }
                } else if (realStartTime >= distribute.endTime) {
                    // A segment that ends at or before the window start contributes nothing.
                    continue;
                } else if (realEndTime < distribute.endTime) {
                    if (realEndTime < distribute.endTime) {
                        heat += (realEndTime - distribute.startTime) * perSecondHeat;
                        break;
                    } else {
                        heat += totalTime * perSecondHeat;
                    }
                } else {
                    // A segment lying fully inside the window adds its whole length.
                    heat += totalTime * perSecondHeat;
                }
            }

        } else {
            MLog.d("size:" + 0);
            // Without segments, calories are spread evenly over videoTimeLen and capped at the
            // course total. With kilocalorie 100 and videoTimeLen 300, a 30-unit window gives 10.
            heat = (double) ((realEndTime - realStartTime) * mSportExecuteModel.kilocalorie) / mSportExecuteModel.videoTimeLen;
            if (heat > mSportExecuteModel.kilocalorie) {
                heat = mSportExecuteModel.kilocalorie;
            }
        }

        MLog.d("total heat:" + heat);

        // A negative sum returns 0. Otherwise adding 0.5 before the int cast rounds half up, so
        // 14.5 becomes 15 and 14.4 becomes 14.
        if (heat < 0) return 0;

        return (int) (heat + 0.5);
    }


    /**
     * Maps a fraction to stars: up to 0.3 gives 2, up to 0.5 gives 3, up to 0.7 gives 4, and
     * anything higher gives 5; for example, 0.65 gives 4. Comparing against the widened 0.3f lets
     * an exact 0.3 fall into the 2-star case.
     */
    public int getStars(double correctPercent) {
        if (correctPercent <= 0.3f) {
            return 2;
        } else if (correctPercent > 0.3f && correctPercent <= 0.5f) {
            return 3;
        } else if (correctPercent > 0.5 && correctPercent <= 0.7f) {
            return 4;
        } else {
            return 5;
        }
    }
}
