/*
 * Drives one workout course session: it walks the nodes of a SportExecuteModel through intro (1),
 * action (2) and rest (3) phases with RxJava interval timers, and it feeds progress, repetition
 * counts, audio and tips to an IVideoPlayView. A moduleType of "3" selects the Zh flow, which has
 * no timed intro and no rest phase and judges pose frames locally in getBodyForZhCourse; other
 * courses use a 3-2-1 overlay, a rest dialog and CalFrameDelegate results routed through
 * MGainResultListener. Pause and resume rely on shared state: mCurrentPostion, nodeType, isPause
 * and mCurrentPlayTime. A running timer that sees isPause saves its tick count and cancels itself,
 * and play() later restarts from that offset. Pose results fill actionCountList, actionErrorList
 * and actionScores, which the scoring getters read. Call init, then startPlay; results are
 * submitted once, by playEnd at the natural end or by exitPlay, with isSaveHeat guarding the
 * second call.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.health.videoplay.api.SportPlanApi;
import com.health.videoplay.common.MLog;
import com.health.videoplay.db.JsonCache;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.IncrrectActionListModel;
import com.health.videoplay.ui.bean.RecognResult;
import com.health.videoplay.ui.bean.SportExecuteModel;
import com.health.videoplay.ui.bean.StandardConditonsModel;
import com.health.videoplay.util.AngleCalculateHelper;
import com.health.videoplay.util.BitmapUtils;
import com.health.videoplay.util.CalFrameDelegate;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.MediaPlayerHelper;
import com.health.videoplay.util.RequestResultListener;
import com.health.videoplay.util.SoundPoolHelper;
import com.health.videoplay.util.StringUtils;
import com.health.videoplay.util.ThreadManager;
import com.health.videoplay.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements IVideoPlayPresenter for a single course session. All session state lives in this one
 * instance, and init reallocates the lists and resets the counters, so init must run before
 * startPlay or any other playback call.
 */
public class ZhPlayPresenter implements IVideoPlayPresenter {

    private static final String TAG = "VideoPlayPresenter";
    /**
     * Receives every UI call. It is set once in the constructor and is never cleared in this
     * class, so the null checks on it only matter when the constructor was given null.
     */
    private IVideoPlayView mView;
    /**
     * Set by onDestory and cleared by init. Timer callbacks and recognition callbacks test it and
     * stop acting once it is true.
     */
    private boolean isActivityFinish;
    /**
     * Plays spoken tips and ordered audio lists. initPlayer creates it from the weakly held
     * context, and destoryMedia releases its media player.
     */
    private MediaPlayerHelper tipsPlayer;
    /**
     * Shared handle for the action tick timer and for the non-Zh rest timer, so only one of them
     * can be owned at a time. Each new start or node change unsubscribes whatever it currently
     * holds.
     */
    private Subscription mDidaSub;
    /**
     * Intro countdown subscription. playIntro and play() cancel it before starting again, and its
     * own callback cancels it when the intro expires or when it sees a pause.
     */
    private Subscription mIntroTimer;
    /**
     * Weak reference to the context, used only by initPlayer to build tipsPlayer, so this
     * presenter does not keep the context alive.
     */
    private WeakReference<Context> mWeakReference;
    public SportExecuteModel mStartModel;
    private String mModuleType;
    private List<SportExecuteModel.NodeAxisEntity> mVideoNodesList;
    /**
     * Holds one map per finished action node, with keys followMillisecond, exampleMillisecond,
     * consumedKcal, exerciseKind, actionId, nodeNum and finish, plus the partial entry that
     * exitPlay appends. Heat and time totals are summed from it, and it is sent as executeList.
     */
    public List<Map<String, Object>> actionList;
    //存错动作列表
    private List<IncrrectActionListModel> actions;
    /**
     * Request payload for saveCourseConsumeKcal. init sets totalActionCount and courseTimeLen,
     * every action tick refreshes exitNodeNum, and the two save paths add finish and executeList.
     */
    private Map<String, Object> courseMap;
    public SportExecuteModel.NodeAxisEntity mCurrentVideo;
    public SportExecuteModel.NodeAxisEntity mNextVideo;
    /**
     * Planned course length in milliseconds, summed in init. It is returned by getTotalMilliens
     * and sent as timeTotalLength.
     */
    private long mVideoTotalMilliens;
    private double mVideoTotalHeat;
    /**
     * Running kcal of the actions. Each completed action adds its full consumableKcal, and
     * getActinConsumeKcal rounds the value up.
     */
    private double mActinConsumeKcal;
    /**
     * Resume offset of the running action counted in 100 ms timer ticks, not milliseconds. An
     * action timer writes its tick count here on pause and adds it back when restarted, and
     * exitPlay multiplies it by 100 to get milliseconds.
     */
    private long mCurrentPlayTime;
    private String mLastPostion;
    /**
     * Index into mVideoNodesList. It can reach the list size, and every playback entry point then
     * calls playEnd instead of indexing.
     */
    private int mCurrentPostion;
    private SoundPoolHelper bgSoundPoolHelper;
    private JsonCache mJsonCacheDb;
    /**
     * Count of consecutive correct remote answers. It is reset to 0 on an error answer or a failed
     * request.
     */
    private int comboCount;
    private int incrrectComboCount;
    /**
     * Count of empty wake-up answers in the remote getBody path. startPlay runs when it reaches
     * exactly 4, and any non-empty answer resets it to 0.
     */
    private int wakeupCount;
    /**
     * Starts true and is only ever set to false, which happens when playEnd or exitPlay finds a
     * node whose isPlayComplete is false. init does not reset it.
     */
    private boolean isFinish = true;
    /**
     * Guards submission of results. playEnd sets it, and exitPlay returns before submitting when
     * it is already set, so an exit after the natural end, or a second exit, sends nothing.
     */
    private boolean isSaveHeat = false;
    /**
     * Written by UI-driven calls and read by the timer callbacks and by runnables on the
     * ThreadUtils pool, which is why it is volatile.
     */
    private volatile boolean isPause = false;
    // 总进度 进度时间以动作视频总时长为准
    public int mProgressTime = 0;
    /**
     * Frame checker used by non-Zh courses. Its check conditions are set on the first action tick
     * and cleared when the action ends, and its results arrive in MGainResultListener.
     */
    private CalFrameDelegate calFrameDelegate;
    private boolean initFirstTenSeccondCal = true;
    // 移动判定间隔时间
    private long lastRecognMills = 0;
    // 当前动作修正得分
    private String currentActionScore = "0.0";
    // 背景音乐的播放id
    private int bgVoiceId;
    /**
     * Video shown during the countdown or rest phase. It is also compared with the view's current
     * path to decide whether the action video has to be loaded again.
     */
    private String transitionVideoPath;

    // 是否在播放动作
    private boolean isInAction = false;
    // 记录暂停时间
    private long restPauseTime;
    // 悬浮时间,简介视频暂停后，保留暂停时间，回到视频时接着播放
    private long mIntroPauseTime;
    // 上次气泡提示时间
    private long lastTipsTime;
    /**
     * Sound pool stream of the last feedback clip. It is stopped before the next clip plays, so
     * feedback clips never overlap.
     */
    private int tipsVoiceId;
    /**
     * Phase that play() and handlerResume dispatch on. Feedback calls only act while it is 2.
     */
    public int nodeType;
    /**
     * Sound pool stream of the per-second ticking clip. handlerPause pauses it, and each new tick
     * stops the previous stream first.
     */
    private int didaVoiceId;

    /**
     * Wall-clock start and end of the course, used only to log its real length in playEnd.
     */
    private long videoStartTime, videoEndTime;
    /**
     * Receives one entry per judged attempt, and actionErrorList receives one per failed attempt.
     * Only the sizes are read: correct ratio = 1 - errors / attempts, used by getActionCorrect,
     * getPrecision, getStars and getScore(float).
     */
    private List<String> actionCountList;
    private List<String> actionErrorList;
    /**
     * Per-attempt scores on a 0–100 scale; getScore() returns their mean.
     */
    private List<Float> actionScores;

    // 记录当前动作练习开始时间，用于判断是不是否在摄像头内
    private long notInCheckAreaStartTime;
    // 记录当前动作播放开始时间，用于判断用户是不是没动
    private long notMoveStartTime;
    // 动作时长开始时间
    private long explationVideoStartTime;
    /**
     * Action start timestamps, used only in the explanation-length log lines.
     */
    private long explationVideoEndTime;
    private long followVideoEndTime;
    private long followVideoStartTime;

    /**
     * mModuleType is only assigned in init, so isZhCourse() is false at this point and the frame
     * delegate is created for every presenter, Zh courses included.
     */
    public ZhPlayPresenter(IVideoPlayView mView) {
        this.mView = mView;
        if (!isZhCourse()) {
            calFrameDelegate = new CalFrameDelegate();
        }
    }

