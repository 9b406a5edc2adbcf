/*
 * Runs one guided workout session: it walks a list of course nodes and plays each node as a
 * transition countdown, then a timed action segment, then a rest break. Each phase is driven by an
 * RxJava interval that ticks every 100 ms on the main thread. The shared nodeType (3 transition, 2
 * action, 4 rest) and mCurrentPostion decide which timer play() starts, and each timer's
 * completion starts the next phase until the last action ends in playEnd. During an action, camera
 * frames go to pose recognition, either locally through CalFrameDelegate or to the server through
 * getBody. Their results feed shared counters, score lists and voice or animation feedback, and a
 * missing person pauses the session into a wake-up mode. playEnd and exitPlay both turn the
 * gathered data into a CompleteResult, upload it and hand it to the view; init must run before
 * startPlay.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;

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
import com.health.videoplay.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Timer callbacks run on the main thread, but both getBody overloads do their work on a
 * ThreadUtils pool. Recognition callbacks therefore read and write fields such as the counters,
 * score lists and isPause from other threads, and posts to ThreadManager's main handler move view
 * work back to the main thread.
 */
public class JZPlayPresenter implements IVideoPlayPresenter {

    private static final String TAG = "JZPlayPresenter";

    private IVideoPlayView mView;
    /**
     * Starts true and is only ever set to false, when some node is found without isPlayComplete;
     * init does not reset it.
     */
    private boolean isFinish = true;
    /**
     * Guards against a second upload: playEnd sets it, and exitPlay returns early once it is set.
     */
    private boolean isSaveHeat = false;
    /**
     * The node at mCurrentPostion; init and play() reassign it before each phase starts.
     */
    public SportExecuteModel.NodeAxisEntity mCurrentVideo;
    private List<SportExecuteModel.NodeAxisEntity> mVideoNodesList;
    /**
     * Written on the main thread by pause and resume and read by recognition runnables on worker
     * threads, hence volatile.
     */
    private volatile boolean isPause = false;
    private Subscription mIntroTimer;
    private Subscription mTransTimer;
    private Subscription mActionTimer;
    /**
     * Wall-clock time of the last error tip allowed by shouldTipError.
     */
    private long lastErrorTipsTime;
    /**
     * Wall-clock time of the last positive feedback; setPerfectAnim and setAnimAndAudio share it
     * for their 3-second throttle, and shouldTipError reads it.
     */
    private long lastRightTipsTime;
    /**
     * Measured in action play time (mCurrentActionPlayTime), not wall-clock time, and reset to 0
     * by every new ActionSubscriber.
     */
    private long lastRecognMills;
    //总进度
    public long mProgressTime = 0;
    private Subscription mRestTimer;

    private int tipsVoiceId;
    private int bgVoiceId;
    private int didaVoiceId;
    private SoundPoolHelper bgSoundPoolHelper;
    MediaPlayerHelper tipsPlayer;
    //1 介绍 2 动作 3 过渡 4 休息
    public int nodeType;
    /**
     * Index into mVideoNodesList; a value at or past the list size ends the course through
     * playEnd.
     */
    private int mCurrentPostion;
    private boolean initFirstTenSeccondCal = true;
    public SportExecuteModel mStartModel;
    private double mActinConsumeKcal;
    private long mCurrentActionPlayTime;
    /**
     * Consecutive server-confirmed correct results; any server error or error result resets it to
     * 0.
     */
    private int comboCount;
    private int incrrectComboCount;
    /**
     * Combo value shown by setPerfectAnim; reset by each new ActionSubscriber and by every error
     * tip.
     */
    private int perfectComboCount;
    private float bgSound;
    private float ddSound;
    public int incorrectCount;
    public int correctCount;
    public int noMoveCount;
    public int nobodyCount;
    private String mLastPostion;
    private String mModuleType;
    private CalFrameDelegate calFrameDelegate;

    /**
     * One map per action that finished or was cut short by exitPlay; sent to the server as
     * "executeList".
     */
    public List<Map<String, Object>> actionList;
    /**
     * Incorrect-action entries for the result screen; the local getBody path appends to it, and
     * transToActionList may rebuild it from incorrectModels.
     */
    private List<IncrrectActionListModel> actions;
    /**
     * Per-recognition-id entries that accumulate correct and incorrect tip counts across the
     * session.
     */
    private HashMap<String, IncrrectActionListModel> incorrectModels;
    private Map<String, Object> courseMap;
    public long videoStartTime;
    public long videoEndTime;
    private double mVideoTotalHeat;
    private long mVideoTotalMilliens;
    /**
     * Only the sizes of these two lists matter: accuracy is 1 minus errors divided by attempts.
     * Every error is appended together with an attempt, or after one for the same result, so
     * accuracy stays between 0 and 1.
     */
    private List<String> actionCountList;
    private List<String> actionErrorList;
    /**
     * Every score produced by recognition, including 0 for prompts and random scores in the 40–65
     * and 70–95 bands.
     */
    private List<Float> actionScores;
    private String currentActionScore = "0.0";
    /**
     * Wall-clock starts of the 5-second windows after which MGainResultListener may prompt for no
     * movement or for leaving the check area.
     */
    private long notMoveStartTime;
    private long notInCheckAreaStartTime;
    //rest
    private int defaultRestTimeSeccond = 10;
    //trans
    private int transTimeSeccond = 5;
    public String averageAccuracy;
    private boolean isActivityFinish;
    /**
     * Start of the current 4-second throttle window for "nobody" wake-up prompts; 0 means no
     * window is open yet.
     */
    private long wakeupNobodyTime;
    /**
     * Signed counter: in wake-up mode it climbs past 3 to resume, during actions it drops to -3 or
     * lower to pause, and playRest and each detected body set it back to 3.
     */
    private int wakeupNobodyTimeCount;
    private long wakeupActionErrorTime;
    /**
     * True until nobodyPause runs; wake-up success then chooses startPlay while it is true and
     * nobodyResume after that.
     */
    private boolean isCourseInWakeUp = true;
    private boolean isWakeupNobodyTipsPlaying = false;
    private boolean isWakeupTipsPlaying = false;
    private boolean hasWakeupSucc = false;
    private JsonCache mJsonCacheDb;

    /**
     * Held weakly so the presenter does not keep the screen's Context alive; only initPlayer reads
     * it.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Countdown clip path handed to the view when a transition is resumed.
     */
    private String transitionVideoPath;

    /**
     * The CalFrameDelegate is only created on devices that are not low-match, so every use checks
     * for null. Low-match devices instead take a camera snapshot about once per second in
     * ActionSubscriber and go through the server getBody overload.
     */
    public JZPlayPresenter(IVideoPlayView view) {
        mView = view;
        if (!GlobalUtils.isLowMatch()) {
            calFrameDelegate = new CalFrameDelegate();
        }
    }

    @Override
    public void init(Context mContext, SportExecuteModel model, int currentPostion) {
        // Resets every per-session collection and flag, so one presenter can be re-initialised for
        // another course.
        isSaveHeat = false;
        mWeakReference = new WeakReference<>(mContext);
        mStartModel = model;
        mModuleType = mStartModel.moduleType;
        mVideoNodesList = mStartModel.nodeAxis;
        actionList = new ArrayList<>();
        actions = new ArrayList<>();
        courseMap = new HashMap<>();
        incorrectModels = new HashMap<>();
        actionCountList = new ArrayList<>();
        actionErrorList = new ArrayList<>();
        actionScores = new ArrayList<>();
        isActivityFinish = false;
        initFirstTenSeccondCal = true;
        isSaveHeat = false;
        isPause = false;
        mCurrentActionPlayTime = 0;
        mCurrentPostion = currentPostion;

        courseMap.put("totalActionCount", mStartModel.actionCount);

        // A saved position at or after the last index restarts the course from the first node; for
        // example, with 5 nodes a position of 4 becomes 0.
        if (mCurrentPostion >= (mVideoNodesList.size()-1)) {
            mCurrentPostion = 0;
        }

        // Must come after mWeakReference is set, because initPlayer builds the tips player from
        // that Context.
        initPlayer();

        mVideoTotalMilliens = 0;
        mVideoTotalHeat = 0;
        comboCount = 0;
        int size = mVideoNodesList.size();
        incrrectComboCount = 0;
        // Planned total time: each node's action time plus 15 s of transition and rest, except the
        // last, which only gets the 5 s transition. For example, three 30000 ms nodes give 45000 +
        // 45000 + 35000 = 125000 ms.
        for (int i = 0; i < size; i++) {
            SportExecuteModel.NodeAxisEntity temp = mVideoNodesList.get(i);
            mVideoTotalMilliens += temp.followMillisecond;
            if (i < size - 1) {
                mVideoTotalMilliens += ((transTimeSeccond + defaultRestTimeSeccond) * 1000);
            } else {
                mVideoTotalMilliens += (transTimeSeccond * 1000);
            }
            mVideoTotalHeat += temp.consumableKcal;
        }

        // Integer seconds: the long division drops any remainder under one second.
        courseMap.put("courseTimeLen", mVideoTotalMilliens / 1000);

        // The first play() call therefore begins with the transition countdown rather than the
        // action itself.
        nodeType = 3;
        transitionVideoPath = FileUtils.getVideoFileCache() + "/1zhuan.mp4";

        // The next node's name is shown only when one exists; the previous-name slot stays empty
        // until TransSubscriber fills it.
        mCurrentVideo = mVideoNodesList.get(mCurrentPostion);
        if (mView != null) {
            if ((mCurrentPostion + 1) < mVideoNodesList.size()) {
                mView.setActionNames("", mCurrentVideo.actionName, mVideoNodesList.get(mCurrentPostion + 1).actionName, "");
            } else {
                mView.setActionNames("", mCurrentVideo.actionName, "", "");
            }


            mView.setSide(mCurrentVideo.direction);
        }
    }

