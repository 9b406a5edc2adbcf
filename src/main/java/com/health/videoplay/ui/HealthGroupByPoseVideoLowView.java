/*
 * Plays a workout video and, while it plays, grabs camera frames at scheduled video times to check
 * the user's pose, then reports a summary when playback finishes or is stopped. startVideo parses
 * the JSON plan into the model and starts the player. On PLAYER_PREPARED a 100 ms interval polls
 * the playback position and, at most once per 4 s, calls getBitmapForCamera for each detection
 * time in the current window; the camera callback then passes the frame to getBody, which updates
 * counters, error lists and score and shows tips, sounds and animations. On completion or
 * stopVideo, saveRecordHeat builds a CompleteResult from that state, evalHeat and getScore,
 * uploads it and hands its JSON to the IVideoPlayListener. isPause, set by the loading, pause and
 * detach paths, decides whether server recognition responses are counted.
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
import android.util.Log;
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
import com.health.videoplay.util.imageframe.ImageFrameHandler;
import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.RenderHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 图片人体识别View
 */
@Deprecated
public class HealthGroupByPoseVideoLowView extends RelativeLayout {
    /**
     * Frame source for pose checks; while it is null, getBitmapForCamera does nothing and
     * scheduled detection times pass without a capture.
     */
    private CameraSurfaceView mCameraSurfaceView;

    public void setCameraSurfaceView(CameraSurfaceView surfaceView) {
        mCameraSurfaceView = surfaceView;
    }

    /**
     * Latest action score as text, starting at "0.0"; each counted recognition overwrites it and
     * getCurrentActionScore returns it.
     */
    private String currentActionScore = "0.0";
    /**
     * Playback position in ms of the last triggered capture. Because startVideo resets it to 0,
     * nothing fires until the position passes 4000 ms, unless playback starts later than that,
     * e.g. playPos 10000 is eligible on the first tick.
     */
    private long lastRecognMills;

    protected FrameLayout layoutVideo;

    protected ImageView ivAnim;
    private Animation animInRight;

    private PlayerVideoView mVideoView;
    private View loadingView;
    private IGroupVideoListener mGroupVideoListener;
    /**
     * Start offset in ms passed to startVideo; getConsumeKcal measures heat from here, so a later
     * seekTo does not move it.
     */
    private int mStartPosition;
    private OnlineVideoInfoModel mSportExecuteModel;
    /**
     * Polling subscription created on PLAYER_PREPARED; it is unsubscribed on completion and in
     * stopVideo, not on pause.
     */
    private Subscription mDidaSub;
    private TextView mTxtActionErrorTips;
    private ImageFrameHandler imgFrameHandler;
    private long timeWhenStopped;

    public HealthGroupByPoseVideoLowView(Context context) {
        this(context, null);
    }

    public HealthGroupByPoseVideoLowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so the layout is inflated and the child views are looked up
     * once, whichever constructor the framework or caller uses.
     */
    public HealthGroupByPoseVideoLowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children to this RelativeLayout, which
        // must happen before the findViewById lookups below.
        inflate(getContext(), R.layout.chh_health_pose_group_video_view2, this);
        mTxtActionErrorTips = findViewById(R.id.txt_action_error_tips);
        layoutVideo = findViewById(R.id.layout_video);
        ivAnim = findViewById(R.id.iv_anim);
        // Loaded once and reused by showErrorTips for every tip.
        animInRight = AnimationUtils.loadAnimation(getContext(), R.anim.chh_slide_in_right);
        // Shared sound helper used by playFileSound to play and stop cue sounds.
        mSoundPoolHelper = SoundPoolHelper.Companion.getInstance();
        mVideoView = findViewById(R.id.exo_play);
        loadingView = findViewById(R.id.fl_loading);
    }

    public void setGroupVideoListener(IGroupVideoListener listener) {
        this.mGroupVideoListener = listener;
    }

    /**
     * One-decimal pattern used only by getPrecison to format the percentage.
     */
    DecimalFormat mFormat = new DecimalFormat("0.0");

    /**
     * playPos is in ms and serves both as the player's start position and as the heat start. Only
     * lastRecognMills is reset here; the counters, lists and score keep their values from earlier
     * calls on the same view.
     */
    public void startVideo(String sportPlan, final int playPos) {
        this.mStartPosition = playPos;
        lastRecognMills = 0;
        // The parsed model is what every later method reads: videoUrl, postureDetectMilliseconds,
        // materialId, courseId, kilocalorie, secondHeatList and videoTimeLen.
        mSportExecuteModel = JSON.parseObject(sportPlan, OnlineVideoInfoModel.class);
        if (mSportExecuteModel != null) {
            MLog.d("showloading");
            // showLoadbar also sets isPause, so any recognition response arriving before
            // PLAYER_PREPARED is ignored.
            showLoadbar();
            MLog.d("setVideoPath success,path:" + mSportExecuteModel.videoUrl);
            // A parse that yields null skips initializePlayer, which reads videoUrl from the model.
            initializePlayer(playPos);
        }
    }

    private void initializePlayer(int playPos) {
        // Player core and surface type both come from PlayerConfigUtil; the listener below must be
        // set before startPlay so the first load events are seen.
        mVideoView.setPlayerConfig(new PlayerConfig.Builder()
                .setUsePlayerType(PlayerConfigUtil.getPlayerType())//player core support
                .setRenderType(PlayerConfigUtil.getSurfaceType())//Surface or TextureView
                .build());
        mVideoView.setPlayerEventListener(mPlayerEventListener);
        mVideoView.startPlay(Uri.parse(mSportExecuteModel.videoUrl), (long) playPos);
    }

    /**
     * Maps player events onto this view's state; only load start, completion and prepared are
     * handled, all others fall through to default.
     */
    private PlayerEventListener<Integer, Object> mPlayerEventListener = new PlayerEventListener<Integer, Object>() {
        @Override
        public void onPlayerEvent(Integer event, Object data) {
            switch (event) {
                // A new load shows the loading state and, through showLoadbar, stops counting
                // server recognition results.
                case PlayerEvent.PLAYER_ON_LOAD_START:
                    showLoadbar();
                    break;
                case PlayerEvent.PLAYER_COMPLETION: {
                    // hideLoadingBar clears isPause, then polling stops and isCompleted is set so
                    // a later stopVideo will not save a second, unfinished record.
                    hideLoadingBar();
                    if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                        mDidaSub.unsubscribe();
                    }
                    //视频播放完成
                    isCompleted = true;
                    // Saves the record with isFinish true.
                    playComplete();
                    break;
                }
                // The prepared listener is told first, then polling starts; isPause has already
                // been cleared by hideLoadingBar.
                case PlayerEvent.PLAYER_PREPARED: {
                    hideLoadingBar();
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(HealthGroupByPoseVideoLowView.this);
                    }
                    // Ticks come every 100 ms, excess ticks are dropped rather than queued, and
                    // results are observed on the main thread, so mVideoView is read on the main
                    // thread.
                    mDidaSub = Observable.interval(100, TimeUnit.MILLISECONDS)
                            .onBackpressureDrop()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    long nowMills = mVideoView.getCurrentPosition();
                                    // Example: with lastRecognMills at 5000, a tick at 9100 passes
                                    // (4100 > 4000) but one at 9000 does not. When it passes, any
                                    // detection time T with nowMills <= T < nowMills + 100
                                    // triggers a capture, e.g. nowMills 9050 covers 9050 through
                                    // 9149.
                                    if (nowMills - lastRecognMills > 4 * 1000) {//大于4s
                                        // The loop does not stop after a match, so two detection
                                        // times inside the same 100 ms window each trigger their
                                        // own capture.
                                        for (SportExecuteModel.PoseHumanBodyTime bodyTime : mSportExecuteModel.postureDetectMilliseconds) {
                                            // A detection time equal to nowMills is taken. Matching
                                            // can miss a time if ticks are dropped under
                                            // backpressure.
                                            if (bodyTime.postureDetectMillisecond >= nowMills &&
                                                    bodyTime.postureDetectMillisecond < nowMills + 100) {
                                                getBitmapForCamera(mSportExecuteModel.materialId, bodyTime.postureDetectMillisecond, bodyTime.labels);
                                                // Records the tick position rather than the
                                                // detection time, so the next capture comes at least
                                                // 4 s of playback after this tick.
                                                lastRecognMills = nowMills;
                                            }
                                        }
                                    }
                                    MLog.d("HealthGroupByPoseVideoView", "Long:" + aLong);
                                }
                            });
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Sets isPause so server responses still in flight are ignored; the polling interval keeps
     * ticking.
     */
    public void pauseVideo() {
        isPause = true;
        mVideoView.pause();
    }

    /**
     * Order matters: polling stops first, then isPause is set, then the partial record is saved
     * only if the video did not complete. saveRecordHeat reads position and duration from the
     * player, so it runs before release().
     */
    public void stopVideo() {
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        isPause = true;
        if (!isCompleted) {
            saveRecordHeat(false);
        }
        mVideoView.pause();
        mVideoView.release();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching only flags the view as paused; it neither releases the player nor cancels
        // polling.
        isPause = true;
    }

    /**
     * Moves the player only; mStartPosition and lastRecognMills stay as they were.
     */
    public void seekTo(int mills) {
        mVideoView.seekTo(mills);
    }

    public void resumeVideo() {
        isPause = false;
        mVideoView.onResume();
    }

    /**
     * Reports the isPause flag rather than asking the player, so it is false while the loading
     * state is shown as well as after pause, stop or detach.
     */
    public boolean isPlaying() {
        return !isPause;
    }

    /**
     * 当前消耗热量：按热量分布计算从起始播放位置到当前播放位置的消耗
     *
     * @return
     */
    public double getConsumeKcal() {
        // evalHeat returns whole kilocalories between the start offset and the current position,
        // so this double always holds an integer value.
        double consumeKcal = evalHeat(mStartPosition, (int) mVideoView.getCurrentPosition());

        return consumeKcal;
    }

    /**
     * 总消耗热量
     *
     * @return
     */
    public double getTotalConsumeKcal() {
        // Reads the plan model, which is only set once startVideo has parsed a plan.
        return mSportExecuteModel.kilocalorie;
    }

    /**
     * 视频时长
     *
     * @return
     */
    public long getVideoTimeLength() {
        return mVideoView.getDuration();
    }

    /**
     * 当前观看时长
     *
     * @return
     */
    public long getCurrentPlayTime() {
        return mVideoView.getCurrentPosition();
    }

    /**
     * 读取相机画面并提交识别
     *
     * @param position
     */
    public void getBitmapForCamera(String materialId, long position, List<SportExecuteModel.HumanBodyLabelInfo> infoList) {
        // The infoList argument is not passed on; the frame and its contour, serialized to a JSON
        // string, go to the server-recognition overload of getBody, not the local one.
        MLog.d("_______getBitmapForCamera:");
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.readPixel(new RenderHelper.IReadPixelListener() {
                @Override
                public void onReadPixelCallback(Bitmap bitmap, PointF[][] contour) {
                    getBody(bitmap, materialId, position, JSON.toJSONString(contour));
                }
            });

        }
    }

    /**
     * Outcome counters filled only by the server-recognition getBody and copied into the result by
     * saveRecordHeat; the local overload changes none of them.
     */
    public int nobodyCount;
    public int noMoveCount;
    public int correctCount;
    public int incorrectCount;
    /**
     * saveRecordHeat fills the result's accuracy from getCorrectPercent and copies videoStartTime
     * as it stands; this class assigns neither averageAccuracy nor videoStartTime.
     */
    public String averageAccuracy; //平均准确度
    public long videoStartTime; //开始播放时间
    /**
     * Wall-clock time in ms, set when saveRecordHeat starts.
     */
    public long videoEndTime;

    public IOnInfoListener getInfoListener() {
        return mInfoListener;
    }

    public void setInfoListener(IOnInfoListener listener) {
        this.mInfoListener = listener;
    }

    public IOnErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(IOnErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    /**
     * This listener is called on PLAYER_PREPARED before polling starts; the info and error
     * listeners are only stored and returned.
     */
    public IOnPreparedListener getPreparedListener() {
        return mPreparedListener;
    }

    public void setPreparedListener(IOnPreparedListener preparedListener) {
        this.mPreparedListener = preparedListener;
    }

    // 识别错误的动作列表
    List<IncrrectActionListModel> actions = new ArrayList<>();
    /**
     * Main-thread handler used by the local getBody to run setAnimation from its worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Id of the last cue sound; 0 means none has played, otherwise playFileSound stops it first so
     * cues never overlap.
     */
    private int lastVoiceId;
    SoundPoolHelper mSoundPoolHelper;
    /**
     * Run of correct results; any error or failed request resets it to 0.
     */
    int comboCount;
    int incrrectComboCount; //连续错误次数
    /**
     * isPause gates server recognition callbacks; isCompleted stops stopVideo from saving again
     * after natural completion.
     */
    private boolean isPause;
    private boolean isCompleted;
    /**
     * Besides notifying the listener, marks the view paused so recognition results are dropped
     * while loading.
     */
    private void showLoadbar() {
        if (mGroupVideoListener != null) {
            mGroupVideoListener.videoShowLoading();
        }
        isPause = true;
    }

    /**
     * Clears isPause, so recognition responses count again once loading ends.
     */
    private void hideLoadingBar() {
        if (mGroupVideoListener != null) {
            mGroupVideoListener.videoHideLoading();
        }
        isPause = false;
    }

    /**
     * Remembers the materialId of the last handled recognition.
     */
    private String mLastPostion;

    /**
     * actionName names the detection point and actionFileName adds the current time so frames
     * captured at the same point get separate files, e.g. "m1" at 12000 gives "m1_12000" and
     * "m1_12000_" followed by the current millis.
     */
    public void getBody(Bitmap bitmap, final String materialId, final long position, final String contour) {
        MLog.d("_______getBody:");
        final String actionName = materialId + "_" + position;
        final String actionFileName = materialId + "_" + position + "_" + System.currentTimeMillis();
        // A missing frame returns before any request, so nothing is counted for that detection
        // time.
        if (bitmap == null) {
            return;
        }
        String bitmapString = BitmapUtils.bitmapToBase64(bitmap);
        MLog.d("_________actionName:" + actionName);
        SportPlanApi.getBodyRecognForT20(bitmapString, actionName, contour, new RequestResultListener() {
            @Override
            public void onError(String propmtTxt) {
                super.onError(propmtTxt);
                Log.e("service shibie", "onError");
                // A failed request only resets the combo; it adds nothing to actionCountList, so
                // it does not change the score or percentages.
                if (isPause) {
                    return;
                }
                comboCount = 0;

            }

            @Override
            public void onJsonResData(JSONObject data) {
                super.onJsonResData(data);
                Log.e("service shibie", "in");
                if (isPause) {
                    return;
                }
                // Added before the result is examined, so every counted response enlarges the
                // denominator used by getScore, getPrecision and getCorrectPercent.
                actionCountList.add(actionName);

                RecognResult recognitionResult = data.getObject("recognitionResult", RecognResult.class);
                Log.e("service shibie", "in 2");

                // A non-empty actionResult list means the pose was flagged; only its first entry
                // is used below.
                if (recognitionResult.actionResult.size() > 0) {
                    Log.e("service shibie", "动作错误");
                    comboCount = 0;
                    String crrectPath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                    downImgFile(recognitionResult.imageurl, crrectPath);
                    IncrrectActionListModel test = new IncrrectActionListModel();
                    test.actionName = actionName;
                    test.crrectActionUrl = "file://" + crrectPath;
                    test.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionFileName + "_error.jpg";

                    RecognResult.ActionResult actionResult = recognitionResult.actionResult.get(0);
                    // An empty score becomes "0.0" so Float.parseFloat below always gets a number.
                    if (TextUtils.isEmpty(actionResult.score)) {
                        actionResult.score = "0.0";
                    }
                    // An empty tip and the server's no-body text are both replaced by the same
                    // fixed prompt, which is checked again below to choose between nobodyCount and
                    // incorrectCount.
                    if (TextUtils.isEmpty(actionResult.text)) {
                        Log.e("service shibie", "无人1");
                        actionResult.text = "请保持全身在取景框内";
                    } else {
                        if ("没有检测到人体".equals(actionResult.text)) {
                            Log.e("service shibie", "无人2");
                            actionResult.text = "请保持全身在取景框内";
                        }
                    }
                    currentActionScore = actionResult.score;
                    test.score = actionResult.score;
                    test.actionSuggestion = actionResult.text;
                    test.actionTime = StringUtils.formatTimeLength((int) position, "%02d'%02d\"");

                    // Every flagged result adds a list entry and an error name and extends the
                    // error run.
                    actions.add(test);
                    actionErrorList.add(actionName);
                    incrrectComboCount++;
                    // A needMove result counts as no-movement with animation type 4 and shows no
                    // tip text; nobodyCount and incorrectCount stay unchanged.
                    if (recognitionResult.needMove) {
                        Log.e("service shibie", "动一动");
                        noMoveCount++;
                        setAnimation(4, "动一动.mp3");
                    } else {
                        float mpPer = Float.parseFloat(currentActionScore);
                        Log.e("service shibie", "动作分数-----------------> " + currentActionScore);
                        Log.e("service shibie", "动作提示-----------------> " + actionResult.text);
                        if ("请保持全身在取景框内".equals(actionResult.text)) {
                            nobodyCount++;
                        } else {
                            incorrectCount++;
                        }
                        // Plays the result's sound, if any, and shows the tip text.
                        showErrorTips(actionResult.text, actionResult.music);

                    }
                    //本地保存错误图片
                    BitmapUtils.saveBitmap(FileUtils.getStorageCacheDir(GlobalUtils.getContext()), actionFileName + "_error.jpg", bitmap);
                } else {
                    // A correct result gets a score drawn uniformly from [70, 95): nextFloat in
                    // [0, 1) times 25 plus 70. Scores of 90 or more play type 3, e.g. nextFloat
                    // 0.84 gives 91.0; otherwise type 2 plays.
                    incrrectComboCount = 0;
                    float _score = new Random().nextFloat() * 25 + 70;
                    currentActionScore = StringUtils.formatNum(_score, 1);
                    comboCount++;
                    correctCount++;
                    if (_score >= 90) {
                        Log.e("service shibie", "完美2");

                        setAnimation(3, "完美.mp3");
                    } else {
                        Log.e("service shibie", "太棒了2");

                        setAnimation(2, "太棒了，请继续保持.mp3");
                    }
                }
                mLastPostion = materialId;
            }
        });
    }

    /**
     * 本地识别
     * @param bitmap
     * @param materialId
     * @param position
     */
    public void getBody(Bitmap bitmap, final String materialId, final long position, final PointF[][] points, final List<SportExecuteModel.HumanBodyLabelInfo> infoList) {
        // Judges the pose on the device with AngleCalculateHelper instead of waiting for the
        // server. Unlike the server overload it ignores isPause, records every score in
        // actionScores, and changes none of the outcome counters.
        final String actionName = materialId + "_" + position;
        final String actionFileName = materialId + "_" + position + "_" + System.currentTimeMillis();
        if (bitmap == null) {
            return;
        }
        // The local variant runs off the main thread. The counters, lists and currentActionScore
        // are plain fields also touched by the main thread, and the UI work goes through
        // showErrorTips, which posts to the main handler. setAnimation is likewise posted to the
        // main handler.
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Final so the server callback below can download the reference image to the same
                // path the list entry points at.
                final String crrectPath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                actionCountList.add(actionName);

                // Only the first contour is used; a null points array passes null on to the
                // helper.
                AngleCalculateHelper.ActionResult actionResult = AngleCalculateHelper.calActionList(infoList, points == null ? null : points[0]);
                MLog.d("getBody__local", "actionResult = " + actionResult);
                MLog.d("getBody__local", "points = " + JSON.toJSONString(points));

                currentActionScore = String.valueOf(actionResult.score);
                actionScores.add(Float.valueOf(actionResult.score));


                // A flagged pose always counts in actionErrorList, but a list entry is added only
                // when there is tip text, so the score can drop without a matching entry.
                if (actionResult.isError) {

                    showErrorTips(actionResult.tips, actionResult.music);

                    IncrrectActionListModel test = new IncrrectActionListModel();
                    test.actionName = actionName;
                    test.crrectActionUrl = "file://" + crrectPath;

                    test.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionFileName + "_error.jpg";

                    test.actionSuggestion = actionResult.tips;
                    test.actionTime = StringUtils.formatTimeLength((int) position, "%02d'%02d\"");
                    test.score = String.valueOf(actionResult.score);

                    if (!TextUtils.isEmpty(test.actionSuggestion)) {
                        actions.add(test);
                    }

                    actionErrorList.add(actionName);

                    BitmapUtils.saveBitmap(FileUtils.getStorageCacheDir(GlobalUtils.getContext()), actionFileName + "_error.jpg", bitmap);
                } else {
                    // The perfect threshold is 90, as in the server path; the animation itself is
                    // posted to the main thread.
                    final boolean isPerfect = actionResult.score >= 90;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isPerfect) {
                                setAnimation(3, "完美.mp3");
                            } else {
                                setAnimation(2, "太棒了，请继续保持.mp3");
                            }
                        }
                    });
                }
                mLastPostion = materialId;
                // The frame is still sent to the server, but here the response only supplies the
                // reference image for crrectPath; failures are ignored.
                SportPlanApi.getBodyRecognForT20(BitmapUtils.bitmapToBase64(bitmap), actionName, JSON.toJSONString(points), new RequestResultListener() {
                    @Override
                    public void onError(String propmtTxt) {
                        super.onError(propmtTxt);

                    }

                    @Override
                    public void onJsonResData(JSONObject data) {
                        super.onJsonResData(data);

                        RecognResult recognitionResult = data.getObject("recognitionResult", RecognResult.class);
                        downImgFile(recognitionResult.imageurl, crrectPath);
                    }
                });

            }
        });

    }

    // 识别过的动作与识别错误的动作
    private List<String> actionCountList = new ArrayList<>();
    private List<String> actionErrorList = new ArrayList<>();

    /**
     * Sound plays on the calling thread even when tips is empty. The text is shown only if the tip
     * view is GONE, so a tip arriving while another is visible is dropped; the hide after 2000 ms
     * is scheduled before the view is shown.
     */
    public void showErrorTips(final String tips, String music) {
        if (!TextUtils.isEmpty(music)) {
            playFileSound(music);
        }

        if (TextUtils.isEmpty(tips)) {
            return;
        }
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTxtActionErrorTips.getVisibility() == GONE) {
                    mTxtActionErrorTips.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTxtActionErrorTips.setVisibility(GONE);
                        }
                    }, 2000);
                    mTxtActionErrorTips.setText(tips);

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
     * Pops the view in over 250 ms by alpha and scale, then after a 790 ms delay fades it while
     * moving it up 300 px; the end action adds 300 back so the next run starts from the same
     * place.
     */
    private void startAnimType1(final View view) {
        view.setVisibility(VISIBLE);
        view.setAlpha(0);
        view.setScaleX(0);
        view.setScaleY(0);
        view.animate().setDuration(250)
                .alpha(1)
                .scaleX(1)
                .scaleY(1)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate()
                                .setStartDelay(790)
                                .alpha(0)
                                .translationY(-300)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setTranslationY(view.getTranslationY() + 300);
                                    }
                                });
                    }
                })
                .start();
    }

    /**
     * Slides the view in from 390 px to the right, then after a 790 ms delay fades it out 390 px
     * to the left; the end action puts it back at 0.
     */
    private void startAnimType2(final View view) {
        view.setVisibility(VISIBLE);
        view.setAlpha(0);
        view.setTranslationX(390);
        view.animate().setDuration(250)
                .alpha(1)
                .translationX(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate()
                                .setStartDelay(790)
                                .alpha(0)
                                .translationX(-390)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setTranslationX(0);
                                    }
                                });
                    }
                })
                .start();
    }

    /**
     * Types 1 to 5 choose a drawable and one of the two animation styles; type 0 or any unknown
     * type only plays the sound.
     */
    public void setAnimation(int type, String music) {
        if (!TextUtils.isEmpty(music)) {
            playFileSound(music);
        }
        switch (type) {
            case 5://好好保持
                ivAnim.setImageResource(R.drawable.chh_hold_on_anim_029);
                startAnimType2(ivAnim);
                break;
            case 4://动一动
                ivAnim.setImageResource(R.drawable.chh_keep_move_anim_029);
                startAnimType2(ivAnim);
                break;
            case 3://perfect
                ivAnim.setImageResource(R.drawable.chh_perfect_anim_024);
                startAnimType1(ivAnim);
                break;
            case 2://great
                ivAnim.setImageResource(R.drawable.chh_great_anim_028);
                startAnimType1(ivAnim);
                break;
            case 1://nice
                ivAnim.setImageResource(R.drawable.chh_good_anim_024);
                startAnimType1(ivAnim);
                break;
            case 0:
            default:
                break;
        }
    }

    private void playComplete() {
        saveRecordHeat(true);
    }

    /**
     * The path is relative to FileUtils.getVideoFileCache(); the previous cue is stopped before
     * the new one starts.
     */
    void playFileSound(String path) {
        if (lastVoiceId != 0) {
            mSoundPoolHelper.stop(lastVoiceId);
        }
        lastVoiceId = mSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + path, 1, 0, 1);
    }

    /**
     * Nothing in this class hides loadingView, so this becomes true once saveRecordHeat has run.
     */
    public boolean isShowEndLoading() {
        return loadingView.getVisibility() == VISIBLE;
    }

    /**
     * Example: 100000 ms played gives minute 1.6666666 as a float, written as "1.6667" after
     * rounding to four places. The score sent is getScore times 100, e.g. 0.62 becomes 62.0.
     */
    private void saveRecordHeat(boolean isFinish) {
        loadingView.setVisibility(VISIBLE);
        videoEndTime = System.currentTimeMillis();
        float minute = (float) getCurrentPlayTime() / 1000 / 60;
        BigDecimal bigDecimal = new BigDecimal(minute);
        String timeTotalLength = String.valueOf(bigDecimal.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());

        double score = getScore() * 100;

        final CompleteResult result = new CompleteResult();
        result.categoryId = mSportExecuteModel.courseId;
        result.courseId = mSportExecuteModel.materialId;
        result.nobodyCount = nobodyCount;
        result.correctCount = correctCount;
        result.incorrectCount = incorrectCount;
        result.averageAccuracy = getCorrectPercent();
        result.noMoveCount = noMoveCount;
        result.videoStartTime = videoStartTime;
        result.videoEndTime = videoEndTime;
        result.actionCount = 1;
        result.heat = (int) getConsumeKcal();
        // The result holds the same actions list this view keeps adding to.
        result.listModels = actions;
        result.isFinish = isFinish;
        result.score = StringUtils.formatNum(score, 1);
        result.timeLength = String.valueOf(getCurrentPlayTime());
        result.timeTotalLength = String.valueOf(getVideoTimeLength());
        // Both outcomes hand the result JSON to the play listener, with propmtTxt taken from the
        // error text or the response's "prompt" field; without a listener nothing is reported.
        SportPlanApi.saveT20ConsumeKcal(mSportExecuteModel, (int) getConsumeKcal(), timeTotalLength, String.valueOf(score), isFinish, new RequestResultListener() {


            @Override
            public void onError(String propmtTxt) {
                super.onError(propmtTxt);
                if (mVideoPlayListener != null) {
                    result.propmtTxt = propmtTxt;
                    mVideoPlayListener.videoExit(JSON.toJSONString(result));
                }
            }

            @Override
            public void onJsonResData(JSONObject data) {
                super.onJsonResData(data);
                if (mVideoPlayListener != null) {
                    result.propmtTxt = data.getString("prompt");
                    mVideoPlayListener.videoExit(JSON.toJSONString(result));
                }
            }
        });
    }


    private IOnInfoListener mInfoListener;

    public interface IOnInfoListener {
        void onInfo(HealthGroupByPoseVideoLowView view, int what, int extra);
    }

    private IOnErrorListener mErrorListener;

    public interface IOnErrorListener {
        void onError(HealthGroupByPoseVideoLowView view, int what, int extra, String message);
    }

    private IOnPreparedListener mPreparedListener;

    public interface IOnPreparedListener {
        void onPrepared(HealthGroupByPoseVideoLowView view);
    }

    private IVideoPlayListener mVideoPlayListener;

    public void setVideoPlayListener(IVideoPlayListener listener) {
        this.mVideoPlayListener = listener;
    }

    public IVideoPlayListener getVideoPlayListener() {
        return mVideoPlayListener;
    }

    /**
     * A null URL is skipped. With false as the second argument, FileDownloader treats localPath as
     * a file path; up to two retries are made and the outcome is only logged, so the reference
     * file may not exist.
     */
    private void downImgFile(final String httpUrl, final String localPath) {
        if (httpUrl == null) {
            return;
        }
        FileDownloader.getImpl().create(httpUrl)
                .setPath(localPath, false)
                .setAutoRetryTimes(2)
                .setCallbackProgressTimes(300)  //刷新次数
                .setMinIntervalUpdateSpeed(400) //更新速度
                .setTag(httpUrl)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        MLog.d("down error" + "\n" + task.getUrl() + "\n" + e.getMessage());

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        MLog.d("down complete" + "\n" + task.getUrl() + "\n" + task.getPath());
                    }
                }).start();

    }

    /**
     * 热量计算
     *
     * @param elapsed
     * @param total
     * @return
     */
    private int evalHeat(final int elapsed, final int total) {
        // Both arguments are playback positions in ms (start and current), cut to whole seconds
        // below and compared with segment times in the same unit. A start at or past the current
        // position gives 0.
        if (elapsed >= total) {
            return 0;
        }
        final int _elapsed = elapsed / 1000;
        final int _total = total / 1000;
        MLog.d("start time:" + _elapsed + "_____end:" + _total);
        double post = 0;
        // Each segment adds its per-second heat for the seconds it overlaps. Example: segments
        // [0,10) at 0.5 and [10,30) at 1.0 with 5000 and 20000 ms: the first adds (10-5)*0.5 =
        // 2.5, the second adds (20-10)*1.0 = 10 and stops, total 12.5, returned as 13.
        if (mSportExecuteModel.secondHeatList != null && mSportExecuteModel.secondHeatList.size() > 0) {
            final int size = mSportExecuteModel.secondHeatList.size();
            MLog.d("size:" + size);
            for (int i = 0; i < size; i++) {
                final OnlineVideoInfoModel.HeatDistribute dis = mSportExecuteModel.secondHeatList.get(i);
                final long timeMills = dis.endTime - dis.startTime;
                final double secondHeat = dis.secondHeat;
                MLog.d(dis.startTime + "___" + dis.endTime + "___" + timeMills + "___" + secondHeat);
                boolean _break = false;
                // Segments are visited in list order; one ending at or before the start matches
                // neither branch, and later segments are counted from their own startTime.
                if (_elapsed >= dis.startTime && _elapsed < dis.endTime) {
                    if (_total <= dis.endTime) {
                        //在次段结束时间内
                        post += (_total - _elapsed) * secondHeat;
                        _break = true;
                    } else {
                        //末尾<当前段的
                        post += (dis.endTime - _elapsed) * secondHeat;
                    }
                } else if (_elapsed < dis.endTime) {
                    //开始< 当前段的
                    if (_total < dis.endTime) {
                        //终点也在这一段
                        post += (_total - dis.startTime) * secondHeat;
                        _break = true;
                    } else {
                        //终点<当前段终点
                        post += (dis.endTime - dis.startTime) * secondHeat;
                    }
                }
                if (_break) {
                    break;
                }
            }
        } else {
            MLog.d("size:0");
            // Without segments, heat scales linearly with the span over videoTimeLen, capped at
            // kilocalorie, e.g. kilocalorie 100, videoTimeLen 600 and a 0 to 300 span give 50.
            post = (double) ((_total - _elapsed) * mSportExecuteModel.kilocalorie) / mSportExecuteModel.videoTimeLen;
            if (post > mSportExecuteModel.kilocalorie) {
                post = mSportExecuteModel.kilocalorie;
            }
        }
        MLog.d("total heat:" + post);

        // Negative totals give 0; adding 0.5 before truncating rounds halves up.
        return post < 0 ? 0 : (int) (post + 0.5);
    }

    /**
     * Blends 60% correct ratio with 40% of the video played. Example: 3 errors in 10 counted and
     * 300000 of 600000 ms gives 0.6*0.7 + 0.4*0.5 = 0.62. With nothing counted the score is 0,
     * however much was played.
     */
    public double getScore() {
        if (actionCountList.isEmpty()) {
            return 0;
        }
        float percent = 1 - (float) actionErrorList.size() / (float) actionCountList.size();
        double videoTimePercent = 0.4 * ((double) getCurrentPlayTime() / getVideoTimeLength());
        return 0.6 * percent + videoTimePercent;
    }

    /**
     * Returns 1 when actions were counted but none flagged, 0 when none were counted, otherwise
     * the correct ratio.
     */
    private float getPrecision() {

        // 用error/count获得的本地统计的准确度
        if (actionCountList != null && !actionCountList.isEmpty()) {
            if (actionErrorList != null && !actionErrorList.isEmpty()) {
                float percent = 1 - (float) actionErrorList.size() / (float) actionCountList.size();
                return percent;
            }
            Log.d("Precision", "actionCountList is 1");
            return 1;
        }
        Log.d("Precision", "actionCountList is empty");
        return 0;
    }

    private List<Float> actionScores = new ArrayList<>();

    /**
     * A precision of exactly 0, from nothing counted or every action flagged, returns "0.0".
     * Otherwise it is a percentage with one decimal and a floor of 10, e.g. 0.05 gives "10.0" and
     * 0.873 gives "87.3".
     */
    public String getPrecison() {
        float maxPrecison = 0;

        maxPrecison = getPrecision();
        if (maxPrecison == 0) {
            return "0.0";
        }
        maxPrecison = new BigDecimal(Double.valueOf(maxPrecison * 100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        if (Math.round(maxPrecison) <= 10) {
            maxPrecison = 10;
        }
        String format = mFormat.format(maxPrecison);
        Log.d("Precision", "actionCountList is format = " + format);
        return String.valueOf(format);
    }

    /**
     * The float literals are widened to double for the comparisons. At most 0.3 gives 2 stars, up
     * to 0.5 gives 3, up to 0.7 gives 4 and anything above gives 5, e.g. 0.62 gives 4, so the
     * result is never below 2.
     */
    public int getStars(double value) {
        if (value <= 0.3f) {
            return 2;
        } else if (value > 0.3f && value <= 0.5f) {
            return 3;
        }else if (value > 0.5f && value <= 0.7f){
            return 4;
        }else {
            return 5;
        }
    }

    /**
     * Percentage of counted actions not flagged, rounded to one decimal. It is 0 only when nothing
     * was counted; otherwise the floor is 10, so all flagged also gives 10, and 7 correct of 10
     * gives 70.0.
     */
    public float getCorrectPercent() {
        if (actionCountList.isEmpty()) {
            return 0;
        }
        float percent = 1 - (float) actionErrorList.size() / (float) actionCountList.size();
        percent = percent * 100;
        BigDecimal bigDecimal = new BigDecimal(percent);
        percent = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        if (Math.round(percent) <= 10) {
            percent = 10;
        }
        return percent;
    }

}