    /**
     * Resets all session state for courseStartModel and prepares the players. A startPostion at or
     * past the last index falls back to the first node: with 5 nodes, a start of 4 or 7 becomes 0.
     * videoMillisecond must parse as an integer.
     */
    @Override
    public void init(Context context, SportExecuteModel courseStartModel, int startPostion) {
        isSaveHeat = false;
        // Must be set before initPlayer, which reads the context from this reference.
        this.mWeakReference = new WeakReference<>(context);
        this.mStartModel = courseStartModel;
        mModuleType = mStartModel.moduleType;
        mVideoNodesList = mStartModel.nodeAxis;
        actionList = new ArrayList<>();
        actions = new ArrayList<>();
        courseMap = new HashMap<>();
        actionCountList = new ArrayList<>();
        actionErrorList = new ArrayList<>();
        actionScores = new ArrayList<>();
        isActivityFinish = false;
        initFirstTenSeccondCal = true;
        isSaveHeat = false;
        isPause = false;
        //记录课程当前进度
        mCurrentPlayTime = 0L;
        mCurrentPostion = startPostion;
        courseMap.put("totalActionCount", mStartModel.actionCount);
        // Integer.parseInt throws NumberFormatException for a non-integer videoMillisecond. The
        // value is stored in seconds, so "125000" becomes "125".
        courseMap.put("courseTimeLen", String.valueOf(Integer.parseInt(mStartModel.videoMillisecond) / 1000));
        if (mCurrentPostion >= mVideoNodesList.size() - 1) {
            mCurrentPostion = 0;
        }
        // Runs before the totals loop. It only needs the context and leaves the counters below
        // untouched.
        initPlayer();
        mVideoTotalMilliens = 0;
        mVideoTotalHeat = 0;
        comboCount = 0;
        incrrectComboCount = 0;
        //计算总时长，总热量
        for (SportExecuteModel.NodeAxisEntity nodeAxisEntity : mVideoNodesList) {
            if (isZhCourse()) {
                mVideoTotalMilliens += nodeAxisEntity.exampleMillisecond;
                mVideoTotalMilliens += nodeAxisEntity.followMillisecond;
                mVideoTotalHeat += nodeAxisEntity.consumableKcal;
            } else {
                mVideoTotalMilliens += nodeAxisEntity.followMillisecond;
                mVideoTotalMilliens += 19000;
                mVideoTotalHeat += nodeAxisEntity.consumableKcal;
            }
        }
        // A session always begins in the intro phase of the chosen node.
        nodeType = 1;
        // Built as the video cache directory plus "/1zhuan.mp4". It is played for the countdown
        // and rest phases and compared with the view's path in the action methods.
        transitionVideoPath = FileUtils.getVideoFileCache() + "/" + 1 + "zhuan.mp4";
        mCurrentVideo = mVideoNodesList.get(mCurrentPostion);
    }

    /**
     * Starts the current node. For non-Zh courses it then installs the check type and
     * MGainResultListener, so delegate results are handled only after this call. The wake-up
     * branch of getBody also calls it, which resets videoStartTime.
     */
    @Override
    public void startPlay() {
        play();
        videoStartTime = System.currentTimeMillis();
        if (!isZhCourse()) {
            calFrameDelegate.setCheckType(CalFrameDelegate.TYPE_ACTION_CHECK);
            calFrameDelegate.setGainResultListener(new MGainResultListener());
        }
    }

    /*
     * 概述节点 1, 运动节点 2, 休息节点 3
     * */
    @Override
    public int getCurrentNodeType() {
        return nodeType;
    }

    /**
     * Uses the pooled SoundPoolHelper instance for background, tick and feedback clips. The tips
     * player gets mWeakReference.get(), which is null if the context has already been collected,
     * and starts at volume 0.5.
     */
    void initPlayer() {
        bgSoundPoolHelper = SoundPoolHelper.Companion.getInstance();
        this.tipsPlayer = new MediaPlayerHelper(mWeakReference.get(), 1);
        setTipsSound(0.5f);
    }

    public void setBgSound(float value) {
    }

    public void setDDSound(float value) {
    }

    @Override
    public CalFrameDelegate getCalFrameDelegate() {
        return calFrameDelegate;
    }

    /**
     * @return 课程总时长（服务端数据，上面界面中显示的）
     */
    @Override
    public long getTotalMilliens() {
        return mVideoTotalMilliens;
    }

    /**
     * @return 课程总热量
     */
    @Override
    public double getTotalHeat() {
        return Math.ceil(mVideoTotalHeat);
    }

    /**
     * 开始播放
     */
    public void play() {
        if (mView == null) {
            return;
        }
        // Both timers are cancelled before dispatch so a leftover tick stream from the previous
        // phase cannot run next to the new one.
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        if (mIntroTimer != null && !mIntroTimer.isUnsubscribed()) {
            mIntroTimer.unsubscribe();
        }
        // An index at or past the end finishes the course instead of playing.
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        isPause = false;
        mCurrentVideo = mVideoNodesList.get(mCurrentPostion);
        // The action phase resumes from mCurrentPlayTime, and the rest phase only replays the
        // countdown video; the rest timer itself is started in playRest.
        if (nodeType == 1) {
            playIntro();
        } else if (nodeType == 2) {
            // 播放动作
            playActionVideo();
        } else if (nodeType == 3) {
            // 播放休息
            mView.playCoutDown(transitionVideoPath);
        }
        // The view timer restarts for every phase, rest included.
        mView.startTimer();
    }

    /**
     * Jumps to any node and restarts it from its intro with the action offset cleared. Only the
     * upper bound is checked, so position must not be negative.
     */
    @Override
    public void playVideoByPosition(int position) {
        mCurrentPostion = position;
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        nodeType = 1;
        //记录课程当前进度
        mCurrentPlayTime = 0L;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        play();
    }

    /**
     * 播放下一个
     */
    @Override
    public void playNextVideo() {
        ++mCurrentPostion;
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        nodeType = 1;
        //记录课程当前进度
        mCurrentPlayTime = 0L;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        MLog.d(TAG, "____play next:" + mCurrentPostion);
        play();
    }

    /**
     * 播放上一个
     */
    public void playPreVideo() {
        // Steps back one node with no bound check of its own. play() only checks the upper bound,
        // so callers must not call this at the first node.
        --mCurrentPostion;
        nodeType = 1;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        //记录课程当前进度
        mCurrentPlayTime = 0L;
        play();
    }

    /**
     * The timers are not cancelled here. isPause makes each action or intro timer save its tick
     * count and unsubscribe on its next tick. The non-Zh rest timer does not read isPause and
     * keeps counting. Tips audio, the ticking clip and the view timer pause immediately.
     */
    @Override
    public void handlerPause() {
        isPause = true;
        MLog.d(TAG, "handlerPause:" + isPause + "__" + Thread.currentThread().getName());
        if (tipsPlayer != null)
            tipsPlayer.pause();
        if (didaVoiceId != 0)
            bgSoundPoolHelper.pause(didaVoiceId);
        if (mView != null) {
            mView.stopTimer();
        }
    }

    /**
     * An intro resumes by running playIntro again, and an action resumes through play(), which
     * reaches the action method with the saved mCurrentPlayTime. Rest only replays the countdown
     * video and does not restart the view timer. tipsPlayer must already exist, so initPlayer must
     * have run.
     */
    @Override
    public void handlerResume() {
        isPause = false;
        if (nodeType == 1) {
            tipsPlayer.resume();
            playIntro();
            mView.startTimer();
        } else if (nodeType == 2) {
            tipsPlayer.resume();
            play();
            mView.startTimer();
        } else if (nodeType == 3) {
            mView.playCoutDown(transitionVideoPath);
        }
    }

    /**
     * 页面销毁，停止计时
     */
    @Override
    public void onDestory() {
        MLog.d(TAG, "__presenter onDestory");
        isActivityFinish = true;
        if (mView != null) {
            mView.stopTimer();
        }
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        if (calFrameDelegate != null) {
            calFrameDelegate.destroy();
        }
    }

    /**
     * Releases the tips media player and the shared sound pool. Both playEnd and exitPlay call it
     * before they submit results.
     */
    public void destoryMedia() {
        MediaPlayerHelper.desoroyMedia(tipsPlayer.getMediaPlayer());
        if (bgSoundPoolHelper != null) {
            bgSoundPoolHelper.release();
        }
    }

    /**
     * @return 返回已完成动作个数
     */
    public int getCompleteActionCount() {
        if (actionList != null) {
            return actionList.size();
        }
        return 0;
    }

    /**
     * @return 返回错误动作列表
     */
    public List<IncrrectActionListModel> getIncrrectActionList() {
        return actions;
    }

    public int getVideoPosition() {
        return mCurrentPostion;
    }

    /**
     * Throws IndexOutOfBoundsException once mCurrentPostion has moved past the last node.
     */
    public String getVideoPositionName() {
        return mVideoNodesList.get(mCurrentPostion).actionName;
    }

    /**
     * A moduleType of "3" selects the Zh flow: no timed intro, no rest phase, judging in
     * getBodyForZhCourse, and progress that also counts restMillisecond.
     */
    @Override
    public boolean isZhCourse() {
        return "3".equals(mModuleType);
    }