    /**
     * Wake-up events come only from the CalFrameDelegate, so low-match devices get no
     * MWakeUpListener and rely on the "9998" server path in getBody instead.
     */
    public void setUpWakeupListener() {
        if (calFrameDelegate != null) {
            calFrameDelegate.setOnWakeUpListener(new MWakeUpListener());
        }
    }

    @Override
    public void startPlay() {
        // play() runs first, so the transition timer is already running when videoStartTime is
        // stamped.
        play();

        videoStartTime = System.currentTimeMillis();
        if (calFrameDelegate != null) {
            calFrameDelegate.setCheckType(CalFrameDelegate.TYPE_ACTION_CHECK);
            // A new listener instance replaces any earlier one, so results keep flowing to the
            // current MGainResultListener.
            calFrameDelegate.setGainResultListener(new MGainResultListener());
        }
    }

    @Override
    public int getCurrentNodeType() {
        return nodeType;
    }

    void initPlayer() {
        bgSoundPoolHelper = SoundPoolHelper.Companion.getInstance();
        tipsPlayer = new MediaPlayerHelper(mWeakReference.get(), 1);

        ddSound = 0.5f;
        bgSound = 0.8f;
        //播放提示语的音量
        setTipsSound(0.5f);
    }

    @Override
    public CalFrameDelegate getCalFrameDelegate() {
        return calFrameDelegate;
    }

    @Override
    public long getTotalMilliens() {
        return mVideoTotalMilliens;
    }

    @Override
    public double getTotalHeat() {
        // Rounded up to whole kilocalories, for example 12.2 becomes 13.0.
        return Math.ceil(mVideoTotalHeat);
    }

    public void play() {
        if (mView == null) {
            return;
        }

        // All four phase timers are cancelled before dispatching, so at most one phase timer runs
        // at a time.
        if (mIntroTimer != null && !mIntroTimer.isUnsubscribed()) {
            mIntroTimer.unsubscribe();
        }
        if (mTransTimer != null && !mTransTimer.isUnsubscribed()) {
            mTransTimer.unsubscribe();
        }
        if (mActionTimer != null && !mActionTimer.isUnsubscribed()) {
            mActionTimer.unsubscribe();
        }
        if (mRestTimer != null && !mRestTimer.isUnsubscribed()) {
            mRestTimer.unsubscribe();
        }
        // A position past the end ends the course instead of reading outside the node list.
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }

        isPause = false;
        mCurrentVideo = mVideoNodesList.get(mCurrentPostion);
        if (nodeType == 1) {
            playIntro();
        } else if (nodeType == 2) {
            playActionVideo();
        } else if (nodeType == 3) {
            playTrans();
        } else if (nodeType == 4) {
            playRest();
        }
    }


    private void playIntro() {

    }

    private void playTrans() {
        // Setting nodeType here keeps the phase right when playTrans is reached from paths other
        // than play().
        nodeType = 3;

        if (mTransTimer != null && !mTransTimer.isUnsubscribed()) {
            mTransTimer.unsubscribe();
        }
        // 5 s × 10 = 50 ticks of 100 ms. The TransSubscriber constructor runs while building the
        // subscribe argument, so its setup happens before the first tick.
        mTransTimer = Observable.interval(100, TimeUnit.MILLISECONDS).take(transTimeSeccond * 10).observeOn(AndroidSchedulers.mainThread()).subscribe(new TransSubscriber());
    }

    public class TransSubscriber extends Subscriber<Long> {
        /**
         * Sets up the view, demo video, background audio and labels for the node at
         * mCurrentPostion at construction time, not on the first tick.
         */
        public TransSubscriber() {
            // Progress is rebuilt from the node index, so drift from earlier phases or jumps
            // between nodes does not carry over.
            rebaseProgressTime();

            //根据动作区间的长度动态载入展示视频并播放视频
            float acionMillsTime = (float) mCurrentVideo.followMillisecond / mCurrentVideo.loopCount;
            MLog.d("JZPlayPresenter", "acionMillsTime = " + acionMillsTime);
            // Number of demo clip loops to cover the action, the 5 s transition and 3 extra
            // seconds, rounded to nearest. For example, 30000 ms with loopCount 10 gives 3000 ms
            // per loop, and (30000 + 8000) / 3000 + 0.5 = 13.17, so 13 loops.
            int loopTotal = (int) (((mCurrentVideo.followMillisecond) + (transTimeSeccond + 3) * 1000L) / acionMillsTime + 0.5f);
            if (mView instanceof HealthByPoseVideoView) {
                ((HealthByPoseVideoView) mView).setSideAnim(mCurrentVideo.direction);
            }
            mView.playWithPath(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.actionVideo.name, loopTotal);

            //切换背景音乐
            bgSoundPoolHelper.stop(bgVoiceId);
            // The previous background stream is stopped first so only the new node's track plays.
            bgVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.bgAudio.name, 5, -1, bgSound);

            // Neighbouring action names, or empty strings at the first and last node.
            String preffix = mCurrentPostion > 0 ? mVideoNodesList.get(mCurrentPostion - 1).actionName : "";
            String subffix = mCurrentPostion < (mVideoNodesList.size() - 1) ? mVideoNodesList.get(mCurrentPostion + 1).actionName : "";
            MLog.d("actionName____" + mCurrentVideo.actionName);
            mView.setActionNames(preffix, mCurrentVideo.actionName, subffix, getCurrentActionDiff());
            // Resets the rep counter display to zero before the action phase starts counting.
            mView.setCurrentCount(0, mCurrentVideo.exerciseCount);
            mView.timerZero();
        }

        @Override
        public void onCompleted() {
            // After the 50 ticks the same node moves straight into its action segment.
            playActionVideo();
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Long aLong) {
            // Each tick adds 100 ms, so a full transition adds 5000 ms on top of the rebased
            // value.
            mProgressTime += 100;
            // interval emits 0 after the first 100 ms, so tick 5 arrives about 600 ms into the
            // transition; the 3-2-1 overlay and its sound start then.
            if (aLong == 5) {
                mView.show321View(true, null);
                tipsPlayer.playAssetMedia("1zhuan.mp3");
            }
        }
    }

    private void rebaseProgressTime() {
        // Sum over earlier nodes of action time plus 15 s each; for position 2 with 30000 ms nodes
        // that is 2 × 45000 = 90000 ms.
        mProgressTime = 0;
        for (int i = 0; i < mCurrentPostion; i++) {
            SportExecuteModel.NodeAxisEntity temp = mVideoNodesList.get(i);
            mProgressTime += temp.followMillisecond;
            mProgressTime += ((transTimeSeccond + defaultRestTimeSeccond) * 1000);
        }
    }

    @Override
    public void playVideoByPosition(int postion) {
        // A position at or past the end finishes the course; otherwise the chosen node restarts
        // from its transition.
        mCurrentPostion = postion;
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        nodeType = 3;
        // Clearing the elapsed time makes a later resumeActionTimer use the new node's full
        // length.
        mCurrentActionPlayTime = 0;
        if (mActionTimer != null && !mActionTimer.isUnsubscribed()) {
            mActionTimer.unsubscribe();
        }
        play();
    }

    @Override
    public void playNextVideo() {
        // Called when a rest ends. Passing the last node ends the course instead of starting
        // another transition.
        mCurrentPostion++;
        MLog.d(TAG, "____play next:" + mCurrentPostion);
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        nodeType = 3;
        mCurrentActionPlayTime = 0;
        play();
    }

    public void playPreVideo() {
        // play() then reads the node at the new index, so callers must keep the position at 0 or
        // above.
        mCurrentPostion--;
        nodeType = 3;
        if (mActionTimer != null && !mActionTimer.isUnsubscribed()) {
            mActionTimer.unsubscribe();
        }
        mCurrentActionPlayTime = 0;
        play();
    }

    @Override
    public String getFaceSide() {
        // Falls back to "1" before any node is loaded.
        return mCurrentVideo == null ? "1" : mCurrentVideo.direction;
    }

    @Override
    public boolean isZhCourse() {
        // Only a moduleType of "3" counts; the result is sent with every server recognition
        // request.
        return "3".equals(mModuleType);
    }

    private void playBg(String name) {
        if (bgSoundPoolHelper != null) {
            // Stops the previous background loop so two tracks never overlap.
            if (bgVoiceId != 0) {
                bgSoundPoolHelper.stop(bgVoiceId);
            }
            String zipPath = FileUtils.getVideoFileCache() + "/" + name;
            this.bgVoiceId = bgSoundPoolHelper.play(zipPath, 5, -1, bgSound);
        }
    }


    private void playCurrentExplainAudio() {
        // Builds one playlist: the explain audio, then six blank clips as a gap, then each
        // encouragement clip followed by six more blanks. For example, two encouragement clips
        // give 1 + 6 + 2 × 7 = 21 entries.
        List<SportExecuteModel.MusicEntity> tips = new ArrayList<>();
        if (mCurrentVideo.actionExplainAudio != null) {
            tips.add(mCurrentVideo.actionExplainAudio);
        }
        if (mCurrentVideo.encourageAudio != null && mCurrentVideo.encourageAudio.size() > 0) {
            //插入空白音频作为间隔
            tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
            tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
            tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
            tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
            tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
            tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
            for (int i = 0; i < mCurrentVideo.encourageAudio.size(); i++) {
                tips.add(mCurrentVideo.encourageAudio.get(i));

                if (i < mCurrentVideo.encourageAudio.size()) {
                    tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                    tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                    tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                    tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                    tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                    tips.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                }
            }
        }
        // Nothing is played when the node has neither explain nor encouragement audio.
        if (tips.size() > 0) {
            // Clears the tip completion listener before the list starts playing.
            tipsPlayer.setTipVoiceCompleteListener(null);
            tipsPlayer.playListMedia(tips);
        }
    }

    public void playActionVideo() {
        // Both silence windows start at the beginning of the action, so MGainResultListener waits
        // 5 s before its first movement or area prompt.
        notMoveStartTime = System.currentTimeMillis();
        notInCheckAreaStartTime = System.currentTimeMillis();
        if (mCurrentVideo.followMillisecond > 0) {
            if (mActionTimer != null && !mActionTimer.isUnsubscribed()) {
                mActionTimer.unsubscribe();
            }
            actionSubscriber = new ActionSubscriber();
            // One tick per 100 ms of action, for example 300 ticks for 30000 ms. Ticks the main
            // thread cannot take in time are dropped instead of queued.
            mActionTimer = Observable.interval(100, TimeUnit.MILLISECONDS)
                    .take((int) (mCurrentVideo.followMillisecond / 100))
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(actionSubscriber);
        } else {
            // A node with no action time skips straight to rest.
            playRest();
        }
    }

    private ActionSubscriber actionSubscriber;

    /**
     * Maps difficulty "1".."5" to 0..4 and then to a label: "1" and "2" give 初级, "3" and "4" give
     * 中级, "5" gives 高级, and any other value gives 普通. A missing node or empty difficulty returns
     * 初级.
     */
    private String getCurrentActionDiff() {
        String level = "初级";
        if (mCurrentVideo == null || TextUtils.isEmpty(mCurrentVideo.actionDifficulty)) {
            return level;
        }
        int diff;
        switch (mCurrentVideo.actionDifficulty) {
            case "1":
                diff = 0;
                break;
            case "2":
                diff = 1;
                break;
            case "3":
                diff = 2;
                break;
            case "4":
                diff = 3;
                break;
            case "5":
                diff = 4;
                break;
            default:
                diff = -1;
        }
        switch (diff) {
            case 0:
            case 1:
                level = "初级";
                break;
            case 2:
            case 3:
                level = "中级";
                break;
            case 4:
                level = "高级";
                break;
            default:
                level = "普通";
        }
        return level;
    }

    @Override
    public void handlerPause() {
        // Only audio and the view timer are stopped; the Rx phase timers keep running.
        // handlerResume restarts the action timer from mCurrentActionPlayTime.
        isPause = true;
        MLog.d("JZPlayPresenter", "handlerPause:" + isPause + "__" + Thread.currentThread()
                .getName());
        if (tipsPlayer != null) {
            tipsPlayer.pause();
        }
        if (bgVoiceId != 0) {
            bgSoundPoolHelper.pause(bgVoiceId);
        }
        if (didaVoiceId != 0) {
            bgSoundPoolHelper.pause(didaVoiceId);
        }
        if (mView != null) {
            mView.stopTimer();
        }
    }

    @Override
    public void onDestory() {
        MLog.d("JZPlayPresenter", "__presenter onDestory");
        // Set first so recognition runnables and server callbacks that are still in flight drop
        // their results.
        isActivityFinish = true;
        if (mView != null) {
            mView.stopTimer();
        }
        if (mIntroTimer != null && !mIntroTimer.isUnsubscribed()) {
            mIntroTimer.unsubscribe();
        }
        if (mTransTimer != null && !mTransTimer.isUnsubscribed()) {
            mTransTimer.unsubscribe();
        }
        if (mActionTimer != null && !mActionTimer.isUnsubscribed()) {
            mActionTimer.unsubscribe();
        }
        if (mRestTimer != null && !mRestTimer.isUnsubscribed()) {
            mRestTimer.unsubscribe();
        }
        if (calFrameDelegate != null) {
            // Releases the frame checker; any later frame work relies on the null checks and the
            // isActivityFinish flag.
            calFrameDelegate.destroy();
        }
    }

    //暂停进入无人
    @Override
    public void nobodyPause() {
        // From now on wake-up success calls nobodyResume instead of startPlay.
        isCourseInWakeUp = false;
        if (mView == null) return;
        mView.internalPauseVideo();
        if (!GlobalUtils.isLowMatch()) {
            // Low-match devices skip the overlay here; there the server getBody path shows it
            // itself.
            mView.showNobodyView(true);
        }
        if (mView instanceof HealthByPoseVideoView) {
            ((HealthByPoseVideoView) mView).setWakeupState(0, 0);
            // Zero means the next nobody event only opens a new 4-second window instead of playing
            // a prompt at once.
            wakeupNobodyTime = 0;
        }
        if (tipsPlayer != null) {
            tipsPlayer.pause();
        }
        //播放唤醒背景音乐
        playWakeupBg();
        // The elapsed mCurrentActionPlayTime is kept, so nobodyResume can continue with the
        // remaining time.
        if (mActionTimer != null && !mActionTimer.isUnsubscribed()) {
            mActionTimer.unsubscribe();
        }
        if (calFrameDelegate != null) {
            // Switches the delegate to wake-up detection so its events go to MWakeUpListener.
            calFrameDelegate.setCheckType(CalFrameDelegate.TYPE_WAKEUP_CHECK);
        }
    }

    public void playWakeupBg() {
        if (bgSoundPoolHelper != null) {
            if (bgVoiceId != 0) {
                bgSoundPoolHelper.stop(bgVoiceId);
            }
        }
        // The wake-up loop replaces the node's background track until playBg restores it.
        bgVoiceId = bgSoundPoolHelper.playAssets("wakeup_bg.mp3", 5, -1, 0.8f);
    }

    public long getCurrentActionRemainTime() {
        // Zero outside the action phase; otherwise, for example, 30000 − 12300 = 17700 ms.
        if (nodeType != 2) return 0;
        long result = mCurrentVideo.followMillisecond - mCurrentActionPlayTime;
        return result;
    }

    //从无人到有人
    @Override
    public void nobodyResume() {
        if (mView == null) return;
        mView.internalResumeVideo();
        //播放背景音乐
        playBg(mCurrentVideo.bgAudio.name);

        // Continues the action from where nobodyPause cut it, without replaying the explain audio.
        resumeActionTimer();

        if (calFrameDelegate != null) {
            calFrameDelegate.setCheckType(CalFrameDelegate.TYPE_ACTION_CHECK);
            //需要新的结果返回
            calFrameDelegate.setGainResultListener(new MGainResultListener());
        }
    }

    /**
     * Restarts the action timer with only the time left in the action, at least 0.
     */
    private void resumeActionTimer() {
        // For example, 30000 ms with 12300 played leaves 17700 ms, which is 177 ticks.
        long remainMills = mCurrentVideo.followMillisecond - mCurrentActionPlayTime;
        if (remainMills < 0) {
            remainMills = 0;
        }
        if (mActionTimer != null && !mActionTimer.isUnsubscribed()) {
            mActionTimer.unsubscribe();
        }
        // Passing true skips the explain audio. The new ActionSubscriber also resets
        // lastRecognMills and perfectComboCount, and its tick counter starts again at 0.
        mActionTimer = Observable.interval(100, TimeUnit.MILLISECONDS).take((int) (remainMills / 100))
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ActionSubscriber(true));
    }

    public void destoryMedia() {
        // Releases the tips player and the shared sound pool; playEnd and exitPlay both call it
        // before building results.
        MediaPlayerHelper.desoroyMedia(tipsPlayer.getMediaPlayer());
        if (bgSoundPoolHelper != null) {
            bgSoundPoolHelper.release();
        }
    }

    public int getCompleteActionCount() {
        // Includes the partial entry that exitPlay adds for an action that was cut short.
        return actionList != null ? actionList.size() : 0;
    }

    public List<IncrrectActionListModel> getIncrrectActionList() {
        return actions;
    }

    public int getVideoPosition() {
        return mCurrentPostion;
    }

    public String getVideoPositionName() {
        return mVideoNodesList.get(mCurrentPostion).actionName;
    }

    @Override
    public void handlerResume() {
        isPause = false;
        // Transition and action phases are restarted; the rest phase has no branch because
        // handlerPause leaves the rest timer running.
        if (nodeType == 1) {
            tipsPlayer.resume();
            playIntro();
            mView.startTimer();
        } else if (nodeType == 2) {
            tipsPlayer.resume();
            // Rebuilds the action timer from the elapsed time rather than resubscribing the old
            // one.
            resumeActionTimer();
            mView.startTimer();
        }
        else if (nodeType == 3) {
            // For a transition the view replays the countdown clip; the transition timer itself
            // was never cancelled.
            mView.playCoutDown(transitionVideoPath);
        }
    }

    /**
     * Counts down one action segment; the constructor configures the checker, audio and view
     * before any tick arrives.
     */
    public class ActionSubscriber extends Subscriber<Long> {
        long actionTimeLength;
        long curVideoTime;
        int actionCount;
        float actionTime;
        float acionMillsTime;
        boolean isNobodyWakeUp;

        public ActionSubscriber() {
            this(false);
        }

        /**
         * nodeType becomes 2 as soon as the subscriber is built, so recognition results arriving
         * from then on are treated as action results.
         */
        public ActionSubscriber(boolean isWakeUp) {
            this.isNobodyWakeUp = isWakeUp;
            perfectComboCount = 0;
            lastRecognMills = 0;
            nodeType = 2;
            if (calFrameDelegate != null) {
                calFrameDelegate.setCheckType(CalFrameDelegate.TYPE_ACTION_CHECK);
                // Loads this node's standard conditions into the local checker.
                calFrameDelegate.setActionCheckConditions(mCurrentVideo.getAs());
            }
            actionTimeLength = mCurrentVideo.followMillisecond / 100;
            // Whole seconds of the action; the long division drops any remainder.
            curVideoTime = mCurrentVideo.followMillisecond / 1000;
            actionCount = mCurrentVideo.exerciseCount;
            // Seconds per rep rounded to 0.1, for example 30 s / 12 reps = 2.5. With an
            // exerciseCount of 0 the float division gives infinity, which makes actionTime very
            // large, so the rep display stays at 0.
            actionTime = Math.round(curVideoTime / (float) actionCount * 10) / 10f;
            // Length of one demo clip loop, used to map a detection time to a position inside the
            // loop.
            acionMillsTime = (float) mCurrentVideo.followMillisecond / mCurrentVideo.loopCount;
            // Only a fresh start plays the explain audio; a resume after wake-up does not.
            if (!isNobodyWakeUp) {
                playCurrentExplainAudio();
            }
            mView.startTimer();
            if (mView instanceof HealthByPoseVideoView) {
                ((HealthByPoseVideoView) mView).setActionTimeRemain((int) curVideoTime);
            }
        }

        @Override
        public void onCompleted() {
            if (mView instanceof HealthByPoseVideoView) {
                ((HealthByPoseVideoView) mView).setActionTimeRemain(0);
            }
            MLog.d(TAG, "_____ACTION END");
            if (tipsPlayer != null) {
                tipsPlayer.pause();
            }
            if (calFrameDelegate != null) {
                // Clearing the conditions stops the checker from judging frames during rest.
                calFrameDelegate.setActionCheckConditions(null);
            }
            notMoveStartTime = System.currentTimeMillis();
            mView.setCurrentCount(actionCount, actionCount);
            mView.stopTimer();
            if (mActionTimer != null && !mActionTimer.isUnsubscribed()) {
                mActionTimer.unsubscribe();
            }
            Map<String, Object> temp = new HashMap<>();
            // Marks the node so playEnd and exitPlay can tell whether every node was completed.
            mCurrentVideo.isPlayComplete = true;
            temp.put("followMillisecond", mCurrentVideo.followMillisecond);
            // Transition time is reported as a fixed 5000 ms per finished action.
            temp.put("exampleMillisecond", transTimeSeccond * 1000L);
            temp.put("consumedKcal", mCurrentVideo.consumableKcal);
            temp.put("exerciseKind", mCurrentVideo.exerciseKind);
            temp.put("actionId", mCurrentVideo.actionId);
            temp.put("nodeNum", mCurrentVideo.nodeNum);
            temp.put("finish", true);
            actionList.add(temp);
            // Cleared so the next node, or an exit during rest, starts from zero elapsed time.
            mCurrentActionPlayTime = 0;
            tipsPlayer.pause();
            // The last node goes straight to playEnd, so no rest follows it.
            if (mCurrentPostion >= (mVideoNodesList.size() - 1)) {
                playEnd();
            } else {
                playRest();
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Long aLong) {
            mProgressTime += 100;
            mCurrentActionPlayTime += 100;
            // Refreshed every tick so an exit reports the node that was last active.
            courseMap.put("exitNodeNum", mCurrentVideo.nodeNum);
            long temp = mCurrentActionPlayTime;
            float tempFloat = mCurrentActionPlayTime / 1000f;
            if (mView instanceof HealthByPoseVideoView) {
                ((HealthByPoseVideoView) mView).setActionTimeRemain((int) (curVideoTime - tempFloat));
            }

            // Reps done so far, capped at the target; for example 7.5 s with 2.5 s per rep gives
            // 3.
            int thisCount = (int) (tempFloat / actionTime);
            if (thisCount >= actionCount) {
                thisCount = actionCount;
            }
            mView.setCurrentCount(thisCount, actionCount);

            //低配置每秒截图识别，其余按检测时间点传入姿态标签
            if (GlobalUtils.isLowMatch()) {
                // More than 1 s of action time must pass between snapshots, and none are taken
                // while paused; low-match snapshots carry position 0 and no labels.
                if (temp - lastRecognMills > 1000 && !isPause) {
                    mView.getBitmapForCamera(mCurrentVideo.actionCode, 0, mProgressTime, null);
                    lastRecognMills = temp;
                }
            } else if ((temp - lastRecognMills) > 4000) {
                for (SportExecuteModel.PoseHumanBodyTime detectTime : mCurrentVideo.postureDetectMillisecondInfoList) {
                    if (detectTime.postureDetectMillisecond >= temp && (detectTime.postureDetectMillisecond < (temp + 100))) {
                        // Offset inside the current demo loop; for example 17500 % 3000 = 2500 ms.
                        int actionPostion = Math.round((detectTime.postureDetectMillisecond % acionMillsTime));
                        mView.getBitmapForCamera(mCurrentVideo.actionCode, actionPostion, mProgressTime, detectTime.labels);
                        lastRecognMills = temp;
                    }
                }
            }

            // Every tenth tick, which is once per second of this subscription; aLong restarts at 0
            // after resumeActionTimer while mCurrentActionPlayTime does not.
            if ((aLong % 10) == 0) {
                Long second = aLong / 10;
                if (second >= 10 && initFirstTenSeccondCal) {
                    initFirstTenSeccondCal = false;
                }
                final double oneKcal = mCurrentVideo.consumableKcal;
                final double oneMill = mCurrentVideo.followMillisecond / 1.0D;
                // Adds the per-second share of the node's calories; for example 6 kcal over 30000
                // ms adds 0.2 each second.
                mActinConsumeKcal += (oneKcal / oneMill) * 1000D;
                // The last-stretch audio is played when second reaches 7 less than curVideoTime,
                // for example at second 23 of a 30 s action.
                if (second == (curVideoTime - 7) && mCurrentVideo.lastTimeAudio != null) {
                    tipsPlayer.playMusicEntity(mCurrentVideo.lastTimeAudio);
                }
            }
        }
    }

    private void playEnd() {
        //保存数据、跳转至结束页面
        mProgressTime = mVideoTotalMilliens;
        // isSaveHeat is set before uploading, so a later exitPlay only releases media and shows
        // the end loading state.
        videoEndTime = System.currentTimeMillis();
        isSaveHeat = true;
        destoryMedia();
        if (mView != null) {
            mView.showEndLoading();
            mView.playEnd();
        }
        //保存消耗信息；
        int size = actionList.size();
        // Sums calories by exerciseKind 1 and 2 into zizhu and juideng; entries of any other kind
        // are left out.
        double zizhu = 0, juideng = 0;
        for (int i = 0; i < size; i++) {
            Map<String, Object> temp = actionList.get(i);
            if (((int) temp.get("exerciseKind")) == 1) {
                zizhu += (double) temp.get("consumedKcal");
            } else if (((int) temp.get("exerciseKind")) == 2) {
                juideng += (double) temp.get("consumedKcal");
            }
        }
        // Each part is rounded up on its own, so the parts can add up to more than endHeat. For
        // example, 3.2 and 4.1 give 4 and 5, while endHeat is ceil(7.3) = 8.
        int endzizhu = (int) Math.ceil(zizhu);
        int endjuideng = (int) Math.ceil(juideng);
        int endHeat = (int) Math.ceil(zizhu + juideng);
        // mProgressTime was just set to the planned total, so this is the full course length in
        // minutes.
        float minute = (mProgressTime / 1000f) / 60f;

        //删除进度
        JsonCache jsonCache = new JsonCache();
        // Deletes the stored progress under the same key that getCourseOnlyKey builds.
        jsonCache.delete(getCourseOnlyKey());
        jsonCache.close();
        // One node without isPlayComplete is enough to report the course as unfinished.
        for (SportExecuteModel.NodeAxisEntity entity : mVideoNodesList) {
            if (!entity.isPlayComplete) {
                isFinish = false;
                break;
            }
        }
        courseMap.put("finish", isFinish);
        courseMap.put("executeList", actionList);
        // Minutes rounded half-up to four decimals; for example 125000 ms gives 2.0833.
        String courseTime = String.valueOf(new BigDecimal(minute).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        CompleteResult temp = new CompleteResult();
        temp.totalHeat = mVideoTotalHeat;
        temp.categoryId = mStartModel.courseId;
        temp.courseId = mStartModel.moduleId;
        temp.nobodyCount = nobodyCount;
        temp.correctCount = correctCount;
        temp.incorrectCount = incorrectCount;
        temp.averageAccuracy = getActionCorrect();
        temp.noMoveCount = noMoveCount;
        temp.videoStartTime = videoStartTime;
        temp.videoEndTime = videoEndTime;
        temp.actionCount = size;
        temp.heat = endHeat;
        temp.listModels = transToActionList();
        temp.isFinish = isFinish;
        temp.timeLength = String.valueOf(mProgressTime);
        temp.timeTotalLength = String.valueOf(mVideoTotalMilliens);
        temp.score = StringUtils.formatNum(getScore(), 1);
        // Both callbacks hand the same result to the view, either with errInfo set or with the
        // server's "prompt" text.
        SportPlanApi.saveCourseConsumeKcal(mStartModel, endHeat, endzizhu, endjuideng, courseTime, getScore(), courseMap, new RequestResultListener() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (mView != null) {
                    temp.errInfo = msg;
                    mView.playComplete(temp);
                }
            }

            @Override
            public void onJsonResData(JSONObject data) {
                super.onJsonResData(data);
                if (mView != null) {
                    temp.propmtTxt = data.getString("prompt");
                    mView.playComplete(temp);
                }
            }
        });
    }

    @Override
    public void exitPlay() {
        if (mView != null) {
            mView.showEndLoading();
        }
        // Media is released before the isSaveHeat check, so it happens even when nothing is
        // uploaded.
        videoEndTime = System.currentTimeMillis();
        destoryMedia();
        if (isSaveHeat) {
            return;
        }
        isSaveHeat = true;
        // Checked before the current node is marked unfinished, so the current node only counts
        // here if its isPlayComplete was already false.
        for (SportExecuteModel.NodeAxisEntity entity : mVideoNodesList) {
            if (!entity.isPlayComplete) {
                isFinish = false;
                break;
            }
        }

        Map<String, Object> temp = new HashMap<>();
        mCurrentVideo.isPlayComplete = false;
        // Records only the time actually played in the current action, with transition time
        // counted only when some of it was played.
        temp.put("followMillisecond", mCurrentActionPlayTime);
        if (mCurrentActionPlayTime > 0) {
            temp.put("exampleMillisecond", transTimeSeccond * 1000);
        } else {
            temp.put("exampleMillisecond", 0L);
        }

        // Calories prorated by played time; for example 6 kcal over 30000 ms with 12000 ms played
        // gives 2.4.
        double remainKcal = mCurrentVideo.consumableKcal / mCurrentVideo.followMillisecond * mCurrentActionPlayTime;
        temp.put("consumedKcal", remainKcal);
        temp.put("exerciseKind", mCurrentVideo.exerciseKind);
        temp.put("actionId", mCurrentVideo.actionId);
        temp.put("nodeNum", mCurrentVideo.nodeNum);
        temp.put("finish", false);
        actionList.add(temp);

        courseMap.put("finish", isFinish);

        //保存消耗信息；
        int size = actionList.size();
        double zizhu = 0, juideng = 0;
        for (int i = 0; i < size; i++) {
            Map<String, Object> actionMap = actionList.get(i);
            if (((int) actionMap.get("exerciseKind")) == 1) {
                zizhu += (double) actionMap.get("consumedKcal");
            } else if (((int) actionMap.get("exerciseKind")) == 2) {
                juideng += (double) actionMap.get("consumedKcal");
            }
        }
        int endzizhu = (int) Math.ceil(zizhu);
        int endjuideng = (int) Math.ceil(juideng);

        int endHeat = (int) Math.ceil(zizhu + juideng);
        float minute = (mProgressTime / 1000f) / 60f;
        courseMap.put("executeList", actionList);
        String courseTime = String.valueOf(new BigDecimal(minute).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        final CompleteResult temp2 = new CompleteResult();
        temp2.categoryId = mStartModel.courseId;
        temp2.courseId = mStartModel.moduleId;
        temp2.totalHeat = mVideoTotalHeat;
        temp2.nobodyCount = nobodyCount;
        temp2.correctCount = correctCount;
        temp2.incorrectCount = incorrectCount;
        temp2.averageAccuracy = getActionCorrect();
        temp2.noMoveCount = noMoveCount;
        temp2.videoStartTime = videoStartTime;
        temp2.videoEndTime = videoEndTime;
        temp2.actionCount = size;
        temp2.heat = endHeat;
        temp2.listModels = transToActionList();
        temp2.isFinish = isFinish;
        temp2.timeLength = String.valueOf(mProgressTime);
        temp2.timeTotalLength = String.valueOf(mVideoTotalMilliens);
        temp2.score = StringUtils.formatNum(getScore(), 1);
        // Nothing is uploaded when the rounded total is 0; the view receives the result directly.
        if (endHeat != 0) {
            SportPlanApi.saveCourseConsumeKcal(mStartModel, endHeat, endzizhu, endjuideng, courseTime, getScore(), courseMap, new RequestResultListener() {
                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    ToastUtils.getInstance().toastMsgForFail("网络异常，获取结果失败，请检查网络");

                    if (mView != null) {
                        temp2.errInfo = msg;
                        mView.playComplete(temp2);
                    }
                }

                @Override
                public void onJsonResData(JSONObject data) {
                    super.onJsonResData(data);
                    if (mView != null) {
                        temp2.propmtTxt = data.getString("prompt");
                        mView.playComplete(temp2);
                    }
                }
            });
        } else {
            mView.playComplete(temp2);
        }
        // Stops all timers and the checker after the result has been handed off or the upload
        // started.
        onDestory();
    }

    public void onWakeUpSuccess() {
        // Resets the nobody window so a nobody prompt cannot follow right after success.
        wakeupNobodyTime = System.currentTimeMillis();
    }

    //唤醒失败逻辑
    public void onWakeUpActionError() {
        // Seeing a person in the wrong pose also resets the nobody window. The first error only
        // opens the 4-second window, and later errors play the tip at most once per 4 s.
        wakeupNobodyTime = System.currentTimeMillis();
        long curTime = System.currentTimeMillis();
        if (wakeupActionErrorTime == 0) {
            wakeupActionErrorTime = curTime;
        } else {
            long timeDiff = curTime - wakeupActionErrorTime;
            if (timeDiff > 4000) {
                wakeupActionErrorTime = curTime;
                checkMediaPlaying(() -> tipsPlayer.playAssetMedia("wakeup_tips.mp3"));
            }
        }
    }

    public void onWakeUpNobody() {
        // The first call only opens the window; a prompt plays when a later call arrives more than
        // 4 s after the window opened.
        long curTime = System.currentTimeMillis();
        if (wakeupNobodyTime == 0) {
            wakeupNobodyTime = curTime;
        } else {
            long timeDiff = curTime - wakeupNobodyTime;
            if (timeDiff > 4000) {
                wakeupNobodyTime = curTime;
                checkMediaPlaying(() -> tipsPlayer.playAssetMedia("wakeup_nobody_tips.mp3"));
            }
        }
    }

    //骨骼坐标运动纠正检测
    @Override
    public void getBody(final Bitmap bitmap, final String id, final long stepNum, final long positionTime, final PointF[][] points, final List<SportExecuteModel.HumanBodyLabelInfo> poseLabels, final boolean isMove) {
        // Names are built before the null check, so a null bitmap only returns early. The
        // timestamp in preFileName keeps each error image name distinct.
        final String actionName = id + "_" + stepNum;
        final String preFileName = id + "_" + positionTime + "_" + System.currentTimeMillis();
        if (bitmap == null) return;
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Frames are dropped once the screen is finishing or while paused.
                if (isActivityFinish || isPause) return;
                // Local path where the server's reference image is downloaded, used as the
                // "correct" picture URL.
                String name = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                // Only the first person's points are evaluated when points are given.
                AngleCalculateHelper.ActionResult actionResult = AngleCalculateHelper.calActionList(poseLabels, points == null ? null : points[0]);
                MLog.d("getBody__local", "actionResult = " + actionResult);
                MLog.d("getBody__local", "points = " + JSON.toJSONString(points));
                // No movement outside classify "4" records a zero-score entry with the "跟着教练动起来"
                // suggestion and saves the frame as the error image.
                if (!(isMove) && !"4".equals(mCurrentVideo.actionClassify)) {
                    actionResult.score = 0;
                    IncrrectActionListModel actionListModel = new IncrrectActionListModel();
                    actionListModel.actionName = mCurrentVideo.actionName;
                    actionListModel.crrectActionUrl = "file://" + name;
                    actionListModel.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                    actionListModel.actionSuggestion = "跟着教练动起来";
                    actionListModel.actionTime = StringUtils.formatTimeLength((int) positionTime, "%02d'%02d\"");
                    actionListModel.score = "0";

                    if (!TextUtils.isEmpty(actionListModel.actionSuggestion)) {
                        actions.add(actionListModel);
                    }
                    saveBitmap(preFileName, bitmap);
                } else if (actionResult.isError) {
                    IncrrectActionListModel actionListModel = new IncrrectActionListModel();
                    actionListModel.actionName = mCurrentVideo.actionName;
                    actionListModel.crrectActionUrl = "file://" + name;
                    actionListModel.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                    actionListModel.actionSuggestion = actionResult.tips;
                    actionListModel.actionTime = StringUtils.formatTimeLength((int) positionTime, "%02d'%02d\"");
                    actionListModel.score = String.valueOf(actionResult.score);

                    // An error with empty tips is not listed, but its frame is still saved.
                    if (!TextUtils.isEmpty(actionListModel.actionSuggestion)) {
                        actions.add(actionListModel);
                    }
                    saveBitmap(preFileName, bitmap);
                }

                mLastPostion = id;
                // The frame is sent whatever the local result was; the response is only used to
                // download the reference image to the path in name.
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap), actionName, id, JSON.toJSONString(points), isZhCourse(), new RequestResultListener() {
                    @Override
                    public void onError(String errMsg) {
                        if (mView == null) return;
                        super.onError(errMsg);
                        if (isActivityFinish) return;
                        // A failed request breaks the running combo.
                        comboCount = 0;
                    }

                    @Override
                    public void onJsonResData(JSONObject data) {
                        super.onJsonResData(data);
                        if (mView == null) return;
                        if (isActivityFinish) return;
                        RecognResult recognResult = data.getObject("recognitionResult", RecognResult.class);
                        MLog.d(TAG, "__getBodyRecogn:recognResult =" + data.toJSONString());
                        downImgFile(recognResult.imageurl, name);
                    }
                });
            }
        });
    }

    private void saveBitmap(String preFileName, Bitmap bitmap) {
        ThreadUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Writes the file that incrrectActionUrl points to: the cache directory plus
                // preFileName and "_error.jpg".
                BitmapUtils.saveBitmap(FileUtils.getStorageCacheDir(GlobalUtils.getContext()), preFileName + "_error.jpg", bitmap);
            }
        });
    }

    @Override
    public void getBody(final Bitmap bitmap, final String id, final long stepNum, final long positionTime, final String points) {
        final String actionName = id + "_" + stepNum;
        final String preFileName = id + "_" + positionTime + "_" + System.currentTimeMillis();
        if (bitmap == null) return;
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Dropped once the screen is finishing, whatever the device class.
                if (isActivityFinish) return;
                // While paused, non-low-match devices drop every frame, and low-match devices only
                // let the wake-up id "9998" through.
                if (!GlobalUtils.isLowMatch() && isPause) return;
                //暂停时只处理唤醒识别
                if (isPause && !"9998".equals(id)) return;
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap), actionName, id, points, isZhCourse(), new RequestResultListener() {
                    @Override
                    public void onError(String errMsg) {
                        if (mView == null) return;
                        super.onError(errMsg);
                        if (isActivityFinish) return;
                        comboCount = 0;
                    }

                    @Override
                    public void onJsonResData(JSONObject data) {
                        super.onJsonResData(data);
                        if (mView == null) return;
                        if (isActivityFinish) return;
                        RecognResult recognResult = data.getObject("recognitionResult", RecognResult.class);
                        // Wake-up frames never touch the action statistics; an empty actionResult
                        // counts as one good wake-up frame.
                        if ("9998".equals(id)) {
                            //根据返回结果确定解锁情况
                            if (recognResult.actionResult.isEmpty()) {
                                wakeupNobodyTimeCount++;
                                mView.setNobodyWakeupProgress(wakeupNobodyTimeCount);
                                //累计超过三次后恢复或开始播放课程
                                if (wakeupNobodyTimeCount > 3) {
                                    //如果是唤醒状态的判断则恢复播放
                                    if (isPause) {
                                        onWakeUpSuccess();
                                        nobodyResume();
                                    }
                                    //否则开始播放
                                    else {
                                        startPlay();
                                    }
                                }
                            } else {
                                //重置次数
                                wakeupNobodyTimeCount = 0;
                                // Any non-empty result restarts the count; an empty text means a
                                // person is present but not yet in the wake-up pose.
                                if (TextUtils.isEmpty(recognResult.actionResult.get(0).text)) {
                                    //有人的状态
                                    mView.showNobodyView(false);
                                    onWakeUpActionError();
                                } else {
                                    mView.showNobodyView(true);
                                    onWakeUpNobody();
                                }
                            }
                            return;
                        }
                        // Tip counts accumulate per recognition id across the whole session.
                        IncrrectActionListModel actionListModel = getIncorrectModel(id);
                        actionListModel.actionName = mCurrentVideo.actionName;
                        actionListModel.crrectActionUrl = recognResult.imageurl;
                        actionListModel.actionSuggestion = mCurrentVideo.actionEssential;
                        // A non-empty actionResult is the error path; only its first entry is
                        // used.
                        if (recognResult.actionResult != null && recognResult.actionResult.size() > 0) {
                            comboCount = 0;
                            actionListModel.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                            RecognResult.ActionResult action = recognResult.actionResult.get(0);
                            MLog.d(TAG, "error_text = " + action.text);
                            // A missing score is treated as "0.0" so the Float parse below does
                            // not fail.
                            if (TextUtils.isEmpty(action.score)) {
                                action.score = "0.0";
                            }
                            currentActionScore = action.score;
                            // The server score is always recorded; when needMove is false a random
                            // score is recorded after it as well.
                            actionScores.add(Float.valueOf(currentActionScore));
                            actionListModel.score = action.score;
                            actionListModel.actionTime = StringUtils.formatTimeLength((int) positionTime, "%02d'%02d\"");
                            incrrectComboCount++;

                            // needMove counts as no movement and shows the move prompt, subject to
                            // the 3-second throttle in setAnimAndAudio.
                            if (recognResult.needMove) {
                                noMoveCount++;
                                setAnimAndAudio(4, "动一动.mp3");
                            } else {
                                // Random score in the 40–65 band for an error.
                                final float score = 40 + new Random().nextFloat() * 25f;
                                currentActionScore = StringUtils.formatNum(score, 1);
                                actionScores.add(Float.valueOf(currentActionScore));
                                // Error tips are throttled: at least 6 s after the last error tip
                                // and 2 s after the last positive feedback.
                                if (shouldTipError()) {
                                    // The two framing prompts and classify "4" actions are not
                                    // counted as attempts or errors.
                                    if (!"4".equals(mCurrentVideo.actionClassify) && !"请跟着视频教练运动".equals(action.text) && !"请保持全身在取景框内".equals(action.text)) {
                                        actionCountList.add(actionName);
                                        actionErrorList.add(actionName);
                                    }
                                    actionListModel.incorrectTipsCount++;
                                    setTipsAndAudio(action.text, action.music);
                                }

                                // Frames with no body lower the counter; starting from 3 after a
                                // body was seen, six such frames in a row (down to −3) pause into
                                // wake-up mode.
                                if (recognResult.humanBodyInfo == null) {
                                    wakeupNobodyTimeCount--;
                                    if (wakeupNobodyTimeCount <= -3) {
                                        mView.showNobodyView(true);
                                        nobodyPause();
                                        wakeupNobodyTimeCount = 0;
                                    }
                                    // The early return leaves mLastPostion unchanged for bodyless
                                    // frames.
                                    return;
                                } else {
                                    wakeupNobodyTimeCount = 3;
                                }
                            }
                        } else {
                            MLog.d(TAG, "error_text = 完美");
                            incrrectComboCount = 0;
                            // Classify "4" actions never earn a correct result here; they score 0
                            // and only repeat the action essentials, under the error-tip throttle.
                            if ("4".equals(mCurrentVideo.actionClassify)) {
                                currentActionScore = "0.0";
                                actionScores.add(Float.valueOf(currentActionScore));
                                if (shouldTipError()) {
                                    actionListModel.incorrectTipsCount++;
                                    setTipsAndAudio(mCurrentVideo.actionEssential, "");
                                }
                            } else {
                                actionCountList.add(actionName);

                                // Random score in the 70–95 band for a correct result; 90 or more
                                // selects the "完美" feedback.
                                final float sueccessScore = 70 + new Random().nextFloat() * 25f;
                                currentActionScore = StringUtils.formatNum(sueccessScore, 1);
                                actionScores.add(Float.valueOf(currentActionScore));
                                comboCount++;
                                actionListModel.correctTipsCount++;
                                correctCount++;
                                //进行连击和动作反馈的计算
                                setPerfectAnim(perfectComboCount);
                                if (sueccessScore >= 90) {
                                    setAnimAndAudio(3, "完美.mp3");
                                } else {
                                    setAnimAndAudio(1, "太棒了，请继续保持.mp3");
                                }
                            }
                        }
                        mLastPostion = id;
                    }
                });
            }
        });
    }

    @Override
    public String getCurrentActionScore() {
        // Latest score string, written by whichever recognition path ran last.
        return currentActionScore;
    }

    public void setTipsSound(float tipsSound) {
        // Requires initPlayer to have created tipsPlayer.
        tipsPlayer.setPlayerVolume(tipsSound);
    }

    public void setBgSound(float bgSound) {
    }

    public void setDDSound(float ddSound) {
    }

    /**
     * Weighted score: 40% time over videoMillisecond plus 60% accuracy. For example 60000 of
     * 120000 gives 0.2, and accuracy 0.75 gives 0.45, so 0.65 earns 4 stars; with no attempts the
     * result is 2. videoMillisecond must parse as a long.
     */
    public int getStars(float time) {
        if (actionCountList.size() == 0) {
            return 2;
        }
        float accuracy = 1 - ((float) actionErrorList.size() / actionCountList.size());
        double score = time / Long.parseLong(mStartModel.videoMillisecond) * 0.4f + accuracy * 0.6;
        MLog.d("__________score:" + score);
        MLog.d("__________millsTime:" + time + "___second:" + Long.parseLong(mStartModel.videoMillisecond));
        if (score <= 0.3f) {
            return 2;
        } else if (score > 0.3f && score <= 0.5f) {
            return 3;
        } else if (score > 0.5f && score <= 0.7f) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Same star bands: up to 0.3 gives 2, up to 0.5 gives 3, up to 0.7 gives 4, and anything above
     * gives 5. The float thresholds are widened to double, so an exact 0.3 still falls in the
     * lowest band.
     */
    public int getStars(double score) {
        if (score <= 0.3f) {
            return 2;
        } else if (score > 0.3f && score <= 0.5f) {
            return 3;
        } else if (score > 0.5f && score <= 0.7f) {
            return 4;
        } else {
            return 5;
        }
    }

    private void setPerfectAnim(final int combo) {
        // Shares the 3-second positive-feedback throttle with setAnimAndAudio, which is checked
        // before the phase test.
        if (System.currentTimeMillis() - lastRightTipsTime < 3000) {
            return;
        }
        if (nodeType != 2) return;
        // The view receives the value from before this increment.
        perfectComboCount++;
        lastRightTipsTime = System.currentTimeMillis();
        // Posted to the main thread because recognition results arrive on worker threads.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mView instanceof HealthByPoseVideoView) {
                    ((HealthByPoseVideoView) mView).setPerfectComboAnim(combo);
                } else if (mView instanceof HealthByPoseVideoLowView) {
                    ((HealthByPoseVideoLowView) mView).setPerfectComboAnim(combo);
                }
            }
        });
        tipsVoiceId = bgSoundPoolHelper.playAssets("profect_tips.mp3", 1, 0, ddSound);
    }

    public void setAnimAndAudio(final int code, final String voiceName) {
        // The throttle time is updated even when the phase is not an action, which also blocks
        // feedback for the next 3 s.
        if (System.currentTimeMillis() - lastRightTipsTime < 3000) {
            return;
        }
        lastRightTipsTime = System.currentTimeMillis();
        if (nodeType == 2 && mView != null) {
            // Only codes 1 and 3 count as correct; code 4 is the move prompt.
            if (code == 1 || code == 3) {
                correctCount++;
            }
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mView.setAnimation(code, voiceName);
                }
            });
            // Stops the previous tip sound so feedback clips never overlap.
            if (tipsVoiceId != 0) {
                bgSoundPoolHelper.stop(tipsVoiceId);
            }
            if (!TextUtils.isEmpty(voiceName)) {
                tipsVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + voiceName, 1, 0, 1.0f);
            }
        }
    }

    @Override
    public void setTipsAndAudio(final String tips, final String name) {
        // Nothing happens outside the action phase. This method does not throttle; shouldTipError
        // and the 5-second windows in MGainResultListener limit some callers.
        if (nodeType == 2 && mView != null) {
            // The tip text decides the counter: the two framing prompts count as nobody, "跟着教练动起来"
            // as no movement, "跳一跳" as nothing, and any other text as incorrect.
            if ("请跟着视频教练运动".equals(tips) || "请保持全身在取景框内".equals(tips)) {
                nobodyCount++;
            } else if ("跟着教练动起来".equals(tips)) {
                noMoveCount++;
            } else if (!"跳一跳".equals(tips)) {
                incorrectCount++;
            }
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The combo is reset on the main thread together with showing the tip.
                    perfectComboCount = 0;
                    mView.showErrorTips(tips, name);
                }
            });
            if (tipsVoiceId != 0) {
                bgSoundPoolHelper.stop(tipsVoiceId);
            }
            tipsVoiceId = bgSoundPoolHelper.playAssets("error_tips.mp3", 1, 0, ddSound);
        }
    }

    public double getScore(float time) {
        if (actionCountList.size() == 0) {
            return 0;
        }
        // Same weighting as getStars(float) but returns the raw value, or 0 when there are no
        // attempts.
        float accuracy = 1 - ((float) actionErrorList.size() / actionCountList.size());
        double score = time / Long.parseLong(mStartModel.videoMillisecond) * 0.4f + accuracy * 0.6;
        return score;
    }

    public double getScore() {
        // Percentage with one decimal: 40% progress share plus 60% accuracy. For example 90000 of
        // 125000 gives 0.288, and accuracy 80 gives 0.48, so the score is 76.8.
        return Double.parseDouble(StringUtils.formatNum(((getProgressTime() / (float) getTotalMilliens()) * 0.4f + (getActionCorrect() / 100f) * 0.6f) * 100, 1));
    }

    public String getCourseOnlyKey() {
        // Same key that playEnd deletes to clear saved progress.
        return mStartModel.moduleId + "_" + mStartModel.courseId + "_" + mStartModel.courseSeq;
    }

    @Override
    public long getProgressTime() {
        return mProgressTime;
    }

    @Override
    public double getActinConsumeKcal() {
        // Rounded up from the per-second accumulation in ActionSubscriber.
        return Math.ceil(mActinConsumeKcal);
    }

    @Override
    public boolean isPlaying() {
        return !isPause;
    }

    @Override
    public float getActionCorrect() {
        // With no attempts the accuracy is 0.
        if (actionCountList.isEmpty()) return 0f;
        float accuracy = 1 - ((float) actionErrorList.size() / actionCountList.size());
        // Accuracy as a percentage with one decimal, rounded half-up.
        float result = new BigDecimal(accuracy * 100).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        //大于10的时候返回实际分数
        return Math.round(result) > 10 ? result : 10f;
    }

    private void downImgFile(String url, String filePath) {
        // A response without an image URL downloads nothing.
        if (url == null) return;
        // Downloads to the exact file path (the path is not a directory) with two automatic
        // retries; the listener only logs success or failure.
        FileDownloader.getImpl().create(url)
                .setPath(filePath, false)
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
                }).start();
    }


    private void playRest() {
        MLog.d(TAG, "____play rest:");
        // Each rest restores the counter to 3, so bodyless frames in the next action need the full
        // run of six to pause.
        wakeupNobodyTimeCount = 3;
        nodeType = 4;
        if (mRestTimer != null && !mRestTimer.isUnsubscribed()) {
            mRestTimer.unsubscribe();
        }
        // (10 + 1) × 10 = 110 ticks, so the rest lasts 11 s and the circle can reach its maximum
        // of 10 at tick 100.
        mRestTimer = Observable.interval(100, TimeUnit.MILLISECONDS).take((defaultRestTimeSeccond + 1) * 10).observeOn(AndroidSchedulers.mainThread()).subscribe(new RestSubscriber());
    }

    public class RestSubscriber extends Subscriber<Long> {
        int lastClock = 0;

        /**
         * Starts the end sound and shows the rest dialog before the first tick.
         */
        public RestSubscriber() {
            tipsPlayer.playAssetMedia("2_end_sound.mp3");
            mView.showRestDialog();
            mView.setRestCircleMaxProgress(defaultRestTimeSeccond);
        }

        @Override
        public void onCompleted() {
            mView.hideRestDialog();
            if (didaVoiceId != 0) {
                bgSoundPoolHelper.stop(didaVoiceId);
            }
            // Moves to the next node's transition, or to playEnd after the last node.
            playNextVideo();
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Long aLong) {
            // One circle step per second: ticks 0, 10, …, 100 give 0 to 10.
            if ((aLong % 10) == 0) {
                long temp = aLong / 10;
                mView.setRestCircleProgress((int) temp);
            }
            // Across 110 ticks this adds 11000 ms, while init budgets 10000 ms per rest;
            // rebaseProgressTime resets the value at the next transition.
            mProgressTime += 100;
            // About 3.1 s into the rest the view's video is paused.
            if (aLong == 30) {
                mView.internalPauseVideo();
            }
            // The threshold is 100 − 55 = 45, so counting starts at tick 45.
            if (aLong >= (defaultRestTimeSeccond * 10 - (50 + 5))) {
                if (mCurrentVideo.clockerAudio != null) {
                    lastClock++;
                    // Counting from tick 45, the clock sound plays at ticks 54, 64, 74, 84, 94 and
                    // 104, which is six times.
                    if (lastClock == 10) {
                        lastClock = 0;
                        //播放clock
                        if (didaVoiceId != 0) {
                            bgSoundPoolHelper.stop(didaVoiceId);
                        }
                        didaVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.clockerAudio.name, 1, 0, ddSound);
                    }
                }
            }
        }
    }

    public class MGainResultListener implements CalFrameDelegate.OnGainResultListener {
        @Override
        public void onResult(StandardConditonsModel actionResult, byte result) {
            MLog.d(TAG, "MGainResultListener:onResult--result =" + (int) result);
            // Codes −4 and −3 only prompt: either after 5 s without movement, or after 5 s outside
            // the check area. Neither adds an attempt.
            if (result == -4 || result == -3) {
                // Not moving, outside classify "4" actions, leads to the "跟着教练动起来" prompt; moving
                // or classify "4" leads to the area branch with the action essentials.
                if (!"4".equals(mCurrentVideo.actionClassify) && !mView.isMove()) {
                    //没有动过，清空错误信息，显示提示信息
                    if (notMoveStartTime > 0 && (System.currentTimeMillis() - notMoveStartTime) > 5 * 1000) {
                        currentActionScore = String.valueOf(0.0f);
                        actionScores.add(0.0f);
                        setTipsAndAudio("跟着教练动起来", "");
                        // Resetting both windows spaces repeated prompts at least 5 s apart.
                        resetErrorTipsStartTimes();
                    }
                } else if (notInCheckAreaStartTime > 0 && (System.currentTimeMillis() - notInCheckAreaStartTime) > 5 * 1000) {
                    currentActionScore = String.valueOf(0.0f);
                    actionScores.add(0.0f);
                    setTipsAndAudio(mCurrentVideo.actionEssential, "");
                    resetErrorTipsStartTimes();
                }
            } else if (result == -2) {
                if (!"4".equals(mCurrentVideo.actionClassify) && !mView.isMove()) {
                    //没有动过，增加计数，清空错误信息，显示提示信息
                    if (notMoveStartTime > 0 && (System.currentTimeMillis() - notMoveStartTime) > 5 * 1000) {
                        currentActionScore = String.valueOf(0.0f);
                        actionScores.add(0.0f);
                        setTipsAndAudio("跟着教练动起来", "");
                        resetErrorTipsStartTimes();
                        actionCountList.add("");
                        actionErrorList.add("");
                    }
                } else if (notInCheckAreaStartTime > 0 && (System.currentTimeMillis() - notInCheckAreaStartTime) > 5 * 1000) {
                    currentActionScore = String.valueOf(0.0f);
                    actionScores.add(0.0f);
                    setTipsAndAudio(mCurrentVideo.actionEssential, "");
                    resetErrorTipsStartTimes();
                    if (!"4".equals(mCurrentVideo.actionClassify)) {
                        actionCountList.add("");
                        actionErrorList.add("");
                    }
                }
            } else if (result == -1) {
                actionCountList.add("");
                actionErrorList.add("");
                resetErrorTipsStartTimes();
                final float score = 40 + new Random().nextFloat() * 25f;
                currentActionScore = String.valueOf(score);
                actionScores.add(score);
                if (mCurrentVideo.containJump && !mView.isJump()) {
                    setTipsAndAudio("跳一跳", "");
                } else if (actionResult != null) {
                    setTipsAndAudio(actionResult.innerErrorLimitA2XPrompt, "");
                }
            } else if (result == 0) {
                actionCountList.add("");
                resetErrorTipsStartTimes();
                final float score = 70 + new Random().nextFloat() * 25f;
                currentActionScore = String.valueOf(score);
                actionScores.add(score);
                if (mCurrentVideo.containJump && !mView.isJump()) {
                    setTipsAndAudio("跳一跳", "");
                    actionErrorList.add("");
                } else {
                    setPerfectAnim(perfectComboCount);
                    // Scores of 90 or more get only the combo animation and no extra praise clip.
                    if (!(score >= 90)) {
                        setAnimAndAudio(1, "太棒了，请继续保持.mp3");
                    }
                }
            } else if (result == 1) {
                actionCountList.add("");
                actionErrorList.add("");
                resetErrorTipsStartTimes();
                final float score = 40 + new Random().nextFloat() * 25f;
                currentActionScore = String.valueOf(score);
                actionScores.add(score);
                if (mCurrentVideo.containJump && !mView.isJump()) {
                    setTipsAndAudio("跳一跳", "");
                } else if (actionResult != null) {
                    setTipsAndAudio(actionResult.innerErrorLimitB2YPrompt, "");
                }
            }
        }

        @Override
        public void onWakeUpProcess(float result) {

        }
    }

    @Override
    public void resetErrorTipsStartTimes() {
        // Both windows restart together, so the next movement or area prompt waits another 5 s.
        notInCheckAreaStartTime = System.currentTimeMillis();
        notMoveStartTime = System.currentTimeMillis();
    }

    public class MWakeUpListener implements CalFrameDelegate.OnWakeUpListener {
        @Override
        public void onWakeUpNobody() {
            MLog.d("MWakeUpListener", "onWakeUpNobody");
            // Same 4-second window as the outer onWakeUpNobody: the first event only opens it.
            long curTime = System.currentTimeMillis();
            if (wakeupNobodyTime == 0) {
                wakeupNobodyTime = curTime;
            } else {
                long timeDiff = curTime - wakeupNobodyTime;
                if (timeDiff > 4000) {
                    wakeupNobodyTime = curTime;
                    checkMediaPlaying(
                            () -> tipsPlayer.playAssetMedia("wakeup_nobody_tips.mp3"));
                }
            }
            if (mView instanceof HealthByPoseVideoView) {
                ((HealthByPoseVideoView) mView).setWakeupState(0, 0);
            }
        }

        @Override
        public void onWakeUpActionError() {
            MLog.d("MWakeUpListener", "onWakeUpActionError");
            // A person was seen, so the nobody window restarts. With no earlier error the stored
            // time is 0, so the first tip plays at once.
            wakeupNobodyTime = System.currentTimeMillis();
            long curTime = System.currentTimeMillis();
            long timeDiff = curTime - wakeupActionErrorTime;
            if (timeDiff > 4000) {
                wakeupActionErrorTime = curTime;
                checkMediaPlaying(
                        () -> tipsPlayer.playAssetMedia("wakeup_tips.mp3"));
            }
            if (mView instanceof HealthByPoseVideoView) {
                ((HealthByPoseVideoView) mView).setWakeupState(1, 0);
            }
        }

        @Override
        public void onWakeUpProgress(float progress) {
            MLog.d("MWakeUpListener", "onWakeUpProgress:" + progress);
            wakeupNobodyTime = System.currentTimeMillis();
            if (mView instanceof HealthByPoseVideoView) {
                ((HealthByPoseVideoView) mView).setWakeupState(2, (int) (progress * 100));
            }
        }

        @Override
        public void onWakeUpSuccess() {
            MLog.d("MWakeUpListener", "onWakeUpSuccess");
            wakeupNobodyTime = System.currentTimeMillis();
            if (mView instanceof HealthByPoseVideoView) {
                HealthByPoseVideoView view = ((HealthByPoseVideoView) mView);
                view.setWakeupState(3, 0);
                // State 4 and the start or resume wait until any tip that is playing has finished;
                // this only happens for HealthByPoseVideoView.
                checkMediaPlaying(() -> {
                    view.setWakeupState(4, 0);
                    if (isCourseInWakeUp) {
                        startPlay();
                    } else {
                        nobodyResume();
                    }
                });
            }
        }
    }

    //等提示音播放完成后再执行
    private void checkMediaPlaying(Runnable action) {
        // When a tip is playing, the subscriber is passed to a PlayCompletionListener registered
        // on tipsPlayer, and emission depends on that listener; otherwise it emits at once.
        Observable.create(subscriber -> {
            if (tipsPlayer.isPlaying()) {
                tipsPlayer.setCompleteListener(new PlayCompletionListener(this, subscriber));
            } else {
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    private IncrrectActionListModel getIncorrectModel(String id) {
        // Lazily creates one entry per id and keeps it for the whole session.
        if (incorrectModels.containsKey(id)) {
            return incorrectModels.get(id);
        }
        IncrrectActionListModel model = new IncrrectActionListModel();
        incorrectModels.put(id, model);
        return model;
    }

    private List<IncrrectActionListModel> transToActionList() {
        // With no server entries, the list built by the local getBody path is returned unchanged.
        if (incorrectModels.isEmpty()) {
            return actions;
        }
        // Otherwise the local entries are discarded and replaced by the per-id server entries.
        actions.clear();

        for (Map.Entry<String, IncrrectActionListModel> entry : incorrectModels.entrySet()) {
            actions.add(entry.getValue());
        }

        //都没有正确次数时按错误次数降序，都有正确次数时按错误/正确比值降序，否则按正确次数升序
        Collections.sort(actions, new Comparator<IncrrectActionListModel>() {
            @Override
            public int compare(IncrrectActionListModel o1, IncrrectActionListModel o2) {
                if (o2.correctTipsCount == 0 && o1.correctTipsCount == 0) {
                    return o2.incorrectTipsCount - o1.incorrectTipsCount;
                } else if (o2.correctTipsCount > 0 && o1.correctTipsCount > 0) {
                    // Integer division: 5 errors over 2 correct gives 2, and 3 over 2 gives 1, so
                    // close ratios compare as equal.
                    return (o2.incorrectTipsCount / o2.correctTipsCount) - (o1.incorrectTipsCount / o1.correctTipsCount);
                } else {
                    // Mixed case: the entry with fewer correct tips, that is the one with none,
                    // comes first.
                    return o1.correctTipsCount - o2.correctTipsCount;
                }
            }
        });
        for (int i = 0; i < actions.size(); i++) {
            MLog.d(TAG, "transToActionList:" + JSON.toJSONString(actions.get(i)));
        }
        return actions;
    }

    private long time() {
        return System.currentTimeMillis();
    }

    private boolean shouldTipError() {
        // An error tip is allowed only when more than 6 s have passed since the last one and more
        // than 2 s since the last positive feedback. For example, 5000 ms after an error tip the
        // answer is false.
        if (!(time() - lastErrorTipsTime > 6000 && (time() - lastRightTipsTime > 2000))) {
            return false;
        }
        // Only an allowed tip restarts the 6-second window.
        lastErrorTipsTime = time();
        return true;
    }
}