    /**
     * Zh courses have no timed intro. This method restarts the background loop, zeroes the view
     * timer, recomputes progress and goes straight into the action. Example: two earlier nodes of
     * 10000 ms example, 30000 ms follow and 15000 ms rest give mProgressTime = 110000.
     */
    void playZhIntro() {
        nodeType = 1;
        // The previous background stream is stopped first so only one loop plays; an id of 0 means
        // no stream has been started yet.
        if (bgVoiceId != 0)
            bgSoundPoolHelper.stop(bgVoiceId);
        bgVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.bgAudio.name, 5, -1, 0.2f);
        mView.timerZero();
        tipsPlayer.setIsPause(false);
        mProgressTime = 0;
        // 记录伴学课程当前进度
        for (int i = 0; i < mCurrentPostion; i++) {
            SportExecuteModel.NodeAxisEntity nodeAxisEntity = mVideoNodesList.get(i);
            mProgressTime += nodeAxisEntity.followMillisecond;
            mProgressTime += nodeAxisEntity.exampleMillisecond;
            mProgressTime += nodeAxisEntity.restMillisecond;
        }
        isPause = false;
        //记录课程当前进度
        mCurrentPlayTime = 0L;
        playActionVideo();
    }

    /*
     * 播放动作简介
     * */
    void playIntro() {
        // An intro left running from an earlier call is cancelled so two intro timers never run
        // together.
        if (mIntroTimer != null && !mIntroTimer.isUnsubscribed()) {
            mIntroTimer.unsubscribe();
        }
        if (isZhCourse()) {
            //伴学
            playZhIntro();
        } else {
            // A direction of "2" selects the side-standing label; any other value, null included,
            // selects the front-standing label.
            if ("2".equals(mCurrentVideo.direction)) {
                mView.setSide("侧面站立运动");
            } else {
                mView.setSide("正面站立运动");
            }
            // Zeroes the node's intro length, so the check below sends non-Zh nodes to
            // playActionVideo, and the exampleMillisecond recorded for this node in actionList is
            // 0.
            mCurrentVideo.exampleMillisecond = 0L;
            mView.setCurrentCount(0, mCurrentVideo.exerciseCount);
            mView.setVideoActionProgress(0);
            mView.timerZero();
            bgSoundPoolHelper.stop(bgVoiceId);
            bgVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.bgAudio.name, 5, -1, 0.2f);
            // Example: at position 2 with earlier follow times of 20000 and 25000 ms, progress
            // starts at 20000 + 19000 + 25000 + 19000 = 83000 ms, the same per-node scale init
            // uses for the total.
            mProgressTime = 0;
            // 记录课程当前进度
            for (int i = 0; i < mCurrentPostion; i++) {
                SportExecuteModel.NodeAxisEntity nodeAxisEntity = mVideoNodesList.get(i);
                mProgressTime += nodeAxisEntity.followMillisecond;
                mProgressTime += 19000;
            }
            if (mCurrentVideo.exampleMillisecond > 0) {
                // 动作视频介绍
                final long introTimeLength = mCurrentVideo.exampleMillisecond / 100;
                final long introVideoTime = mCurrentVideo.exampleMillisecond / 1000;
                MLog.d(TAG, "___intro time:" + introVideoTime);
                explationVideoStartTime = System.currentTimeMillis();
                nodeType = 1;
                tipsPlayer.setIsPause(false);
                // Time already spent in this intro before a pause is added back into the course
                // progress.
                mProgressTime += mIntroPauseTime;
                mView.timerZero();
                isPause = false;
                MLog.d(TAG, "___ispause:" + isPause + "__" + Thread.currentThread().getName());
                // Ticks every 100 ms on the main thread. onBackpressureDrop discards ticks the
                // main thread cannot keep up with, so dropped ticks add no progress.
                mIntroTimer = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .onBackpressureDrop()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long along) {
                                // 加上暂停前已播放的进度
                                if (along < (introTimeLength - 4)) {
                                    along += mIntroPauseTime;
                                }
                                //当前动作进度超过演示时间时，播放动作视频
                                if (!isPause && !isActivityFinish) {
                                    // Progress only advances while the intro is running.
                                    mProgressTime += 100;
                                    // At expiry the timer cancels itself, moves to the next node
                                    // only if the phase is still 1, and clears the saved offset
                                    // for the next intro.
                                    if (along >= introTimeLength) {
                                        if (!mIntroTimer.isUnsubscribed()) {
                                            mIntroTimer.unsubscribe();
                                        }
                                        if (nodeType == 1) {
                                            playNextVideo();
                                        }
                                        mIntroPauseTime = 0L;
                                        return;
                                    }
                                    // The last four ticks before expiry do no UI work.
                                    if (along > introTimeLength - 4) {
                                        return;
                                    }
                                    // Only whole seconds do work. along / 10 is integer division,
                                    // which is exact here because along is a multiple of 10.
                                    if (along % 10 == 0) {
                                        float seconds = along / 10;
                                        // Second 0 loads the action video, sets the neighbour
                                        // labels and the difficulty label, resets count and
                                        // progress, and queues the intro audio. mCurrentPlayTime
                                        // is cleared so the action starts fresh.
                                        if (seconds == 0) {
                                            //准备播放动作视频
                                            mView.playWithPath(FileUtils.getVideoFileCache() + "/" +
                                                    mCurrentVideo.actionVideo.name, mCurrentVideo.loopCount);
                                            String actionNameLeft = "";
                                            if (mCurrentPostion > 0) {
                                                actionNameLeft = mVideoNodesList.get(mCurrentPostion - 1).actionName;
                                            }
                                            String actionNameRight = "";
                                            if (mCurrentPostion < mVideoNodesList.size() - 1) {
                                                actionNameRight = mVideoNodesList.get(mCurrentPostion + 1).actionName;
                                            }
                                            MLog.d("actionName____" + mCurrentVideo.actionName);
                                            // In this mapping an empty or unknown difficulty code
                                            // keeps "普通".
                                            String level = "普通";
                                            if (!TextUtils.isEmpty(mCurrentVideo.actionDifficulty)) {
                                                switch (mCurrentVideo.actionDifficulty) {
                                                    case "1":
                                                    case "2":
                                                        level = "初级";
                                                        break;
                                                    case "3":
                                                    case "4":
                                                        level = "中级";
                                                        break;
                                                    case "5":
                                                        level = "高级";
                                                        break;
                                                }
                                            }
                                            mView.setActionNames(actionNameLeft, mCurrentVideo.actionName, actionNameRight, level);
                                            mView.setCurrentCount(0, mCurrentVideo.exerciseCount);
                                            mView.setVideoActionProgress(0);
                                            // A silent clip comes first, then the node's sequence,
                                            // name, group-count, number and unit clips, played in
                                            // list order.
                                            List<SportExecuteModel.MusicEntity> list = new ArrayList<>();
                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                    SportExecuteModel.MusicEntity.WHERE_ZIP));
                                            list.add(mCurrentVideo.actionSeqAudio);
                                            list.add(mCurrentVideo.actionNameAudio);
                                            list.add(mCurrentVideo.groupCountAudio);
                                            list.add(mCurrentVideo.numberAudio);
                                            list.add(mCurrentVideo.unitAudio);
                                            tipsPlayer.playListMedia(list);
                                            mCurrentPlayTime = 0;
                                        } else if (seconds == introVideoTime - 4) {
                                            mIntroPauseTime = 0L;
                                            if (mView != null) {
                                                nodeType = 3;
                                                mView.playCoutDown(transitionVideoPath);
                                            }
                                        }
                                    }
                                } else {
                                    // Paused or finished: the tick count is saved for the next
                                    // playIntro and the timer cancels itself.
                                    mIntroPauseTime = along;
                                    if (!mIntroTimer.isUnsubscribed()) {
                                        mIntroTimer.unsubscribe();
                                    }
                                }
                            }
                        });
                // The background loop is restarted for this intro; a non-zero id means a previous
                // stream must be stopped first.
                if (bgVoiceId != 0)
                    bgSoundPoolHelper.stop(bgVoiceId);
                bgVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.bgAudio.name, 5, -1, 0.2f);
            } else {
                playActionVideo();
            }
        }
        // Runs for every course type after the phase has started and refreshes the neighbour
        // labels. The first node has no left name and the last node has no right name.
        String actionNameLeft = "";
        if (mCurrentPostion > 0) {
            actionNameLeft = mVideoNodesList.get(mCurrentPostion - 1).actionName;
        }
        String actionNameRight = "";
        if (mCurrentPostion < mVideoNodesList.size() - 1) {
            actionNameRight = mVideoNodesList.get(mCurrentPostion + 1).actionName;
        }
        MLog.d("actionName____" + mCurrentVideo.actionName);
        // Here a null or empty difficulty keeps "初级", while a non-empty code outside 1–5 maps to
        // "普通".
        String level = "初级";
        if (mCurrentVideo != null) {
            if (!TextUtils.isEmpty(mCurrentVideo.actionDifficulty)) {
                switch (mCurrentVideo.actionDifficulty) {
                    case "1":
                    case "2":
                        level = "初级";
                        break;
                    case "3":
                    case "4":
                        level = "中级";
                        break;
                    case "5":
                        level = "高级";
                        break;
                    default:
                        level = "普通";
                        break;
                }
            }
        }
        mView.setActionNames(actionNameLeft, mCurrentVideo.actionName, actionNameRight, level);
    }

    /**
     * Runs a Zh action node. It shares the 100 ms tick scheme of playActionVideo but has no 3-2-1
     * overlay and no ticking clip, plays the video loopCount times, and never touches
     * calFrameDelegate.
     */
    public void playZhActionVideo() {
        // Both feedback windows restart at every action start, so MGainResultListener stays quiet
        // for the first 5 s.
        notMoveStartTime = System.currentTimeMillis();
        notInCheckAreaStartTime = System.currentTimeMillis();
        explationVideoEndTime = System.currentTimeMillis();
        MLog.d(TAG, "video explain length=" + (explationVideoEndTime - explationVideoStartTime) + ",actionCode = " + mCurrentVideo.actionCode);
        if (mCurrentVideo.followMillisecond > 0) {
            lastRecognMills = 0;
            nodeType = 2;
            // Example: with followMillisecond 30000 the action runs for 300 ticks and curVideoTime
            // is 30 s. With 12 repetitions and a loopCount of 6, actionMillis is 5000 ms per loop
            // and actionTime is round(30 / 12 × 10) / 10 = 2.5 s per repetition.
            final long actionTimeLength = mCurrentVideo.followMillisecond / 100;
            final long curVideoTime = mCurrentVideo.followMillisecond / 1000;
            final int actionCount = mCurrentVideo.exerciseCount;
            MLog.d(TAG, "__________" + JSON.toJSONString(mCurrentVideo.postureDetectMilliseconds));
            final float actionMillis = mCurrentVideo.followMillisecond * 1f / mCurrentVideo.loopCount;
            final float actionTime = Math.round(curVideoTime * 1f / actionCount * 10) / 10f;
            // The video is loaded only on a fresh start or when the view is still showing the
            // transition video; a resume after a pause does not load it again.
            if (mCurrentPlayTime == 0 || transitionVideoPath.equals(mView.getVideoPath())) {
                mView.playWithPath(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.actionVideo.name,
                        mCurrentVideo.loopCount);
            }
            // Cancels any leftover tick or rest timer before the action timer takes over mDidaSub.
            if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                mDidaSub.unsubscribe();
            }
            //动作播放定时计时器
            this.mDidaSub = Observable.interval(100, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long along) {
                            // The first tick of every subscription, a resumed one included, marks
                            // the action as running so that feedback is allowed.
                            if (along == 0) {
                                isInAction = true;
                            }
                            // Refreshed on every tick so that an exit reports the node in
                            // progress.
                            courseMap.put("exitNodeNum", mCurrentVideo.nodeNum);
                            // Adds the pause offset: after a pause at tick 137, the new stream's
                            // tick 0 counts as 137.
                            along = along + mCurrentPlayTime;
                            // 未暂停时推进动作进度
                            if (!isPause && !isActivityFinish) {
                                long localCurrentTime = along * 100;
                                float seconds = along / 10f;
                                // Repetitions done = elapsed seconds / actionTime, truncated and
                                // capped at actionCount. With actionTime 2.5, tick 75 is 7.5 s,
                                // which shows 3 of 12 and 25% progress.
                                long along1 = (int) (seconds / actionTime);
                                if (along1 >= actionCount) {
                                    along1 = actionCount;
                                }
                                mProgressTime += 100;
                                mView.setVideoActionProgress(seconds / curVideoTime * 100);
                                mView.setCurrentCount((int) along1, actionCount);
                                // A frame is requested when a postureDetectMillisecond falls
                                // inside this tick's 100 ms window and more than 4000 ms have
                                // passed since the last request. Because lastRecognMills starts at
                                // 0, detection points below 4100 ms are never requested.
                                if (localCurrentTime - lastRecognMills > 4000) {
                                    for (SportExecuteModel.PoseHumanBodyTime localTime : mCurrentVideo.postureDetectMillisecondInfoList) {
                                        long currentTime = localTime.postureDetectMillisecond;
                                        if (currentTime >= localCurrentTime && currentTime < localCurrentTime + 100) {
                                            // Converts the point to an offset within one loop of
                                            // the video: with actionMillis 5000, a point at 12300
                                            // ms maps to 2300.
                                            int realCurrentTime = Math.round(currentTime % actionMillis);
                                            //到达姿态检测时间点时取帧识别
                                            mView.getBitmapForCamera(mCurrentVideo.actionCode, realCurrentTime,
                                                    mProgressTime, localTime.labels);
                                            lastRecognMills = localCurrentTime;
                                        }
                                    }
                                }
                                // Action finished: the timer cancels itself, the node is marked
                                // complete and logged in actionList with its full kcal, the offset
                                // is cleared and audio is paused.
                                if (along >= actionTimeLength) {
                                    MLog.d(TAG, "_____ACTION END");
                                    mView.stopTimer();
                                    if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                                        mDidaSub.unsubscribe();
                                    }
                                    Map<String, Object> data = new HashMap<>();
                                    mCurrentVideo.isPlayComplete = true;
                                    mActinConsumeKcal += mCurrentVideo.consumableKcal;
                                    data.put("followMillisecond", mCurrentVideo.followMillisecond);
                                    data.put("exampleMillisecond", mCurrentVideo.exampleMillisecond);
                                    data.put("consumedKcal", mCurrentVideo.consumableKcal);
                                    data.put("exerciseKind", mCurrentVideo.exerciseKind);
                                    data.put("actionId", mCurrentVideo.actionId);
                                    data.put("nodeNum", mCurrentVideo.nodeNum);
                                    data.put("finish", true);
                                    actionList.add(data);
                                    mCurrentPlayTime = 0L;
                                    bgSoundPoolHelper.pause(bgVoiceId);
                                    tipsPlayer.pause();
                                    // The last node ends the course. Any other node goes to
                                    // playRest, which for Zh courses moves straight to the next
                                    // node.
                                    if (mCurrentPostion >= mVideoNodesList.size() - 1) {
                                        playEnd();
                                    } else {
                                        playRest();
                                    }
                                    isInAction = false;
                                    if (!isZhCourse()) {
                                        calFrameDelegate.setActionCheckConditions(null);
                                    }
                                    notMoveStartTime = System.currentTimeMillis();
                                    return;
                                }
                                // Per-second work; along now holds whole seconds.
                                if (along % 10 == 0) {
                                    along = along / 10;
                                    mView.setLog("along=" + along);
                                    if (along > curVideoTime + 1 && mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                                        mDidaSub.unsubscribe();
                                    }
                                    if (mCurrentVideo.actionVideo == null) {
                                        MLog.d(TAG, along + "____________________  null____" + curVideoTime);
                                        return;
                                    }
                                    if (along >= 10 && initFirstTenSeccondCal) {
                                        initFirstTenSeccondCal = false;
                                    }
                                    // The explanation clip, if present, plays first. When
                                    // encouragement clips exist, six silent clips follow it and
                                    // six more follow each encouragement clip: an explanation plus
                                    // two clips gives 1 + 6 + 2 × 7 = 21 entries.
                                    if (along == 0) {
                                        //开始讲解，播放动作讲解音乐
                                        List<SportExecuteModel.MusicEntity> list = new ArrayList<>();
                                        if (mCurrentVideo.actionExplainAudio != null) {
                                            list.add(mCurrentVideo.actionExplainAudio);
                                        }
                                        if (mCurrentVideo.encourageAudio != null && mCurrentVideo.encourageAudio.size() > 0) {
                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                    SportExecuteModel.MusicEntity.WHERE_ZIP));
                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                    SportExecuteModel.MusicEntity.WHERE_ZIP));
                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                    SportExecuteModel.MusicEntity.WHERE_ZIP));
                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                    SportExecuteModel.MusicEntity.WHERE_ZIP));
                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                    SportExecuteModel.MusicEntity.WHERE_ZIP));
                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                    SportExecuteModel.MusicEntity.WHERE_ZIP));
                                            for (int i = 0; i < mCurrentVideo.encourageAudio.size(); i++) {
                                                list.add(mCurrentVideo.encourageAudio.get(i));
                                                if (i < mCurrentVideo.encourageAudio.size()) {
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                            SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                            SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                            SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                            SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                            SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO,
                                                            SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                }
                                            }
                                        }
                                        // The completion listener is cleared before the list
                                        // plays, so no earlier completion handler fires for it.
                                        if (list.size() > 0) {
                                            tipsPlayer.setTipVoiceCompleteListener(null);
                                            tipsPlayer.playListMedia(list);
                                        }
                                    }
                                    double singleActionKacl = mCurrentVideo.consumableKcal;
                                    mActinConsumeKcal += (singleActionKacl / mCurrentVideo.followMillisecond * mCurrentPlayTime);
                                    // The closing prompt plays six seconds before the end, for
                                    // example at second 24 of a 30 s action.
                                    if (along == curVideoTime - 6 && mCurrentVideo.lastTimeAudio != null) {
                                        //结束提示语
                                        tipsPlayer.playMusicEntity(mCurrentVideo.lastTimeAudio);
                                    }
                                }
                            } else {
                                // Paused or finished: the total tick count, previous offset
                                // included, becomes the new offset, and the timer cancels itself.
                                mCurrentPlayTime = along;
                                if (!mDidaSub.isUnsubscribed()) {
                                    mDidaSub.unsubscribe();
                                }
                            }
                        }
                    });
        } else {
            playRest();
        }
    }

    /**
     * 播放动作视频
     */
    public void playActionVideo() {
        if (isZhCourse()) {
            playZhActionVideo();
            return;
        }
        notMoveStartTime = System.currentTimeMillis();
        notInCheckAreaStartTime = System.currentTimeMillis();
        explationVideoEndTime = System.currentTimeMillis();
        MLog.d(TAG, "video explain length=" + (explationVideoEndTime - explationVideoStartTime) + ",actionCode = " + mCurrentVideo.actionCode);
        if (mCurrentVideo.followMillisecond > 0) {
            lastRecognMills = 0;
            nodeType = 2;
            final long actionTimeLength = mCurrentVideo.followMillisecond / 100;
            final long curVideoTime = mCurrentVideo.followMillisecond / 1000;
            final int actionCount = mCurrentVideo.exerciseCount;
            MLog.d(TAG, "__________" + JSON.toJSONString(mCurrentVideo.postureDetectMilliseconds));
            final float actionMillis = mCurrentVideo.followMillisecond * 1f / mCurrentVideo.loopCount;
            final float actionTime = Math.round(curVideoTime * 1f / actionCount * 10) / 10f;

            if (mCurrentPlayTime == 0 || transitionVideoPath.equals(mView.getVideoPath())) {
                mView.playWithPath(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.actionVideo.name,
                        mCurrentVideo.loopCount + 3);
            }
            if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                mDidaSub.unsubscribe();
            }
            // Everything below runs inside the overlay callback, and mDidaSub is assigned only
            // once that callback runs.
            mView.show321View(true, new Runnable() {
                @Override
                public void run() {
                    //动作播放定时计时器
                    mDidaSub = Observable.interval(100, TimeUnit.MILLISECONDS)
                            .onBackpressureDrop()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long along) {
                                    if (along == 0) {
                                        isInAction = true;
                                        // Hands this node's check conditions to the delegate on
                                        // the first tick of each subscription, so judging starts
                                        // with the action clock.
                                        calFrameDelegate.setActionCheckConditions(mCurrentVideo.getAs());
                                    }
                                    courseMap.put("exitNodeNum", mCurrentVideo.nodeNum);
                                    along = along + mCurrentPlayTime;
                                    // 未暂停时推进动作进度
                                    if (!isPause && !isActivityFinish) {
                                        long localCurrentTime = along * 100;
                                        float seconds = along / 10f;
                                        long along1 = (int) (seconds / actionTime);
                                        if (along1 >= actionCount) {
                                            along1 = actionCount;
                                        }
                                        mProgressTime += 100;
                                        mView.setVideoActionProgress(seconds / curVideoTime * 100);
                                        mView.setCurrentCount((int) along1, actionCount);
                                        if (localCurrentTime - lastRecognMills > 4000) {
                                            for (SportExecuteModel.PoseHumanBodyTime localTime : mCurrentVideo.postureDetectMillisecondInfoList) {
                                                long currentTime = localTime.postureDetectMillisecond;
                                                if (currentTime >= localCurrentTime && currentTime < localCurrentTime + 100) {
                                                    int realCurrentTime = Math.round(currentTime % actionMillis);
                                                    //到达姿态检测时间点时取帧识别
                                                    mView.getBitmapForCamera(mCurrentVideo.actionCode, realCurrentTime,
                                                            mProgressTime, localTime.labels);
                                                    lastRecognMills = localCurrentTime;
                                                }
                                            }
                                        }
                                        if (along >= actionTimeLength) {
                                            MLog.d(TAG, "_____ACTION END");
                                            mView.stopTimer();
                                            if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                                                mDidaSub.unsubscribe();
                                            }
                                            Map<String, Object> data = new HashMap<>();
                                            mCurrentVideo.isPlayComplete = true;
                                            mActinConsumeKcal += mCurrentVideo.consumableKcal;
                                            data.put("followMillisecond", mCurrentVideo.followMillisecond);
                                            data.put("exampleMillisecond", mCurrentVideo.exampleMillisecond);
                                            data.put("consumedKcal", mCurrentVideo.consumableKcal);
                                            data.put("exerciseKind", mCurrentVideo.exerciseKind);
                                            data.put("actionId", mCurrentVideo.actionId);
                                            data.put("nodeNum", mCurrentVideo.nodeNum);
                                            data.put("finish", true);
                                            actionList.add(data);
                                            mCurrentPlayTime = 0L;
                                            bgSoundPoolHelper.pause(bgVoiceId);
                                            tipsPlayer.pause();
                                            if (mCurrentPostion >= mVideoNodesList.size() - 1) {
                                                playEnd();
                                            } else {
                                                playRest();
                                            }
                                            isInAction = false;
                                            // Conditions are cleared at the end so the delegate
                                            // does not judge frames during rest.
                                            calFrameDelegate.setActionCheckConditions(null);
                                            notMoveStartTime = System.currentTimeMillis();
                                            return;
                                        }
                                        if (along % 10 == 0) {
                                            along = along / 10;
                                            mView.setLog("along=" + along);
                                            if (along > curVideoTime + 1 && mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                                                mDidaSub.unsubscribe();
                                            }
                                            if (mCurrentVideo.actionVideo == null) {
                                                MLog.d(TAG, along + "____________________  null____" + curVideoTime);
                                                return;
                                            }
                                            if (along >= 10 && initFirstTenSeccondCal) {
                                                initFirstTenSeccondCal = false;
                                            }
                                            if (along == 0) {
                                                //开始讲解，播放动作讲解音乐
                                                List<SportExecuteModel.MusicEntity> list = new ArrayList<>();
                                                if (mCurrentVideo.actionExplainAudio != null) {
                                                    list.add(mCurrentVideo.actionExplainAudio);
                                                }
                                                if (mCurrentVideo.encourageAudio != null && mCurrentVideo.encourageAudio.size() > 0) {
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                            SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                    for (int i = 0; i < mCurrentVideo.encourageAudio.size(); i++) {
                                                        list.add(mCurrentVideo.encourageAudio.get(i));
                                                        if (i < mCurrentVideo.encourageAudio.size()) {
                                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                            list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3",
                                                                    SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                        }
                                                    }
                                                }
                                                if (list.size() > 0) {
                                                    tipsPlayer.setTipVoiceCompleteListener(null);
                                                    tipsPlayer.playListMedia(list);
                                                }
                                            }
                                            double singleActionKacl = mCurrentVideo.consumableKcal;
                                            mActinConsumeKcal += (singleActionKacl / mCurrentVideo.followMillisecond * mCurrentPlayTime);
                                            // A ticking clip plays once per whole second until the
                                            // last second; the previous stream is stopped first so
                                            // only one plays.
                                            if (along < curVideoTime) {
                                                if (mCurrentVideo.clockerAudio != null) {
                                                    //嘀嗒声音
                                                    if (didaVoiceId != 0)
                                                        bgSoundPoolHelper.stop(didaVoiceId);
                                                    didaVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.clockerAudio.name,
                                                            1, 0, 0.4f);
                                                }
                                            }
                                            // The closing prompt plays six seconds before the end.
                                            if (along == curVideoTime - 6) {
                                                if (mCurrentVideo.lastTimeAudio != null) {
                                                    //结束提示语
                                                    tipsPlayer.playMusicEntity(
                                                            mCurrentVideo.lastTimeAudio);
                                                }
                                            }
                                        }
                                    } else {
                                        mCurrentPlayTime = along;
                                        if (!mDidaSub.isUnsubscribed()) {
                                            mDidaSub.unsubscribe();
                                        }
                                    }
                                }
                            });
                }
            });
        } else {
            playRest();
        }
    }

    /**
     * 播放休息时间
     */
    void playRest() {
        MLog.d(TAG, "____play rest:");
        if (isZhCourse()) {
            playNextVideo();
        } else {
            mView.showRestDialog();
            nodeType = 3;
            // 休息界面
            mView.setRestCircleMaxProgress(15);
            // take(16) emits values 0 to 15, so the circle receives 1 through 16 against a maximum
            // of 15. mProgressTime gains 16000 ms, and completion comes about 16 s after the
            // start.
            mDidaSub = Observable.interval(1, TimeUnit.SECONDS).take(16)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        // When the rest ends the dialog is hidden and the next node starts from
                        // its intro.
                        @Override
                        public void onCompleted() {
                            mView.hideRestDialog();
                            playNextVideo();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long along) {
                            mView.setRestCircleProgress((int) along.longValue() + 1);
                            // 休息时间计入总进度
                            mProgressTime += 1000;
                        }
                    });
        }
    }

    /**
     * 课程播放完成 全部课程执行完
     */
    private void playEnd() {
        isSaveHeat = true;
        videoEndTime = System.currentTimeMillis();
        MLog.d("__video", "video total length=" + StringUtils.formatTimeLength((int) (videoEndTime - videoStartTime))
                + ",videoStartTime=" + videoStartTime + ",videoEndTime=" + videoEndTime);
        destoryMedia();
        if (mView != null) {
            mView.showEndLoading();
            mView.playEnd();
        }
        //课程动作总完成数
        int currentActionCount = actionList.size();
        double exerciseKind1Kcal = 0;
        double exerciseKind2Kcal = 0;
        // 动作总时长（跟练+讲解）
        int exerciseKind1Time = 0;
        // The casts need followMillisecond and exampleMillisecond stored as Long, exerciseKind as
        // Integer and consumedKcal as Double, which is how the action timers store them. A kind
        // other than 1 or 2 adds time but adds to neither heat sum.
        for (int i = 0; i < currentActionCount; i++) {
            Map<String, Object> map = actionList.get(i);
            exerciseKind1Time += (long) (map.get("followMillisecond"));
            exerciseKind1Time += (long) (map.get("exampleMillisecond"));
            if ((int) (map.get("exerciseKind")) == 1) {
                exerciseKind1Kcal += (double) (map.get("consumedKcal"));
            } else if ((int) (map.get("exerciseKind")) == 2) {
                exerciseKind2Kcal += (double) (map.get("consumedKcal"));
            }
        }
        // Each value is rounded up on its own, so the parts need not add up to the total: 10.2 and
        // 3.1 kcal give 11, 4 and a total of 14.
        int mHeatKIND1 = (int) Math.ceil(exerciseKind1Kcal);
        int mHeatKind2 = (int) Math.ceil(exerciseKind2Kcal);
        int mHeat = (int)Math.ceil(exerciseKind1Kcal + exerciseKind2Kcal);
        //课程总完成时间，毫秒转换为分钟
        double timeLengthM = exerciseKind1Time / 1000f / 60;
        JsonCache cache = new JsonCache();
        // The resume key is deleted because the course ran to its end.
        cache.delete(getCourseOnlyKey());
        cache.close();

        // 有一个动作没有播放完成，就算未完成
        for (SportExecuteModel.NodeAxisEntity actionCode : mVideoNodesList) {
            if (!actionCode.isPlayComplete) {
                isFinish = false;
                break;
            }
        }
        courseMap.put("finish", isFinish);
        courseMap.put("executeList", actionList);
        String timeLength = String.valueOf(new BigDecimal(timeLengthM).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        CompleteResult completeResult = new CompleteResult();
        completeResult.categoryId = mStartModel.courseId;
        completeResult.courseId = mStartModel.moduleId;
        completeResult.actionCount = currentActionCount;
        completeResult.heat = mHeat;
        completeResult.listModels = actions;
        completeResult.isFinish = isFinish;
        completeResult.timeLength = String.valueOf(exerciseKind1Time);
        completeResult.timeTotalLength = String.valueOf(mVideoTotalMilliens);
        // The shown score is the mean from getScore(), formatted to one decimal; the same value is
        // sent in the request.
        completeResult.score = StringUtils.formatNum(getScore(), 1);
        // 这里保存数据到服务器
        SportPlanApi.saveCourseConsumeKcal(mStartModel, mHeat, mHeatKIND1, mHeatKind2,
                timeLength, getScore(), courseMap, new RequestResultListener() {
                    @Override
                    public void onError(String errInfo) {
                        super.onError(errInfo);
                        if (mView != null) {
                            completeResult.errInfo = errInfo;
                            mView.playComplete(completeResult);
                        }
                    }

                    @Override
                    public void onJsonResData(JSONObject responseData) {
                        super.onJsonResData(responseData);
                        if (mView != null) {
                            completeResult.propmtTxt = responseData.getString("prompt");
                            mView.playComplete(completeResult);
                        }
                    }
                });
    }

    /**
     * Saves the next node index as the resume point and releases media. Unless results were
     * already sent, it appends the current node as a partial entry and submits totals based on
     * mProgressTime rather than on the actionList times.
     */
    @Override
    public void exitPlay() {
        if (mView != null) {
            mView.showEndLoading();
        }
        // 保存该课程最后播放的位置
        mJsonCacheDb = new JsonCache();
        // Stores mCurrentPostion + 1, so leaving during node 2 resumes at node 3. init falls back
        // to 0 when that index is at or past the last node.
        mJsonCacheDb.insertOrUpdate(getCourseOnlyKey(), String.valueOf(mCurrentPostion + 1));
        mJsonCacheDb.close();
        destoryMedia();
        //已经保存过数据
        if (isSaveHeat) {
            return;
        }
        isSaveHeat = true;
        // 有一个动作没有播放完成，就算未完成
        for (SportExecuteModel.NodeAxisEntity actionCode : mVideoNodesList) {
            if (!actionCode.isPlayComplete) {
                isFinish = false;
                break;
            }
        }
        Map<String, Object> data = new HashMap<>();
        // Adds the current partial node. Its followMillisecond field holds mCurrentPlayTime,
        // converted from timer ticks to milliseconds.
        mCurrentVideo.isPlayComplete = false;
        //以下字段用于保存动作状态
        data.put("followMillisecond", mCurrentPlayTime * 100);
        // The node's intro time is counted only when some follow time was reached.
        if (mCurrentPlayTime > 0) {
            data.put("exampleMillisecond", mCurrentVideo.exampleMillisecond);
        } else {
            data.put("exampleMillisecond", 0L);
        }
        double singleActionKacl = mCurrentVideo.consumableKcal;
        // Kcal is prorated by the time reached: 20 kcal over 40000 ms with 150 ticks saved gives
        // 20 / 40000 × 15000 = 7.5.
        data.put("consumedKcal", singleActionKacl / mCurrentVideo.followMillisecond * mCurrentPlayTime * 100);
        data.put("exerciseKind", mCurrentVideo.exerciseKind);
        data.put("actionId", mCurrentVideo.actionId);
        data.put("nodeNum", mCurrentVideo.nodeNum);
        data.put("finish", false);
        actionList.add(data);
        courseMap.put("finish", isFinish);
        // 总进度时间
        int totalTime = mProgressTime;
        //课程动作总完成数
        int currentActionCount = actionList.size();
        double kIND1Kcal = 0;
        double kIND2Kcal = 0;
        // Same per-kind sums as playEnd, now including the partial entry.
        for (int i = 0; i < currentActionCount; i++) {
            Map<String, Object> map = actionList.get(i);
            if ((int) (map.get("exerciseKind")) == 1) {
                kIND1Kcal += (double) (map.get("consumedKcal"));
            } else if ((int) (map.get("exerciseKind")) == 2) {
                kIND2Kcal += (double) (map.get("consumedKcal"));
            }
        }
        int totalheat = (int) Math.ceil(kIND1Kcal + kIND2Kcal);
        int totalheatKind1 = (int) Math.ceil(kIND1Kcal);
        int totalheatkIND2 = (int) Math.ceil(kIND2Kcal);
        //课程总完成时间，毫秒转换为分钟
        courseMap.put("executeList", actionList);
        // Minutes are taken from mProgressTime, which includes rest seconds and, for Zh courses,
        // the rest time of earlier nodes.
        String timeLength = String.valueOf(new BigDecimal(totalTime / 1000f / 60)
                .setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        //结束页面显示内容
        CompleteResult completeResult = new CompleteResult();
        completeResult.categoryId = mStartModel.courseId;
        completeResult.courseId = mStartModel.moduleId;
        completeResult.actionCount = currentActionCount;
        completeResult.heat = totalheat;
        completeResult.listModels = actions;
        completeResult.isFinish = isFinish;
        //总时长，总时长是包括讲解时间
        completeResult.timeLength = String.valueOf(totalTime);
        completeResult.timeTotalLength = String.valueOf(mVideoTotalMilliens);
        completeResult.score = StringUtils.formatNum(getScore(), 1);
        // Nothing is sent when the rounded heat is 0; the view gets the result directly.
        if (totalheat != 0) {
            // 这里保存数据到服务器
            SportPlanApi.saveCourseConsumeKcal(mStartModel, totalheat, totalheatKind1, totalheatkIND2,
                    timeLength, getScore(), courseMap, new RequestResultListener() {
                        @Override
                        public void onError(String errInfo) {
                            super.onError(errInfo);
                            if (mView != null) {
                                completeResult.errInfo = errInfo;
                                mView.playComplete(completeResult);
                            }
                        }

                        @Override
                        public void onJsonResData(JSONObject responseData) {
                            super.onJsonResData(responseData);
                            if (mView != null) {
                                completeResult.propmtTxt = responseData.getString("prompt");
                                mView.playComplete(completeResult);
                            }
                        }
                    });
        } else {
            mView.playComplete(completeResult);
        }
    }

    /**
     * 识别人体
     */
    @Override
    public void getBody(final Bitmap bitmap, final String actionCode,
                        final long loopSeq, final long poseTimeMills, final String points) {
        // Remote judging path: the frame is encoded and sent with its points, and the server's
        // recognitionResult decides error or success. actionName (code_loopSeq) names the standard
        // image, and preFileName (code_poseTime_now) names the error snapshot.
        final String actionName = actionCode + "_" + loopSeq;
        final String preFileName = actionCode + "_" + poseTimeMills + "_" + System.currentTimeMillis();
        // A null frame is dropped before the thread hop.
        if (bitmap == null)
            return;
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Re-checked on the worker thread, so frames queued before a pause or exit are
                // dropped.
                if (isActivityFinish || isPause) {
                    return;
                }
                final String correctImgPath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap), actionName, actionCode, points, isZhCourse(),new RequestResultListener() {
                    @Override
                    public void onError(String errInfo) {
                        if (mView == null)
                            return;
                        super.onError(errInfo);
                        if (isActivityFinish) {
                            return;
                        }
                        // A failed request breaks the correct streak.
                        comboCount = 0;
                    }

                    @Override
                    public void onJsonResData(JSONObject responseData) {
                        super.onJsonResData(responseData);
                        if (mView == null)
                            return;
                        if (isActivityFinish) {
                            return;
                        }
                        RecognResult result = responseData.getObject("recognitionResult", RecognResult.class);
                        // "9998": the low-end view's wake-up frames; the fourth ready answer (no remark) in a row starts
                        if ("9998".equals(actionCode)) {
                            // An empty answer increments the wake-up count and updates the
                            // progress view, and startPlay runs only when the count equals exactly
                            // 4. A non-empty answer resets the count and shows the nobody view
                            // when its first text is non-empty.
                            if (result.actionResult == null || result.actionResult.isEmpty()) {
                                mView.setNobodyWakeupProgress(++wakeupCount);
                                if (wakeupCount == 4) {
                                    startPlay();
                                }
                            } else {
                                wakeupCount = 0;
                                mView.showNobodyView(!TextUtils.isEmpty(result.actionResult.get(0).text));
                            }
                            return;
                        }
                        // Every answer outside the wake-up branch counts as an attempt.
                        actionCountList.add(actionName);
                        // A non-empty actionResult list is treated as an error; only its first
                        // entry is used.
                        if (result.actionResult != null && result.actionResult.size() > 0) {
                            comboCount = 0;
                            //下载标准动作图
                            downImgFile(result.imageurl, correctImgPath);
                            final IncrrectActionListModel model = new IncrrectActionListModel();
                            model.actionName = mCurrentVideo.actionName;
                            model.crrectActionUrl = "file://" + correctImgPath;
                            model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";

                            RecognResult.ActionResult actionResult = result.actionResult.get(0);
                            // Defaults: an empty score becomes "0.0", and an empty text or the
                            // no-body text is replaced with the keep-in-frame text shown to the
                            // user.
                            if (TextUtils.isEmpty(actionResult.score)) {
                                actionResult.score = "0.0";
                            }
                            if (TextUtils.isEmpty(actionResult.text)) {
                                actionResult.text = "请保持全身在取景框内";
                            } else {
                                if ("没有检测到人体".equals(actionResult.text)) {
                                    actionResult.text = "请保持全身在取景框内";
                                }
                            }
                            currentActionScore = actionResult.score;
                            model.score = actionResult.score;
                            model.actionSuggestion = actionResult.text;
                            model.actionTime = StringUtils.formatTimeLength((int) poseTimeMills, "%02d'%02d\"");
                            if (!TextUtils.isEmpty(model.actionSuggestion)) {
                                actions.add(model);
                            }
                            actionErrorList.add(actionName);
                            //连续做错
                            incrrectComboCount ++;
                            // The server may ask for movement, which shows animation type 4.
                            // Otherwise the error text and the server's clip are shown as a tip.
                            if (result.needMove) {
                                setAnimAndAudio(4, "动一动.mp3");
                            } else {
                                Random r = new Random();
                                // The displayed score becomes a random value in [40, 65), while
                                // model.score keeps the server's score.
                                float score = 40 + r.nextFloat() * (65 - 40);
                                currentActionScore = StringUtils.formatNum(score, 1);
                                setTipsAndAudio(actionResult.text, actionResult.music);
                            }
                            // The snapshot is written under the name that incrrectActionUrl
                            // already points to.
                            saveBitmap(preFileName, bitmap);
                        } else {
                            //连续做错
                            incrrectComboCount = 0;
                            // A correct answer gets a random score in [70, 95); 90 or more shows
                            // animation type 3, anything lower shows type 1.
                            Random r = new Random();
                            float score = 70 + r.nextFloat() * (95 - 70);
                            currentActionScore = StringUtils.formatNum(score, 1);
                            comboCount++;
                            if (score >= 90) {
                                setAnimAndAudio(3, "完美.mp3");
                            } else {
                                setAnimAndAudio(1, "太棒了，请继续保持.mp3");
                            }
                        }
                        // The attempt's score counts toward getScore, as on the local path.
                        actionScores.add(Float.parseFloat(currentActionScore));
                        mLastPostion = actionCode;
                    }
                });
            }
        });
    }

    /**
     * Local judging. For non-Zh courses it only records error entries for the end page and uploads
     * the frame; live tips and scores come from MGainResultListener, and actionCountList and
     * actionScores are not changed here. Zh courses go to getBodyForZhCourse.
     */
    @Override
    public void getBody(final Bitmap bitmap, final String actionCode, final long loopSeq,
                        final long poseTimeMills, final PointF[][] points,
                        final List<SportExecuteModel.HumanBodyLabelInfo> infoList, final boolean isMove) {
        if (isZhCourse()) {
            getBodyForZhCourse(bitmap, actionCode, loopSeq, poseTimeMills, points, infoList, isMove);
            return;
        }
        final String actionName = actionCode + "_" + loopSeq;
        final String preFileName = actionCode + "_" + poseTimeMills + "_" + System.currentTimeMillis();
        if (bitmap == null) {
            return;
        }
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinish || isPause) {
                    return;
                }
                final String correctImgPath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                //在这里计算判定结果，检测第一个人
                AngleCalculateHelper.ActionResult actionResult = AngleCalculateHelper.calActionList(infoList, points == null ? null : points[0]);
                MLog.d("getBody__local", "actionResult = " + actionResult);
                MLog.d("getBody__local", "points = " + JSON.toJSONString(points));
                //能检出人体时才记录判定结果
                if (mView.getPeopleSkeleton(points)) {
                    // Actions with classify "4" are exempt from the movement check. Any other
                    // action without movement is logged as "动一动" with score 0.
                    if (!isMove && !"4".equals(mCurrentVideo.actionClassify)) {
                        //不移动时不记分
                        actionResult.score = 0;
                        IncrrectActionListModel model = new IncrrectActionListModel();
                        model.actionName = mCurrentVideo.actionName;
                        model.crrectActionUrl = "file://" + correctImgPath;
                        model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                        model.actionSuggestion = "动一动";
                        model.actionTime = StringUtils.formatTimeLength((int) poseTimeMills, "%02d'%02d\"");
                        model.score = "0";
                        actionResult.score = 0;
                        if (!TextUtils.isEmpty(model.actionSuggestion)) {
                            actions.add(model);
                        }
                        saveBitmap(preFileName, bitmap);
                    } else {
                        // A detected error is logged with the helper's tips and score, together
                        // with a snapshot.
                        if (actionResult.isError) {
                            IncrrectActionListModel model = new IncrrectActionListModel();
                            model.actionName = mCurrentVideo.actionName;
                            model.crrectActionUrl = "file://" + correctImgPath;
                            model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";

                            model.actionSuggestion = actionResult.tips;
                            model.actionTime = StringUtils.formatTimeLength((int) poseTimeMills, "%02d'%02d\"");
                            model.score = String.valueOf(actionResult.score);
                            if (!TextUtils.isEmpty(model.actionSuggestion)) {
                                actions.add(model);
                            }
                            saveBitmap(preFileName, bitmap);
                        }
                    }
                }
                mLastPostion = actionCode;
                //将人体特征图片、关节点列表传给后台
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap),
                        actionName, actionCode, JSON.toJSONString(points), isZhCourse(), new RequestResultListener() {
                            @Override
                            public void onError(String errInfo) {
                                if (mView == null)
                                    return;
                                super.onError(errInfo);
                                if (isActivityFinish) {
                                    return;
                                }
                                comboCount = 0;
                            }

                            @Override
                            public void onJsonResData(JSONObject responseData) {
                                super.onJsonResData(responseData);
                                if (mView == null)
                                    return;
                                if (isActivityFinish) {
                                    return;
                                }
                                RecognResult result = responseData.getObject("recognitionResult", RecognResult.class);
                                MLog.d(TAG, "__getBodyRecogn:recognResult =" + responseData.toJSONString());
                                downImgFile(result.imageurl, correctImgPath);
                            }
                        });
            }
        });
    }

    /**
     * 伴学课程处理每一次的识别结果
     */
    public void getBodyForZhCourse(final Bitmap bitmap, final String actionCode, final long loopSeq, final long poseTimeMills,
                                   final PointF[][] points, final List<SportExecuteModel.HumanBodyLabelInfo> infoList, final boolean isMove) {


        // Every frame that reaches the worker counts as one attempt. Scoring, tips and error
        // entries are all decided locally, and the upload only fetches the standard image.
        final String actionName = actionCode + "_" + loopSeq;
        final String preFileName = actionCode + "_" + poseTimeMills + "_" + System.currentTimeMillis();
        if (bitmap == null) {
            return;
        }
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (isActivityFinish || isPause) {
                    return;
                }

                final String correctImgPath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                actionCountList.add(actionName);

                //在这里计算判定结果，检测第一个人
                AngleCalculateHelper.ActionResult actionResult = AngleCalculateHelper.calActionList(infoList, points == null ? null : points[0]);
                MLog.d("getBody__local", "actionResult = " + actionResult);
                MLog.d("getBody__local", "points = " + JSON.toJSONString(points));
                // With no skeleton the frame scores 0 and shows the follow-the-coach tip. It
                // counts as an attempt but not as an error, so it lowers getScore while raising
                // the correct ratio.
                if (!mView.getPeopleSkeleton(points)) {
                    actionResult.score = 0f;
                    setTipsAndAudio("请跟着视频教练运动", "");
                } else if (!isMove && !"4".equals(mCurrentVideo.actionClassify)) {
                    //不移动时不记分
                    actionResult.score = 0;
                    setAnimAndAudio(4, "动一动.mp3");
                    IncrrectActionListModel model = new IncrrectActionListModel();
                    model.actionName = mCurrentVideo.actionName;
                    model.crrectActionUrl = "file://" + correctImgPath;
                    model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                    model.actionSuggestion = "动一动";
                    model.actionTime = StringUtils.formatTimeLength((int) poseTimeMills, "%02d'%02d\"");
                    model.score = "0";
                    actionResult.score = 0;
                    if (!TextUtils.isEmpty(model.actionSuggestion)) {
                        actions.add(model);
                    }
                    actionErrorList.add(actionName);
                    saveBitmap(preFileName, bitmap);
                } else {
                    // A detected error shows the helper's tip and clip, logs an entry and saves
                    // the snapshot.
                    if (actionResult.isError) {
                        setTipsAndAudio(actionResult.tips, actionResult.music);
                        IncrrectActionListModel model = new IncrrectActionListModel();
                        model.actionName = mCurrentVideo.actionName;
                        model.crrectActionUrl = "file://" + correctImgPath;
                        model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                        model.actionSuggestion = actionResult.tips;
                        model.actionTime = StringUtils.formatTimeLength((int) poseTimeMills, "%02d'%02d\"");
                        model.score = String.valueOf(actionResult.score);
                        if (!TextUtils.isEmpty(model.actionSuggestion)) {
                            actions.add(model);
                        }
                        actionErrorList.add(actionName);
                        saveBitmap(preFileName, bitmap);
                    } else if (actionResult.score >= 90) {
                        setAnimAndAudio(3, "完美.mp3");
                    } else {
                        setAnimAndAudio(1, "太棒了，请继续保持.mp3");
                    }
                }
                mLastPostion = actionCode;
                // The score is recorded for every judged frame, whatever branch ran.
                currentActionScore = String.valueOf(actionResult.score);
                actionScores.add(actionResult.score);
                //将人体特征图片、关节点列表传给后台
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap),
                        actionName, actionCode, JSON.toJSONString(points), isZhCourse(), new RequestResultListener() {
                            @Override
                            public void onError(String errInfo) {
                                if (mView == null)
                                    return;
                                super.onError(errInfo);
                                if (isActivityFinish) {
                                    return;
                                }
                                comboCount = 0;
                            }

                            @Override
                            public void onJsonResData(JSONObject responseData) {
                                super.onJsonResData(responseData);
                                if (mView == null)
                                    return;
                                if (isActivityFinish) {
                                    return;
                                }
                                RecognResult result = responseData.getObject("recognitionResult", RecognResult.class);
                                downImgFile(result.imageurl, correctImgPath);
                            }
                        });
            }
        });


    }

    /**
     * 存储错误图片
     */
    private void saveBitmap(final String preFileName, final Bitmap bitmap) {
        ThreadUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.saveBitmap(FileUtils.getStorageCacheDir(GlobalUtils.getContext()), preFileName + "_error.jpg", bitmap);
            }
        });
    }

    /**
     * initPlayer must have created tipsPlayer first.
     */
    public void setTipsSound(float value) {
        this.tipsPlayer.setPlayerVolume(value);
    }

    // 星数  结束页
    public int getStars(float playerTime) {
        // Blends time and accuracy: 60000 of 120000 ms played with 2 errors in 10 attempts gives
        // 0.5 × 0.4 + 0.8 × 0.6 = 0.68, which earns 4 stars. With no attempts the result is 2
        // stars.
        int count = actionCountList.size();
        int star = 2;
        if (count != 0) {
            float correct = 1.0f - (float) actionErrorList.size() / actionCountList.size();
            double score = playerTime / Long.parseLong(mStartModel.videoMillisecond) * 0.4f + correct * 0.6;
            MLog.d("__________score:" + score);
            MLog.d("__________millsTime:" + playerTime + "___second:" + Long.parseLong(mStartModel.videoMillisecond));
            if (score <= 0.3f) {
                star = 2;
            } else if (score > 0.3f && score <= 0.5f) {
                star = 3;
            } else if (score > 0.5f && score <= 0.7f) {
                star = 4;
            } else {
                star = 5;
            }
        }
        return star;
    }

    /**
     * Thresholds: up to 0.3 gives 2 stars, up to 0.5 gives 3, up to 0.7 gives 4, and anything
     * higher gives 5. A score of exactly 0.3 gives 2.
     */
    public int getStars(double score) {
        int star = 2;
        if (score <= 0.3f) {
            star = 2;
        } else if (score > 0.3f && score <= 0.5f) {
            star = 3;
        } else if (score > 0.5f && score <= 0.7f) {
            star = 4;
        } else {
            star = 5;
        }
        return star;
    }


    /**
     * Returns 0 with no attempts and 1 with no errors; otherwise 3 errors in 10 attempts give 0.7.
     */
    float getPrecision() {
        if (actionCountList == null || actionCountList.isEmpty()) {
            Log.d("Precision", "actionCountList is empty");
            return 0.0f;
        }
        if (actionErrorList == null || actionErrorList.isEmpty()) {
            Log.d("Precision", "actionCountList is 1");
            return 1.0f;
        }
        float correct = 1.0f - (float) actionErrorList.size() / actionCountList.size();
        return correct;
    }

    /**
     * 播放提示动画和语音，3秒内只提示一次
     */
    public void setAnimAndAudio(final int type, final String audio) {
        if (!isInAction) {
            return;
        }
        // At most one call per 3000 ms gets past this check. lastTipsTime is stamped before the
        // phase and view checks, so even a call that shows nothing starts a new quiet window.
        if (System.currentTimeMillis() - lastTipsTime < 3000) {
            return;
        }
        lastTipsTime = System.currentTimeMillis();
        if (nodeType == 2) {
            //只有在动作过程中才进行回调提示
            if (mView != null) {
                // The animation is posted to the main thread because callers include pool threads.
                // The clip is started on the caller's thread and replaces any earlier feedback
                // clip.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setAnimation(type, audio);
                    }
                });
                if (tipsVoiceId != 0)
                    bgSoundPoolHelper.stop(tipsVoiceId);
                tipsVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + audio,
                        1, 0, 1);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return !isPause;
    }

    /**
     * Unlike setAnimAndAudio this has no throttle. An empty audio still stops the previous
     * feedback clip without starting a new one.
     */
    @Override
    public void setTipsAndAudio(final String tips, final String audio) {
        if (!isInAction) {
            return;
        }
        if (nodeType == 2) {
            //只有在动作过程中才进行回调提示
            if (mView != null) {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mView.showErrorTips(tips, audio);
                    }
                });
                if (tipsVoiceId != 0)
                    bgSoundPoolHelper.stop(tipsVoiceId);
                if (!TextUtils.isEmpty(audio)) {
                    tipsVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + audio,
                            1, 0, 1);
                }
            }
        }
    }


/**
 * Turns CalFrameDelegate results into scores, counters and tips for non-Zh courses; startPlay
 * installs it. Codes -3 and -2 give a tip at most once per 5 s window, chosen by whether the view
 * reports movement. -1 and 1 are errors with the model's prompts, and 0 is a success. Every
 * scoring branch calls resetErrorTipsStartTimes, so a -3 or -2 tip needs 5 s without any other
 * scored result.
 */
public class MGainResultListener implements CalFrameDelegate.OnGainResultListener {
        @Override
        public void onResult(final StandardConditonsModel model, final byte result) {
            MLog.d(TAG, "MGainResultListener:onResult--result =" + result);
            switch (result) {
                case -3:
                    // Actions with classify "4", or a view that reports movement, use the
                    // check-area window and the action's essential tip instead. Either branch adds
                    // a zero score but no attempt or error, so it lowers getScore without changing
                    // the correct ratio.
                    if (!"4".equals(mCurrentVideo.actionClassify) && !mView.isMove()) {
                        //不移动时提示
                        if (notMoveStartTime <= 0 || System.currentTimeMillis() - notMoveStartTime <= 5000) {
                            //5s内不重复提示
                            break;
                        }
                        currentActionScore = String.valueOf(0f);
                        actionScores.add(0f);
                        setTipsAndAudio("跟着教练动起来", "");
                        resetErrorTipsStartTimes();
                    } else {
                        if (notInCheckAreaStartTime <= 0 || System.currentTimeMillis() - notInCheckAreaStartTime <= 5000) {
                            //5s内不重复提示
                            break;
                        }
                        currentActionScore = String.valueOf(0f);
                        actionScores.add(0f);
                        setTipsAndAudio(mCurrentVideo.actionEssential, "");
                        resetErrorTipsStartTimes();
                    }
                    break;
                case -2:
                    // Same as -3, but the no-movement branch also records an attempt and an error,
                    // and the other branch does so only when classify is not "4".
                    if (!"4".equals(mCurrentVideo.actionClassify) && !mView.isMove()) {
                        //不移动时提示
                        if (notMoveStartTime <= 0 || System.currentTimeMillis() - notMoveStartTime <= 5000) {
                            //5s内不重复提示
                            break;
                        }
                        currentActionScore = String.valueOf(0f);
                        actionScores.add(0f);
                        setTipsAndAudio("跟着教练动起来", "");
                        resetErrorTipsStartTimes();
                        actionCountList.add("");
                        actionErrorList.add("");
                    } else {
                        if (notInCheckAreaStartTime <= 0 || System.currentTimeMillis() - notInCheckAreaStartTime <= 5000) {
                            //5s内不重复提示
                            break;
                        }
                        currentActionScore = String.valueOf(0f);
                        actionScores.add(0f);
                        setTipsAndAudio(mCurrentVideo.actionEssential, "");
                        resetErrorTipsStartTimes();
                        if (!"4".equals(mCurrentVideo.actionClassify)) {
                            actionCountList.add("");
                            actionErrorList.add("");
                        }
                    }
                    break;
                // Counts an error and records a random score in [40, 65). A required jump that was
                // not seen takes priority over the model's prompt.
                case -1: {
                    actionCountList.add("");
                    actionErrorList.add("");
                    resetErrorTipsStartTimes();
                    Random p = new Random();
                    float scoreN = 40 + p.nextFloat() * (65 - 40);
                    currentActionScore = String.valueOf(scoreN);
                    actionScores.add(scoreN);
                    if (mCurrentVideo.containJump && !mView.isJump()) {
                        setTipsAndAudio("跳一跳", "");
                    } else if (model != null) {
                        setTipsAndAudio(model.innerErrorLimitA2XPrompt, "");
                    }
                    break;
                }
                // Counts an attempt with a random score in [70, 95). A required jump that was
                // missed is also counted as an error and shows a tip instead of praise.
                case 0: {
                    actionCountList.add("");
                    resetErrorTipsStartTimes();
                    Random r = new Random();
                    float score = 70 + r.nextFloat() * (95 - 70);
                    currentActionScore = String.valueOf(score);
                    actionScores.add(score);
                    if (mCurrentVideo.containJump && !mView.isJump()) {
                        //需要跳跃，但是用户没跳
                        setTipsAndAudio("跳一跳", "");
                        actionErrorList.add("");
                    } else {
                        if (score >= 90) {
                            setAnimAndAudio(3, "完美.mp3");
                        } else {
                            setAnimAndAudio(1, "太棒了，请继续保持.mp3");
                        }
                    }
                    break;
                }
                // Same as -1, but uses the model's other prompt.
                case 1: {
                    actionCountList.add("");
                    actionErrorList.add("");
                    resetErrorTipsStartTimes();
                    Random p = new Random();
                    float scoreN = 40 + p.nextFloat() * (65 - 40);
                    currentActionScore = String.valueOf(scoreN);
                    actionScores.add(scoreN);
                    if (mCurrentVideo.containJump && !mView.isJump()) {
                        setTipsAndAudio("跳一跳", "");
                    } else if (model != null) {
                        setTipsAndAudio(model.innerErrorLimitB2YPrompt, "");
                    }
                    break;
                }
            }
        }

        @Override
        public void onWakeUpProcess(float process) {

        }
    }

    /**
     * The parameter hides the mProgressTime field. It uses the same blend as getStars: 30000 of
     * 120000 ms with 1 error in 4 attempts gives 0.25 × 0.4 + 0.75 × 0.6 = 0.55. With no attempts
     * it returns 0.
     */
    public double getScore(float mProgressTime) {
        if (actionCountList.isEmpty()) {
            return 0;
        }
        float correct = 1.0f - (float) actionErrorList.size() / actionCountList.size();
        double score = mProgressTime / Long.parseLong(mStartModel.videoMillisecond) * 0.4f + correct * 0.6;
        return score;
    }

    /**
     * 获取评分数值（所有得分的平均值）
     */
    public double getScore() {
        // Mean of every recorded score, summed in float: 80, 60 and 0 give 46.67.
        if ( actionScores==null || actionScores.size()==0) {
            return 0;
        }
        float sum = 0f;
        for (int i = 0; i < actionScores.size(); i++) {
            sum = actionScores.get(i) + sum;
        }
        sum = sum / actionScores.size();
        return sum;
    }

    /**
     * Key such as moduleId_courseId_courseSeq. exitPlay writes the resume index under it and
     * playEnd deletes it.
     */
    public String getCourseOnlyKey() {
        return mStartModel.moduleId + "_" + mStartModel.courseId + "_" + mStartModel.courseSeq;
    }

    /**
     * The text format depends on which path wrote it: StringUtils.formatNum in the remote getBody
     * path, String.valueOf(float) in the listener and the Zh path.
     */
    @Override
    public String getCurrentActionScore() {
        return currentActionScore;
    }

    @Override
    public long getProgressTime() {
        return mProgressTime;
    }

    /**
     * Rounded up, like getTotalHeat.
     */
    @Override
    public double getActinConsumeKcal() {
        return Math.ceil(mActinConsumeKcal);
    }

    /**
     * Percentage rounded half-up to one decimal, with a floor of 10: a ratio of 0.95 gives 95.0,
     * while 0.08 gives 8.0 and returns 10. With no attempts it returns 0.
     */
    @Override
    public float getActionCorrect() {
        if (actionCountList.isEmpty()) {
            return 0.0f;
        }
        float correct = 1.0f - (float) actionErrorList.size() / actionCountList.size();
        BigDecimal bp = new BigDecimal(correct * 100);
        float result = bp.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        if (Math.round(result) <= 10) {
            return 10;
        }
        return result;
    }

    /**
     * A null url is skipped. The path is a file path rather than a directory, failed downloads
     * retry twice, and the listener only logs the outcome.
     */
    private void downImgFile(String url, String path) {
        if (url == null) {
            return;
        }
        FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setAutoRetryTimes(2)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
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
                })
                .start();
    }


    /**
     * 重置错误提示计时
     */
    @Override
    public void resetErrorTipsStartTimes() {
        // Restarts both 5 s feedback windows checked by MGainResultListener.
        notInCheckAreaStartTime = System.currentTimeMillis();
        notMoveStartTime = System.currentTimeMillis();
    }

    @Override
    public void nobodyPause() {

    }

    @Override
    public void nobodyResume() {

    }

    /**
     * Always returns null here.
     */
    @Override
    public String getFaceSide() {
        return null;
    }
}
