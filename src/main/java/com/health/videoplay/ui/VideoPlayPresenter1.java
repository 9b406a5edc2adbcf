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
 * Presenter for one course session. It steps through mVideoNodesList, and each node passes through
 * nodeType 1 (intro), then 2 (action), then 3 (transition), with 4 for the rest after an action.
 * It drives timers, audio and recognition feedback, and at the end reports heat and time.
 */
public class VideoPlayPresenter1 {
    private static final String TAG = "VideoPlayPresenter";
    /**
     * Holds the context weakly; initPlayer reads it right after init stores it, so init must run
     * before any playback method.
     */
    private WeakReference<Context> mWeakReference;
    private IVideoPlayView mView;
    /**
     * Starts true and is only ever set false, by playEnd or exitPlay when some node lacks
     * isPlayComplete; init does not reset it, so a reused presenter keeps a false value.
     */
    private boolean isFinish = true;
    private long currentActionStartRegTime;
    /**
     * Set by playEnd and by exitPlay; exitPlay returns before recording and uploading when it is
     * already set, so an exit after the end or a second exit sends nothing more.
     */
    private boolean isSaveHeat = false;
    /**
     * Stream ids returned by SoundPoolHelper.play for the background track and the per-second
     * clock sound; 0 means nothing was started, which the pause and stop calls check.
     */
    private int bgVoiceId;
    private int didaVoiceId;
    private SoundPoolHelper bgSoundPoolHelper;
    /**
     * Plays queued voice prompts such as the node announcement and the explanation and
     * encouragement queue; paused in handlerPause and at action end, resumed in handlerResume.
     */
    private MediaPlayerHelper tipsPlayer;
    /**
     * 播放的总时长
     */
    private long mVideoTotalMilliens;
    /**
     * 课时总热量
     */
    private double mVideoTotalHeat;

    /**
     * Shared handle for whichever timer drives the current node, either the 100 ms action ticker
     * or the 1 s rest countdown; stage changes unsubscribe it before replacing it.
     */
    private Subscription mDidaSub;
    /**
     * 100 ms ticker for the intro stage; its tick count, shifted by mIntroPauseTime, is compared
     * with the intro length in ticks.
     */
    private Subscription mIntroTimer;
    /**
     * Set by onDestory; each ticker and each recognition callback checks it and stops or drops its
     * work.
     */
    private boolean isActivityFinish;
    /**
     * 进度条，实时
     */
    public int mProgressTime = 0;
    /**
     * 当前播放位置
     */
    private int mCurrentPostion;
    /**
     * 视频节点列表
     */
    private List<SportExecuteModel.NodeAxisEntity> mVideoNodesList;
    /**
     * 开始数据模型
     */
    public SportExecuteModel mStartModel;
    /**
     * 当前播放时间
     */
    private long mCurrentPlayTime;
    /**
     * 视频连击数
     */
    private int comboCount;
    /**
     * 错误连击数
     */
    private int incrrectComboCount;
    /**
     * 模块类型
     */
    private String mModuleType;

    /**
     * Extra fields sent with the upload: total action count and course length in seconds from
     * init, the node being played (exitNodeNum, refreshed on every action tick), and the finish
     * flag and executeList added at the end or exit.
     */
    private Map<String, Object> courseMap;
    private boolean initFirstTenSeccondCal = true;
    /**
     * 当前播放节点类型  1:引导视频,2:动作视频,3:转场视频
     */
    public int nodeType;
    public SportExecuteModel.NodeAxisEntity mNextVideo;
    /**
     * 转场视频路径
     */
    private String transitionVideoPath;

    private JsonCache mJsonCacheDb;
    private String mLastPostion;
    /**
     * Score text of the latest check, read by getCurrentActionScore; some paths store it formatted
     * to one decimal and others as a raw float string.
     */
    private String currentActionScore = "0.0";
    /**
     * Action progress in ms at the last capture request; reset to 0 each time an action stage
     * starts, so the first capture needs progress above 4000 ms.
     */
    private long lastRecognMills;
    /**
     * True only while an action ticker is running; setAnimAndAudio and setTipsAndAudio ignore
     * calls otherwise, so results arriving during rest or intro give no feedback.
     */
    private boolean isInAction;
    /**
     * Stream id of the last short feedback sound, stopped before the next one starts so prompts do
     * not overlap.
     */
    private int tipsVoiceId;
    private long followVideoStartTime;
    private long explationVideoStartTime;
    private long followVideoEndTime;
    /**
     * Start times for the 5 s waits in MGainResultListener cases -2 and -3: no prompt is given
     * until that long has passed since action start or the last scored check.
     */
    private long notInCheckAreaStartTime;
    private long notMoveStartTime;
    private long explationVideoEndTime;
    /**
     * 实际消耗的热量
     */
    private double mActinConsumeKcal;
    /**
     * Frame checker for non-"3" modules; the constructor creates it, startPlay attaches
     * MGainResultListener, and each action ticker sets its check conditions at start and clears
     * them at the end.
     */
    private CalFrameDelegate calFrameDelegate;
    /**
     * Entries for the incorrect-action list in the result, each pairing a saved capture
     * (preFileName_error.jpg) with the downloaded reference image at correctPath.
     */
    private List<IncrrectActionListModel> actions;
    /**
     * Only the sizes of this list and the next are used, as the precision ratio 1 - errors /
     * checks in getStars, getScore(float), getPrecision and getActionCorrect.
     */
    private List<String> actionCountList;//标记识别类型的动作消失，以便计算正确率
    private List<String> actionErrorList;//记录识别结果错错误的动作只
    /**
     * Per-check scores on a 0 to 100 scale; getScore() averages them for the uploaded and
     * displayed score.
     */
    private List<Float> actionScores;

    /**
     * Wall-clock start and end of the session, used only for the log line in playEnd.
     */
    private long videoEndTime;
    private long videoStartTime;
    /**
     * Time of the last praise or move animation; setAnimAndAudio drops calls within 3000 ms of it.
     */
    private long lastTipsTime;
    private long restPauseTime;
    /**
     * Intro tick count saved when the intro ticker stops on pause, added back to the tick count
     * after resume.
     */
    private long mIntroPauseTime;
    /**
     * Node at mCurrentPostion; init and play() refresh it, and the tickers, recognition paths and
     * exitPlay read it.
     */
    public SportExecuteModel.NodeAxisEntity mCurrentVideo;

    /**
     * mModuleType is still null here, so isZhCourse() returns false and every instance gets a
     * CalFrameDelegate, whatever module init receives later.
     */
    public VideoPlayPresenter1(IVideoPlayView mView) {
        this.mView = mView;
        if (!isZhCourse()) {
            calFrameDelegate = new CalFrameDelegate();
        }
    }

    /**
     * Resets all per-session state and derives the totals; must run before startPlay because
     * play(), initPlayer and every stage method use the lists, node and context it sets.
     */
    public void init(Context context, SportExecuteModel startModel, int startPosition) {
        isSaveHeat = false;
        this.mWeakReference = new WeakReference<>(context);
        this.mStartModel = startModel;
        mModuleType = mStartModel.moduleType;
        mVideoNodesList = mStartModel.nodeAxis;
        // Fresh lists each session, so counts and reports from an earlier init do not carry over.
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
        mCurrentPlayTime = 0;
        mCurrentPostion = startPosition;
        courseMap.put("totalActionCount", mStartModel.actionCount);
        // videoMillisecond is a string of milliseconds; e.g. "150000" gives courseTimeLen "150". A
        // non-numeric value or one outside int range makes Integer.parseInt throw.
        courseMap.put("courseTimeLen", String.valueOf(Integer.parseInt(mStartModel.videoMillisecond) / 1000));
        // A start at or past the last index restarts from node 0: with 5 nodes, startPosition 4 or
        // 7 both become 0, so the last node is never a resume point.
        if (mCurrentPostion >= mVideoNodesList.size() - 1) {
            mCurrentPostion = 0;
        }
        // Must follow the weak reference assignment above, since MediaPlayerHelper is built from
        // mWeakReference.get().
        initPlayer();
        mVideoTotalMilliens = 0;
        mVideoTotalHeat = 0;
        comboCount = 0;
        incrrectComboCount = 0;
        // Estimated course length: module "3" adds example + follow + 230 ms per node, others add
        // follow + 19000 ms per node. E.g. two non-"3" nodes of 30000 ms follow give 98000 ms;
        // heat is the plain sum of consumableKcal.
        for (SportExecuteModel.NodeAxisEntity nodeAxisEntity : mVideoNodesList) {
            if (isZhCourse()) {
                mVideoTotalMilliens += nodeAxisEntity.exampleMillisecond;//示意视频
                mVideoTotalMilliens += nodeAxisEntity.followMillisecond;//跟练视频
                mVideoTotalMilliens += 230;//转场视频
                mVideoTotalHeat += nodeAxisEntity.consumableKcal;
            } else {
                mVideoTotalMilliens += nodeAxisEntity.followMillisecond;
                mVideoTotalMilliens += 19000;//转场视频
                mVideoTotalHeat += nodeAxisEntity.consumableKcal;
            }
        }
        // Every session starts at the intro stage of the chosen node.
        nodeType = 1;
        // The action stages compare this with the view's current path to decide whether the action
        // video must be reloaded.
        transitionVideoPath = FileUtils.getVideoFileCache() + "/1zhuan.mp4";
        // An empty node list makes this get throw IndexOutOfBoundsException.
        mCurrentVideo = mVideoNodesList.get(mCurrentPostion);


    }

    /**
     * For non-"3" modules the listener is attached right after play(); the action ticker that sets
     * check conditions starts only when the view's 3-2-1 countdown runs its callback.
     */
    public void startPlay() {
        play();
        videoStartTime = System.currentTimeMillis();
        if (!isZhCourse()) {
            calFrameDelegate.setCheckType(CalFrameDelegate.TYPE_ACTION_CHECK);
            calFrameDelegate.setGainResultListener(new MGainResultListener());
        }
    }

    /**
     * SoundPoolHelper comes from a shared Companion instance, while each init builds a new
     * MediaPlayerHelper; destoryMedia releases the pool and the tip player's media player.
     */
    void initPlayer() {
        bgSoundPoolHelper = SoundPoolHelper.Companion.getInstance();
        tipsPlayer = new MediaPlayerHelper(mWeakReference.get(), 1);
    }

    public CalFrameDelegate getCalFrameDelegate() {
        return calFrameDelegate;
    }

    /**
     * 获取本课时总时长
     */
    public long getTotalMilliens() {
        return mVideoTotalMilliens;
    }

    public double getTotalHeat() {
        // Rounds up, e.g. a node sum of 12.3 kcal reports 13.0.
        return Math.ceil(mVideoTotalHeat);
    }
    /**
     * Stops both tickers, then starts the stage for nodeType. nodeType 4 (rest) has no branch
     * here, so a play() during rest only restarts the view timer; handlerResume calls playRest for
     * that case.
     */
    public void play() {
        if (mView == null) return;
        if (null != mDidaSub && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        if (null != mIntroTimer && !mIntroTimer.isUnsubscribed()) {
            mIntroTimer.unsubscribe();
        }
        //判断是否已播放完最后一节
        if (mCurrentPostion >= mVideoNodesList.size()) {
            // Reached when mCurrentPostion equals the node count, e.g. when a caller steps past
            // the last node.
            playEnd();
            return;
        }
        isPause = false;
        // Refreshed here so every stage method reads the node at the current position.
        mCurrentVideo = mVideoNodesList.get(mCurrentPostion);
        if (nodeType == 1) {
            playIntro();
        } else if (nodeType == 2) {
            playActionVideo();
        } else if (nodeType == 3) {
            mView.playCoutDown(transitionVideoPath);
        }
        // Runs for every branch, including the transition countdown.
        mView.startTimer();
    }

    /**
     * Restarts the given node from its intro with no saved offset. position must be 0 or more; a
     * value at or past the end goes straight to playEnd.
     */
    public void playVideoByPosition(int position) {
        this.mCurrentPostion = position;
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        nodeType = 1;
        mCurrentPlayTime = 0;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        play();
    }

    /**
     * Advances to the next node's intro; called when a rest countdown completes and, in module
     * "3", right after an action. Stepping past the last node runs playEnd instead.
     */
    public void playNextVideo() {
        this.mCurrentPostion = this.mCurrentPostion + 1;
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        nodeType = 1;
        mCurrentPlayTime = 0;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        MLog.d(TAG, "____play next:" + mCurrentPostion);
        play();
    }

    /**
     * Steps back one node with no lower bound check, so callers must ensure the current position
     * is above 0, or play() will call get(-1).
     */
    public void playPreVideo() {
        this.mCurrentPostion = this.mCurrentPostion - 1;
        nodeType = 1;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        mCurrentPlayTime = 0;
        play();
    }

    /**
     * Volatile because the getBody runnables on the ThreadUtils pool read it alongside the
     * main-thread tickers.
     */
    private volatile boolean isPause = false;

    /**
     * The action and intro tickers are not cancelled here: on their next tick they see isPause,
     * save their tick count into mCurrentPlayTime or mIntroPauseTime and unsubscribe themselves,
     * so up to one more 100 ms tick passes.
     */
    public void handlerPause() {
        isPause = true;
        MLog.d(TAG, "handlerPause:" + isPause + "__" + Thread.currentThread().getName());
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
        // The rest is held while paused and starts again on resume.
        if (nodeType == 4 && mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
    }

    /**
     * Sets isActivityFinish first so any ticker that fires later stops itself; only mDidaSub is
     * cancelled directly, and media is released separately by destoryMedia.
     */
    public void onDestory() {
        MLog.d(TAG, "__presenter onDestory");
        isActivityFinish = true;
        if (this.mView != null) {
            this.mView.stopTimer();
        }
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        if (calFrameDelegate != null) {
            calFrameDelegate.destroy();
        }

    }

    /**
     * Uses tipsPlayer without a null check, so initPlayer must have run; called from playEnd and
     * from every exitPlay, even when exitPlay skips its upload.
     */
    public void destoryMedia() {
        MediaPlayerHelper.desoroyMedia(tipsPlayer.getMediaPlayer());
        if (bgSoundPoolHelper != null) {
            bgSoundPoolHelper.release();
        }
    }

    /**
     * One map per recorded node with followMillisecond, exampleMillisecond, consumedKcal,
     * exerciseKind, actionId, nodeNum and finish; action end adds finished entries and exitPlay
     * adds one unfinished entry.
     */
    public List<Map<String, Object>> actionList;

    /**
     * Counts entries in actionList, which after exitPlay includes the partial node.
     */
    public int getCompleteActionCount() {
        if (actionList != null) {
            return actionList.size();
        } else {
            return 0;
        }
    }

    public List<IncrrectActionListModel> getIncrrectActionList() {
        return actions;
    }

    public int getVideoPosition() {
        return mCurrentPostion;
    }

    /**
     * Valid only while mCurrentPostion indexes the list; after playEnd is reached by stepping past
     * the end, it equals the size and get throws.
     */
    public String getVideoPositionName() {
        return mVideoNodesList.get(mCurrentPostion).actionName;
    }

    /**
     * Resuming re-enters the current stage. Intro restarts from its saved tick offset, action
     * continues through play(), transition replays the countdown, and a rest starts again.
     */
    public void handlerResume() {
        isPause = false;

        if (nodeType == 1) {
            tipsPlayer.resume();
            playIntro();
            mView.startTimer();
        } else if (nodeType == 2) {
            // play() re-enters the action stage, whose ticker adds the tick offset saved in
            // mCurrentPlayTime at pause, so count and progress continue where they stopped; the
            // video reloads only if the view is still on the transition clip.
            tipsPlayer.resume();
            play();
            mView.startTimer();
        } else if (nodeType == 3) {
            mView.playCoutDown(transitionVideoPath);
        } else if (nodeType == 4) {
            // The rest ticker saves no offset, so resuming a rest re-shows the dialog and runs the
            // full countdown again.
            playRest();
        }

    }

    public boolean isZhCourse() {
        // Compares against the literal "3"; before init sets mModuleType it is null and this
        // returns false.
        return "3".equals(mModuleType);
    }

    /**
     * Module "3" has no timed intro: it restarts the background audio, recomputes mProgressTime
     * from the earlier nodes and goes straight into the action stage.
     */
    void playZhIntro() {
        nodeType = 1;
        if (bgVoiceId != 0) {
            bgSoundPoolHelper.stop(bgVoiceId);
        }
        // Stops the previous track first so repeated intros do not stack background audio.
        bgVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.bgAudio.name, 5, -1, 0.2f);
        mView.timerZero();
        tipsPlayer.setIsPause(false);
        mProgressTime = 0;
        // Progress before this node sums follow, example and rest ms of every earlier node; e.g.
        // at position 2, with each earlier node at 20000 + 5000 + 10000, it starts at 70000.
        for (int i = 0; i < mCurrentPostion; i++) {
            SportExecuteModel.NodeAxisEntity nodeAxisEntity = mVideoNodesList.get(i);
            mProgressTime += nodeAxisEntity.followMillisecond;
            mProgressTime += nodeAxisEntity.exampleMillisecond;
            mProgressTime += nodeAxisEntity.restMillisecond;
        }
        isPause = false;
        // Clears any saved offset so the action video restarts from the beginning.
        mCurrentPlayTime = 0;
        playActionVideo();
    }

    /**
     * Shows the node's side and counters, sets mProgressTime for the earlier nodes, then runs the
     * intro ticker or goes straight to the action; after either path it refreshes the previous,
     * current and next action names.
     */
    void playIntro() {

        if (null != mIntroTimer && !mIntroTimer.isUnsubscribed()) {
            mIntroTimer.unsubscribe();
        }
        if (isZhCourse()) {
            playZhIntro();
        } else {
            if ("2".equals(mCurrentVideo.direction)) {
                mView.setSide("侧面站立运动");
            } else {
                mView.setSide("正面站立运动");
            }
            // Zeroing exampleMillisecond means the intro-ticker branch below is not taken and
            // playActionVideo runs; it also makes the exampleMillisecond recorded for this node 0
            // at action end and in exitPlay.
            mCurrentVideo.exampleMillisecond = 0;
            mView.setCurrentCount(0, mCurrentVideo.exerciseCount);
            mView.setVideoActionProgress(0);
            mView.timerZero();
            bgVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.bgAudio.name, 5, -1, 0.2f);
            mProgressTime = 0;
            // Each earlier node counts its follow time plus a fixed 19000 ms, the same per-node
            // figure init adds to the total; e.g. at position 2 with follows of 30000 and 40000
            // ms, progress starts at 108000.
            for (int i = 0; i < mCurrentPostion; i++) {
                SportExecuteModel.NodeAxisEntity nodeAxisEntity = mVideoNodesList.get(i);
                mProgressTime += nodeAxisEntity.followMillisecond;
                mProgressTime += 19000;
            }
            if (mCurrentVideo.exampleMillisecond > 0) {
                // timeLength is the intro length in 100 ms ticks and time is the length in whole
                // seconds; e.g. 20000 ms gives 200 ticks and 20 s.
                final long timeLength = mCurrentVideo.exampleMillisecond / 100;
                final long time = (mCurrentVideo.exampleMillisecond / 1000);
                MLog.d(TAG, "___intro time:" + time);
                explationVideoStartTime = System.currentTimeMillis();
                nodeType = 1;
                tipsPlayer.setIsPause(false);
                mProgressTime += mIntroPauseTime;
                mView.timerZero();
                isPause = false;
                MLog.d(TAG, "___ispause:" + isPause + "__" + Thread.currentThread().getName());
                // Ticks every 100 ms and is observed on the main thread; onBackpressureDrop
                // discards ticks the main thread cannot take in time.
                mIntroTimer = Observable.interval(100, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long down) {
                        // Before the last 4 ticks the count is shifted by the offset saved at
                        // pause; e.g. after a pause at tick 57, the new ticker's tick 0 becomes
                        // 57.
                        if (down < timeLength - 4) {
                            down = down + mIntroPauseTime;
                        }
                        // Saves the shifted count and stops; handlerResume calls playIntro, which
                        // starts a new ticker that adds this offset back.
                        if (isPause || isActivityFinish) {
                            mIntroPauseTime = down;
                            if (!mIntroTimer.isUnsubscribed()) {
                                mIntroTimer.unsubscribe();
                            }
                            return;
                        }
                        mProgressTime += 100;
                        // At the end the next node starts only if nodeType is still 1; normally
                        // the countdown switched it to 3 four seconds earlier, and then this
                        // ticker only stops and clears the offset.
                        if (down >= timeLength) {
                            if (!mIntroTimer.isUnsubscribed()) {
                                mIntroTimer.unsubscribe();
                            }
                            if (nodeType == 1) {
                                playNextVideo();
                            }
                            mIntroPauseTime = 0L;
                            return;
                        }
                        // Ticks in the final 400 ms only add progress and wait for the end check.
                        if (down > timeLength - 4) {
                            return;
                        }
                        // Once per second: at second 0 start the action video and announce the
                        // node; at second time - 4 switch to the transition countdown. E.g. a 20 s
                        // intro switches at tick 160.
                        if (down % 10 == 0) {
                            float second = down / 10;
                            if (second == 0) {
                                mView.playWithPath(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.actionVideo.name, mCurrentVideo.loopCount);
                                String preActionName = "";
                                if (mCurrentPostion > 0) {
                                    preActionName = mVideoNodesList.get(mCurrentPostion - 1).actionName;
                                }
                                String nextActionName = "";
                                if (mCurrentPostion < mVideoNodesList.size() - 1) {
                                    nextActionName = mVideoNodesList.get(mCurrentPostion + 1).actionName;
                                }
                                MLog.d("actionName____" + mCurrentVideo.actionName);
                                // Difficulty codes 1-2, 3-4 and 5 map to three labels; an empty or
                                // unknown code keeps this default label.
                                String difficulty = "普通";
                                if (!TextUtils.isEmpty(mCurrentVideo.actionDifficulty)) {
                                    switch (mCurrentVideo.actionDifficulty) {
                                        case "1":
                                        case "2":
                                            difficulty = "初级";
                                            break;
                                        case "3":
                                        case "4":
                                            difficulty = "中级";
                                            break;
                                        case "5":
                                            difficulty = "高级";
                                            break;
                                    }
                                }
                                mView.setActionNames(preActionName, mCurrentVideo.actionName, nextActionName, difficulty);
                                mView.setCurrentCount(0, mCurrentVideo.exerciseCount);
                                mView.setVideoActionProgress(0);
                                // The announcement queue starts with a spacer clip from the zip,
                                // then this node's sequence, name, group count, number and unit
                                // clips.
                                List<SportExecuteModel.MusicEntity> list = new ArrayList<>();
                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                list.add(mCurrentVideo.actionSeqAudio);
                                list.add(mCurrentVideo.actionNameAudio);
                                list.add(mCurrentVideo.groupCountAudio);
                                list.add(mCurrentVideo.numberAudio);
                                list.add(mCurrentVideo.unitAudio);
                                tipsPlayer.playListMedia(list);
                                // Clears the action offset so the following action stage starts
                                // fresh.
                                mCurrentPlayTime = 0;
                            } else if (second == time - 4) {
                                mIntroPauseTime = 0L;
                                if (mView != null) {
                                    // nodeType 3 makes the end-of-intro check skip playNextVideo
                                    // and makes handlerResume replay the countdown.
                                    nodeType = 3;
                                    mView.playCoutDown(transitionVideoPath);
                                }
                            }
                        }
                    }
                });

                // Restarts the background track for this node, stopping the one started above.
                if (bgVoiceId != 0) {
                    bgSoundPoolHelper.stop(bgVoiceId);
                }
                bgVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.bgAudio.name, 5, -1, 0.2f);
            } else {
                playActionVideo();
            }

        }
        // Runs for every path through playIntro, including module "3", so the name strip is
        // refreshed after the stage has already started.
        String preActionName = "";
        if (mCurrentPostion > 0) {
            preActionName = mVideoNodesList.get(mCurrentPostion - 1).actionName;
        }
        String nextActionName = "";
        if (mCurrentPostion < mVideoNodesList.size() - 1) {
            nextActionName = mVideoNodesList.get(mCurrentPostion + 1).actionName;
        }
        MLog.d("actionName____" + mCurrentVideo.actionName);
        // Unlike the in-ticker mapping, an empty difficulty keeps this first label, and only an
        // unrecognised non-empty code falls to the default case.
        String difficulty = "初级";
        if (mCurrentVideo != null) {
            if (!TextUtils.isEmpty(mCurrentVideo.actionDifficulty)) {
                switch (mCurrentVideo.actionDifficulty) {
                    case "1":
                    case "2":
                        difficulty = "初级";
                        break;
                    case "3":
                    case "4":
                        difficulty = "中级";
                        break;
                    case "5":
                        difficulty = "高级";
                        break;
                    default:
                        difficulty = "普通";
                        break;
                }
            }
        }
        mView.setActionNames(preActionName, mCurrentVideo.actionName, nextActionName, difficulty);
    }

    /**
     * Module "3" action stage: a 100 ms ticker updates the rep count and progress, requests camera
     * captures at the node's detection times, plays the voice queue and clock, and at the end
     * records the node and moves on. A node with followMillisecond 0 goes straight to playRest,
     * which for this module means the next node.
     */
    public void playZhActionVideo() {
        notMoveStartTime = System.currentTimeMillis();
        notInCheckAreaStartTime = System.currentTimeMillis();
        explationVideoEndTime = System.currentTimeMillis();
        MLog.d(TAG, "video explain length=" + (explationVideoEndTime - explationVideoStartTime) + ",actionCode = " + mCurrentVideo.actionCode);
        if (mCurrentVideo.followMillisecond > 0) {
            lastRecognMills = 0;
            nodeType = 2;
            // Example: followMillisecond 30000, exerciseCount 12 and loopCount 3 give timeLength
            // 300 ticks, time 30 s, acionMillsTime 10000 ms per loop and actionTime round(2.5 *
            // 10) / 10 = 2.5 s per rep.
            final long timeLength = mCurrentVideo.followMillisecond / 100;
            final long time = mCurrentVideo.followMillisecond / 1000;
            final int exerciseCount = mCurrentVideo.exerciseCount;
            MLog.d(TAG, "__________" + JSON.toJSONString(mCurrentVideo.postureDetectMilliseconds));
            final float acionMillsTime = (float) mCurrentVideo.followMillisecond / mCurrentVideo.loopCount;
            final float actionTime = Math.round((float) time / (float) exerciseCount * 10) / 10f;

            // The video is reloaded only on a fresh start or while the transition clip is still
            // showing; after a pause mid-action the current playback is kept.
            if (mCurrentPlayTime == 0 || transitionVideoPath.equals(mView.getVideoPath())) {
                mView.playWithPath(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.actionVideo.name, mCurrentVideo.loopCount);
            }
            if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                mDidaSub.unsubscribe();
            }

            // Ticks are observed on the main thread; ticks dropped under backpressure are skipped
            // rather than queued, and down still counts elapsed ticks.
            mDidaSub = Observable.interval(100, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long down) {
                    // Fires at tick 0 of each subscription, so a resume also re-enables feedback.
                    if (down == 0) {
                        isInAction = true;
                    }
                    courseMap.put("exitNodeNum", mCurrentVideo.nodeNum);
                    // Ticks restart from 0 for each subscription; adding the offset saved at pause
                    // continues the count.
                    down += mCurrentPlayTime;
                    if (isPause || isActivityFinish) {
                        mCurrentPlayTime = down;
                        if (!mDidaSub.isUnsubscribed()) {
                            mDidaSub.unsubscribe();
                        }
                        return;
                    }
                    // With the example above, tick 100 is 10000 ms: si = 10.0, num = 10.0 / 2.5 =
                    // 4 reps, and progress shows 10 / 30 * 100 = 33.3 percent; num is capped at
                    // exerciseCount.
                    long progress = down * 100;
                    float si = down.longValue() / 10.0f;
                    long num = (int) (si / actionTime);
                    if (num >= exerciseCount) {
                        num = exerciseCount;
                    }
                    mProgressTime += 100;
                    mView.setVideoActionProgress(si / time * 100);
                    mView.setCurrentCount((int) num, exerciseCount);
                    // A capture is requested only when more than 4000 ms have passed since the
                    // last one and a detection time falls in this tick's 100 ms window; tempindex
                    // is that time within one loop, e.g. 23000 % 10000 = 3000.
                    if (progress - lastRecognMills > 4000) {
                        for (SportExecuteModel.PoseHumanBodyTime humanTiem : mCurrentVideo.postureDetectMillisecondInfoList) {
                            long humantime = humanTiem.postureDetectMillisecond;
                            if (humantime >= progress && humantime < progress + 100) {
                                int tempindex = Math.round(humantime % acionMillsTime);
                                mView.getBitmapForCamera(mCurrentVideo.actionCode, tempindex, mProgressTime, humanTiem.labels);
                                lastRecognMills = progress;
                            }
                        }
                    }

                    // End of stage: record a finished entry with the full consumableKcal, clear
                    // the offset, pause video and audio, then end the course after the last node
                    // or start the rest.
                    if (down >= timeLength) {
                        MLog.d(TAG, "_____ACTION END");
                        mView.stopTimer();
                        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                            mDidaSub.unsubscribe();
                        }
                        Map<String, Object> map = new HashMap<>();
                        mCurrentVideo.isPlayComplete = true;
                        mActinConsumeKcal += mCurrentVideo.consumableKcal;
                        map.put("followMillisecond", mCurrentVideo.followMillisecond);
                        map.put("exampleMillisecond", mCurrentVideo.exampleMillisecond);
                        map.put("consumedKcal", mCurrentVideo.consumableKcal);
                        map.put("exerciseKind", mCurrentVideo.exerciseKind);
                        map.put("actionId", mCurrentVideo.actionId);
                        map.put("nodeNum", mCurrentVideo.nodeNum);
                        map.put("finish", true);
                        // The finished entry feeds playEnd's heat and time totals and
                        // getCompleteActionCount.
                        actionList.add(map);
                        mCurrentPlayTime = 0;
                        mView.internalPauseVideo();
                        bgSoundPoolHelper.pause(bgVoiceId);
                        tipsPlayer.pause();
                        // A position of size - 1 means this was the last node, so playEnd reports
                        // instead of starting a rest.
                        if (mCurrentPostion >= mVideoNodesList.size() - 1) {
                            playEnd();
                        } else {
                            playRest();
                        }
                        isInAction = false;
                        if (!isZhCourse())
                            calFrameDelegate.setActionCheckConditions(null);
                        notMoveStartTime = System.currentTimeMillis();
                        return;
                    }
                    // Once-per-second work on ticks that are multiples of 10.
                    if (down % 10 == 0) {
                        Long along = down / 10;
                        mView.setLog("along=" + along);
                        if (along > time + 1) {
                            if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                                mDidaSub.unsubscribe();
                            }

                        }
                        // A node without an action video skips the voice, kcal and clock work for
                        // this second.
                        if (mCurrentVideo.actionVideo == null) {
                            MLog.d(TAG, along + "____________________  null____" + time);
                            return;
                        }
                        if (along >= 10 && initFirstTenSeccondCal) {
                            initFirstTenSeccondCal = false;
                        }
                        // At second 0 the voice queue is the explanation clip, then, if there are
                        // encouragement clips, six spacers and each clip followed by six spacers;
                        // the inner size check holds for every i. E.g. two clips give 1 + 6 + 2 *
                        // 7 = 21 entries.
                        if (along == 0) {
                            List<SportExecuteModel.MusicEntity> list = new ArrayList<>();
                            if (mCurrentVideo.actionExplainAudio != null) {
                                list.add(mCurrentVideo.actionExplainAudio);
                            }
                            if (mCurrentVideo.encourageAudio != null && mCurrentVideo.encourageAudio.size() > 0) {
                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                for (int i = 0; i < mCurrentVideo.encourageAudio.size(); i++) {
                                    list.add(mCurrentVideo.encourageAudio.get(i));
                                    if (i < mCurrentVideo.encourageAudio.size()) {
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                    }
                                }
                            }
                            if (list.size() > 0) {
                                // Clears any completion callback left from an earlier queue before
                                // starting this one.
                                tipsPlayer.setTipVoiceCompleteListener(null);
                                tipsPlayer.playListMedia(list);
                            }

                        }
                        // This per-second share uses mCurrentPlayTime, which holds the tick offset
                        // saved at the last pause and is 0 otherwise, so without a pause it adds
                        // 0; the end step adds the full consumableKcal separately.
                        mActinConsumeKcal += (mCurrentVideo.consumableKcal / (double) mCurrentVideo.followMillisecond * (double) mCurrentPlayTime);
                        // Each second before the last, the one-shot clock sound restarts, stopping
                        // the previous instance.
                        if (along < time) {
                            if (mCurrentVideo.clockerAudio != null) {
                                if (didaVoiceId != 0) {
                                    bgSoundPoolHelper.stop(didaVoiceId);
                                }
                                didaVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.clockerAudio.name, 1, 0, 0.4f);
                            }
                        }
                        //跟练视频结束前6秒，播放提示语音
                        if (along == time - 6) {
                            // With time 30 this plays once, at second 24.
                            if (mCurrentVideo.lastTimeAudio != null) {
                                tipsPlayer.playMusicEntity(mCurrentVideo.lastTimeAudio);
                            }
                        }

                    }
                }
            });
        } else {
            // A node with no follow time skips the action stage entirely.
            playRest();
        }
    }

    /**
     * Non-"3" action stage: the same ticker as playZhActionVideo, but the video gets 3 extra
     * loops, the ticker starts only after the view's 3-2-1 countdown runs its callback, and
     * CalFrameDelegate receives the node's check conditions at each ticker start and null at the
     * end.
     */
    public void playActionVideo() {
        if (isZhCourse()) {
            playZhActionVideo();
            return;
        }
        // Restarting both waits here gives the user 5 s from action start before the -2 and -3
        // cases in MGainResultListener prompt.
        notMoveStartTime = System.currentTimeMillis();
        notInCheckAreaStartTime = System.currentTimeMillis();
        explationVideoEndTime = System.currentTimeMillis();
        MLog.d(TAG, "video explain length=" + (explationVideoEndTime - explationVideoStartTime) + ",actionCode = " + mCurrentVideo.actionCode);
        if (mCurrentVideo.followMillisecond > 0) {
            lastRecognMills = 0;
            nodeType = 2;
            final long timeLength = mCurrentVideo.followMillisecond / 100;
            final long time = mCurrentVideo.followMillisecond / 1000;
            final int exerciseCount = mCurrentVideo.exerciseCount;
            MLog.d(TAG, "__________" + JSON.toJSONString(mCurrentVideo.postureDetectMilliseconds));
            final float acionMillsTime = (float) mCurrentVideo.followMillisecond / mCurrentVideo.loopCount;
            final float actionTime = Math.round((float) time / (float) exerciseCount * 10) / 10f;

            if (mCurrentPlayTime == 0 || transitionVideoPath.equals(mView.getVideoPath())) {
                // Requests three loops more than the node's loopCount.
                mView.playWithPath(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.actionVideo.name, mCurrentVideo.loopCount + 3);
            }
            if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                mDidaSub.unsubscribe();
            }
            // If the user pauses during the countdown, the ticker's first tick sees isPause, saves
            // the offset and stops at once.
            mView.show321View(true, new Runnable() {
                @Override
                public void run() {
                    mDidaSub = Observable.interval(100, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long down) {
                            if (down == 0) {
                                isInAction = true;
                                // Set at every ticker start, including after resume, and cleared
                                // to null when the stage ends.
                                calFrameDelegate.setActionCheckConditions(mCurrentVideo.getAs());
                            }
                            courseMap.put("exitNodeNum", mCurrentVideo.nodeNum);
                            down += mCurrentPlayTime;
                            if (isPause || isActivityFinish) {
                                mCurrentPlayTime = down;
                                if (!mDidaSub.isUnsubscribed()) {
                                    mDidaSub.unsubscribe();
                                }
                                return;
                            }
                            long progress = down * 100;
                            float si = down.longValue() / 10.0f;
                            long num = (int) (si / actionTime);
                            if (num >= exerciseCount) {
                                num = exerciseCount;
                            }
                            mProgressTime += 100;
                            mView.setVideoActionProgress(si / time * 100);
                            mView.setCurrentCount((int) num, exerciseCount);
                            // lastRecognMills is reset each time this method runs, so after a
                            // resume the 4000 ms gap is measured from 0 and the first capture is
                            // not held back.
                            if (progress - lastRecognMills > 4000) {
                                for (SportExecuteModel.PoseHumanBodyTime humanTiem : mCurrentVideo.postureDetectMillisecondInfoList) {
                                    long humantime = humanTiem.postureDetectMillisecond;
                                    if (humantime >= progress && humantime < progress + 100) {
                                        int tempindex = Math.round(humantime % acionMillsTime);
                                        mView.getBitmapForCamera(mCurrentVideo.actionCode, tempindex, mProgressTime, humanTiem.labels);
                                        lastRecognMills = progress;
                                    }
                                }
                            }

                            // Unlike the module "3" path, internalPauseVideo is not called here.
                            if (down >= timeLength) {
                                MLog.d(TAG, "_____ACTION END");
                                mView.stopTimer();
                                if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                                    mDidaSub.unsubscribe();
                                }
                                Map<String, Object> map = new HashMap<>();
                                mCurrentVideo.isPlayComplete = true;
                                mActinConsumeKcal += mCurrentVideo.consumableKcal;
                                map.put("followMillisecond", mCurrentVideo.followMillisecond);
                                map.put("exampleMillisecond", mCurrentVideo.exampleMillisecond);
                                map.put("consumedKcal", mCurrentVideo.consumableKcal);
                                map.put("exerciseKind", mCurrentVideo.exerciseKind);
                                map.put("actionId", mCurrentVideo.actionId);
                                map.put("nodeNum", mCurrentVideo.nodeNum);
                                map.put("finish", true);
                                actionList.add(map);
                                mCurrentPlayTime = 0;
                                bgSoundPoolHelper.pause(bgVoiceId);
                                tipsPlayer.pause();
                                if (mCurrentPostion >= mVideoNodesList.size() - 1) {
                                    playEnd();
                                } else {
                                    playRest();
                                }
                                isInAction = false;
                                calFrameDelegate.setActionCheckConditions(null);
                                notMoveStartTime = System.currentTimeMillis();
                                return;
                            }
                            if (down % 10 == 0) {
                                Long along = down / 10;
                                mView.setLog("along=" + along);
                                if (along > time + 1) {
                                    if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                                        mDidaSub.unsubscribe();
                                    }

                                }
                                if (mCurrentVideo.actionVideo == null) {
                                    MLog.d(TAG, along + "____________________  null____" + time);
                                    return;
                                }
                                if (along >= 10 && initFirstTenSeccondCal) {
                                    initFirstTenSeccondCal = false;
                                }
                                if (along == 0) {
                                    List<SportExecuteModel.MusicEntity> list = new ArrayList<>();
                                    if (mCurrentVideo.actionExplainAudio != null) {
                                        list.add(mCurrentVideo.actionExplainAudio);
                                    }
                                    if (mCurrentVideo.encourageAudio != null && mCurrentVideo.encourageAudio.size() > 0) {
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        for (int i = 0; i < mCurrentVideo.encourageAudio.size(); i++) {
                                            list.add(mCurrentVideo.encourageAudio.get(i));
                                            if (i < mCurrentVideo.encourageAudio.size()) {
                                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                list.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                            }
                                        }
                                    }
                                    if (list.size() > 0) {
                                        tipsPlayer.setTipVoiceCompleteListener(null);
                                        tipsPlayer.playListMedia(list);
                                    }

                                }
                                mActinConsumeKcal += (mCurrentVideo.consumableKcal / (double) mCurrentVideo.followMillisecond * (double) mCurrentPlayTime);
                                if (along < time) {
                                    if (mCurrentVideo.clockerAudio != null) {
                                        if (didaVoiceId != 0) {
                                            bgSoundPoolHelper.stop(didaVoiceId);
                                        }
                                        didaVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.clockerAudio.name, 1, 0, 0.4f);
                                    }
                                }
                                //跟练视频结束前6秒，播放提示语音
                                if (along == time - 6) {
                                    if (mCurrentVideo.lastTimeAudio != null) {
                                        tipsPlayer.playMusicEntity(mCurrentVideo.lastTimeAudio);
                                    }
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
     * Module "3" has no rest and moves on at once. Otherwise take(16) emits ticks 0 to 15 one
     * second apart, so the dialog's progress goes from 1 to 16 against a max of 15 and
     * mProgressTime grows by 16000 ms; completion hides the dialog and starts the next node.
     */
    void playRest() {
        MLog.d(TAG, "____play rest:");
        if (isZhCourse()) {
            playNextVideo();
        } else {
            nodeType = 4;
            mView.showRestDialog();
            mView.setRestCircleMaxProgress(15);
            // Stored in mDidaSub so handlerPause can cancel it; resume then restarts it from the
            // beginning.
            mDidaSub = Observable.interval(1, TimeUnit.SECONDS).take(16).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                    mView.hideRestDialog();
                    playNextVideo();
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Long down) {
                    // Shows elapsed seconds starting from 1.
                    mView.setRestCircleProgress((int) down.longValue() + 1);
                    mProgressTime += 1000;
                }
            });
        }
    }

    /**
     * Completes the course: releases media, tells the view, totals the recorded nodes, removes the
     * saved resume position and uploads heat, time and average score; either upload callback
     * passes the CompleteResult to the view.
     */
    private void playEnd() {
        // Makes a later exitPlay skip its own recording and upload.
        isSaveHeat = true;

        videoEndTime = System.currentTimeMillis();
        MLog.d("__video", "video total length=" + StringUtils.formatTimeLength((int) (videoEndTime - videoStartTime)) + ",videoStartTime=" + videoStartTime + ",videoEndTime=" + videoEndTime);
        destoryMedia();
        if (mView != null) {
            mView.playEnd();
        }
        int len = actionList.size();
        int kind1Heat = 0;
        int kind2Heat = 0;
        int totalTime = 0;
        double ones = 0;
        double twos = 0;
        // Sums follow and example ms over the recorded entries and splits kcal by exerciseKind 1
        // and 2; other kinds count toward time but not heat. The casts need the boxed types stored
        // at action end.
        for (int i = 0; i < len; i++) {
            Map<String, Object> map = actionList.get(i);
            totalTime += (long) map.get("followMillisecond");
            totalTime += (long) map.get("exampleMillisecond");
            if ((int) map.get("exerciseKind") == 1) {
                ones += (double) map.get("consumedKcal");
            } else if ((int) map.get("exerciseKind") == 2) {
                twos += (double) map.get("consumedKcal");
            }
        }
        // Each part and the total are rounded up separately, so they need not add up: 1.2 and 1.3
        // kcal give 2 and 2 but a total of 3.
        kind1Heat = (int) Math.ceil(ones);
        kind2Heat = (int) Math.ceil(twos);
        int endHeat = (int) Math.ceil(ones + twos);

        // Minutes, sent with 4 decimals; e.g. 90000 ms becomes 1.5.
        double time = (totalTime / 1000f / 60f);
        JsonCache jsonCache = new JsonCache();
        // Finishing deletes the resume position that exitPlay stores under getCourseOnlyKey.
        jsonCache.delete(getCourseOnlyKey());
        jsonCache.close();
        //查看是否有未完成的动作

        for (SportExecuteModel.NodeAxisEntity instance : mVideoNodesList) {
            if (!instance.isPlayComplete) {
                isFinish = false;
                break;
            }
        }
        courseMap.put("finish", isFinish);
        courseMap.put("executeList", actionList);
        String timeJson = String.valueOf(new BigDecimal(time).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        CompleteResult completeResult = new CompleteResult();
        completeResult.actionCount = len;
        completeResult.heat = endHeat;
        completeResult.listModels = actions;
        completeResult.isFinish = isFinish;
        completeResult.timeLength = String.valueOf(totalTime);
        completeResult.timeTotalLength = String.valueOf(mVideoTotalMilliens);
        // The average of actionScores to one decimal, the same value getScore() sends to the
        // server.
        completeResult.score = StringUtils.formatNum(getScore(), 1);
        // The callbacks fill errInfo or the server's prompt; in both cases the view gets
        // playComplete if it is still attached.
        SportPlanApi.saveCourseConsumeKcal(mStartModel, endHeat, kind1Heat, kind2Heat, timeJson, getScore(), courseMap, new RequestResultListener() {
            @Override
            public void onError(String errorTxt) {
                super.onError(errorTxt);
                if (mView != null) {
                    completeResult.errInfo = errorTxt;
                    mView.playComplete(completeResult);
                }
            }

            @Override
            public void onJsonResData(JSONObject data) {
                super.onJsonResData(data);
                if (mView != null) {
                    completeResult.propmtTxt = data.getString("prompt");
                    mView.playComplete(completeResult);
                }


            }
        });

    }

    /**
     * Leaves mid-course: saves the next node as the resume position, releases media and, unless
     * playEnd or an earlier exitPlay already ran, records the current node as unfinished and
     * uploads or reports the totals.
     */
    public void exitPlay() {
        mJsonCacheDb = new JsonCache();
        // Stores position + 1, e.g. leaving during node 2 saves "3"; init restarts from 0 when
        // that value reaches the last index.
        mJsonCacheDb.insertOrUpdate(getCourseOnlyKey(), String.valueOf(mCurrentPostion + 1));
        mJsonCacheDb.close();
        // Media is released even when the upload below is skipped.
        destoryMedia();
        if (isSaveHeat) {
            return;
        }
        isSaveHeat = true;
        for (SportExecuteModel.NodeAxisEntity instance : mVideoNodesList) {
            if (!instance.isPlayComplete) {
                isFinish = false;
                break;
            }
        }
        Map<String, Object> map = new HashMap<>();
        // Marks the current node unfinished even if its action already completed, as when leaving
        // during the rest after it.
        mCurrentVideo.isPlayComplete = false;
        // mCurrentPlayTime counts 100 ms ticks and is set by the ticker only at pause, so without
        // a pause in this node the entry shows 0 ms and 0 kcal; a pause at tick 150 gives 15000
        // ms.
        map.put("followMillisecond", mCurrentPlayTime * 100);
        if (mCurrentPlayTime > 0) {
            map.put("exampleMillisecond", mCurrentVideo.exampleMillisecond);
        } else {
            map.put("exampleMillisecond", 0L);
        }
        // The partial node is credited with kcal in proportion to the time played (mCurrentPlayTime
        // counts 100 ms ticks) over followMillisecond.
        map.put("consumedKcal", mCurrentVideo.consumableKcal / (double) mCurrentVideo.followMillisecond * (double) (mCurrentPlayTime * 100));
        map.put("exerciseKind", mCurrentVideo.exerciseKind);
        map.put("actionId", mCurrentVideo.actionId);
        map.put("nodeNum", mCurrentVideo.nodeNum);
        map.put("finish", false);
        actionList.add(map);
        courseMap.put("finish", isFinish);
        // Unlike playEnd, the time sent is mProgressTime, which includes earlier nodes' progress
        // and rest time rather than the sum of recorded entries.
        int totalTime = mProgressTime;
        int len = actionList.size();
        int kind1Heat = 0;
        int kind2Heat = 0;
        double ones = 0;
        double twos = 0;
        for (int i = 0; i < len; i++) {
            Map<String, Object> item = actionList.get(i);
            if ((int) item.get("exerciseKind") == 1) {
                ones += (double) item.get("consumedKcal");
            } else if ((int) item.get("exerciseKind") == 2) {
                twos += (double) item.get("consumedKcal");
            }
        }
        kind1Heat = (int) Math.ceil(ones);
        kind2Heat = (int) Math.ceil(twos);
        int totalHeat = (int) Math.ceil(ones + twos);
        courseMap.put("executeList", actionList);
        double time = (totalTime / 1000f / 60f);
        String timeJson = String.valueOf(new BigDecimal(time).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        CompleteResult completeResult = new CompleteResult();
        completeResult.actionCount = len;
        completeResult.heat = totalHeat;
        completeResult.listModels = actions;
        completeResult.isFinish = isFinish;
        completeResult.timeLength = String.valueOf(totalTime);
        completeResult.timeTotalLength = String.valueOf(mVideoTotalMilliens);
        completeResult.score = StringUtils.formatNum(getScore(), 1);
        // With zero heat the upload is skipped and the view gets the result at once, with no
        // prompt or error text.
        if (totalHeat != 0) {
            SportPlanApi.saveCourseConsumeKcal(mStartModel, totalHeat, kind1Heat, kind2Heat, timeJson, getScore(), courseMap, new RequestResultListener() {
                @Override
                public void onError(String errorTxt) {
                    super.onError(errorTxt);
                    if (mView != null) {
                        completeResult.errInfo = errorTxt;
                        mView.playComplete(completeResult);
                    }
                }

                @Override
                public void onJsonResData(JSONObject data) {
                    super.onJsonResData(data);
                    if (mView != null) {
                        completeResult.propmtTxt = data.getString("prompt");
                        mView.playComplete(completeResult);
                    }
                }
            });
        } else {
            mView.playComplete(completeResult);
        }
    }

    /**
     * Sends a capture to SportPlanApi.getBodyRecogn from the ThreadUtils pool and turns the
     * server's verdict into feedback, score and error entries. A non-empty actionResult means the
     * move was wrong, and an empty one is treated as correct; scores here go only to
     * currentActionScore, not to actionScores.
     */
    public void getBody(final Bitmap bitmap, String actionCode, long maxIndex, long index, final String humanBodyAxis) {//人体识别

        // actionName groups captures by action code and max index, e.g. code A with maxIndex 3
        // gives "A_3" and a shared reference-image path; preFileName adds the index and time so
        // each capture's error image gets its own name.
        final String actionName = actionCode + "_" + maxIndex;
        final String preFileName = actionCode + "_" + index + "_" + System.currentTimeMillis();
        if (bitmap == null) {
            return;
        }
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker thread when the task runs, so captures queued before a
                // pause or close are dropped.
                if (isActivityFinish || isPause) return;
                String correctPath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct" + ".jpg";
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap), actionName, actionCode, humanBodyAxis, isZhCourse(), new RequestResultListener() {
                    @Override
                    public void onError(String errorTxt) {
                        if (mView == null) return;
                        super.onError(errorTxt);
                        if (isActivityFinish) return;

                        comboCount = 0;

                    }

                    @Override
                    public void onJsonResData(JSONObject data) {
                        super.onJsonResData(data);
                        if (mView == null) return;
                        if (isActivityFinish) return;
                        // Every server answer counts toward the precision total, correct or not.
                        actionCountList.add(actionName);
                        RecognResult recognResult = data.getObject("recognitionResult", RecognResult.class);

                        if (recognResult.actionResult != null && recognResult.actionResult.size() > 0) {
                            comboCount = 0;
                            // Downloads the reference image to correctPath, the file the entry's
                            // crrectActionUrl points to.
                            downImgFile(recognResult.imageurl, correctPath);
                            IncrrectActionListModel model = new IncrrectActionListModel();
                            model.actionName = mCurrentVideo.actionName;
                            model.crrectActionUrl = "file://" + correctPath;
                            model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                            RecognResult.ActionResult result = recognResult.actionResult.get(0);
                            // An empty score becomes "0.0"; an empty text and the server's
                            // no-person text are both replaced by the stay-in-frame prompt.
                            if (TextUtils.isEmpty(result.score)) result.score = "0.0";
                            if (TextUtils.isEmpty(result.text)) result.text = "请保持全身在取景框内";

                            else if ("没有检测到人体".equals(result.text))
                                result.text = "请保持全身在取景框内";
                            currentActionScore = result.score;
                            model.score = result.score;
                            model.actionSuggestion = result.text;
                            model.actionTime = StringUtils.formatTimeLength((int) index, "%02d'%02d\"");
                            // Only entries with a suggestion are listed, but every wrong result
                            // counts as an error.
                            if (!TextUtils.isEmpty(model.actionSuggestion))
                                actions.add(model);
                            actionErrorList.add((actionName));
                            incrrectComboCount++;
                            // needMove selects the move prompt with animation type 4 instead of
                            // the server's text and audio.
                            if (recognResult.needMove) {
                                setAnimAndAudio(4, "动一动.mp3");

                            } else {
                                // A wrong move gets a random display score from 40 up to 65 that
                                // replaces the server's score; e.g. nextFloat 0.6 gives 55.0.
                                float score = new Random().nextFloat() * 25f + 40;
                                currentActionScore = StringUtils.formatNum(score, 1);
                                setTipsAndAudio(result.text, result.music);

                            }
                            // Writes the capture under the name the entry's incrrectActionUrl
                            // points to.
                            saveBitmap(preFileName, bitmap);

                        } else {
                            incrrectComboCount = 0;
                            // A correct move gets a random 70 up to 95, and 90 or more plays the
                            // stronger praise.
                            float score = new Random().nextFloat() * 25f + 70;
                            currentActionScore = StringUtils.formatNum(score, 1);
                            comboCount = comboCount + 1;
                            if (score >= 90) {
                                setAnimAndAudio(3, "完美.mp3");
                            } else {
                                setAnimAndAudio(1, "太棒了，请继续保持.mp3");
                            }

                        }
                        mLastPostion = actionCode;
                    }
                });
            }
        });

    }

    /**
     * Judges a capture locally with AngleCalculateHelper against the node's label conditions and
     * records an error entry when the view sees a skeleton that is still or wrong, then uploads
     * the capture only to fetch the reference image. No voice, animation or precision counts come
     * from here; for non-"3" modules those come from MGainResultListener.
     */
    public void getBody(final Bitmap bitmap, String actionCode, long maxIndex, long index, final PointF[][] points, List<SportExecuteModel.HumanBodyLabelInfo> entityList, final boolean isMove) {//人体识别
        if (isZhCourse()) {
            getBodyForZhCourse(bitmap, actionCode, maxIndex, index, points, entityList, isMove);
            return;
        }
        final String actionName = actionCode + "_" + maxIndex;
        final String preFileName = actionCode + "_" + index + "_" + System.currentTimeMillis();
        if (bitmap == null) {
            return;
        }
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinish || isPause) return;
                String correctPath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct" + ".jpg";
                // Only the first skeleton's points are judged; null points pass null to the
                // helper.
                PointF[] axis = points == null ? null : points[0];
                AngleCalculateHelper.ActionResult actionResult = AngleCalculateHelper.calActionList(entityList, axis);
                MLog.d("getBody__local", "actionResult = " + actionResult);
                MLog.d("getBody__local", "points = " + JSON.toJSONString(points));
                // Error entries are recorded only when the view reports a skeleton in the frame.
                if (mView.getPeopleSkeleton(points)) {
                    // Action class "4" is exempt from the stillness check; for other classes a
                    // still user gets a score-0 move entry.
                    if (!isMove && !"4".equals(mCurrentVideo.actionClassify)) {
                        actionResult.score = 0f;
                        IncrrectActionListModel model = new IncrrectActionListModel();
                        model.actionName = mCurrentVideo.actionName;
                        model.crrectActionUrl = "file://" + correctPath;
                        model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                        model.actionSuggestion = "动一动";
                        model.actionTime = StringUtils.formatTimeLength((int) index, "%02d'%02d\"");
                        model.score = "0";
                        actionResult.score = (float) 0;
                        if (!TextUtils.isEmpty(model.actionSuggestion))
                            actions.add(model);
                        saveBitmap(preFileName, bitmap);
                    } else {
                        if (actionResult.isError) {
                            IncrrectActionListModel model = new IncrrectActionListModel();
                            model.actionName = mCurrentVideo.actionName;
                            model.crrectActionUrl = "file://" + correctPath;
                            model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                            model.actionSuggestion = actionResult.tips;
                            model.actionTime = StringUtils.formatTimeLength((int) index, "%02d'%02d\"");
                            model.score = String.valueOf(actionResult.score);

                            if (!TextUtils.isEmpty(model.actionSuggestion))
                                actions.add(model);
                            saveBitmap(preFileName, bitmap);
                        }
                    }
                }
                mLastPostion = actionCode;
                // The response is used only to download the reference image; downImgFile skips a
                // null imageurl.
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap), actionName, actionCode, JSON.toJSONString(points), isZhCourse(), new RequestResultListener() {
                    @Override
                    public void onError(String errorTxt) {
                        if (mView == null) return;
                        super.onError(errorTxt);
                        if (isActivityFinish) return;

                        comboCount = 0;

                    }

                    @Override
                    public void onJsonResData(JSONObject data) {
                        super.onJsonResData(data);
                        if (mView == null) return;
                        if (isActivityFinish) return;
                        RecognResult recognResult = data.getObject("recognitionResult", RecognResult.class);
                        MLog.d(TAG, "__getBodyRecogn:recognResult =" + data.toJSONString());


                        downImgFile(recognResult.imageurl, correctPath);
                    }
                });
            }
        });

    }

    /**
     * Module "3" feedback: judges the capture locally, shows tips, animation and score at once,
     * and counts every capture toward precision; the upload afterwards only fetches the reference
     * image.
     */
    public void getBodyForZhCourse(final Bitmap bitmap, String actionCode, long maxIndex, long index, final PointF[][] points, List<SportExecuteModel.HumanBodyLabelInfo> entityList, final boolean isMove) {//人体识别

        final String actionName = actionCode + "_" + maxIndex;
        final String preFileName = actionCode + "_" + index + "_" + System.currentTimeMillis();
        if (bitmap == null) {
            return;
        }
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinish || isPause) return;
                String correctPath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct" + ".jpg";
                // Counted before any check, and the nobody-in-view branch adds no error, so such a
                // capture counts as correct in the precision ratio while scoring 0 in
                // actionScores.
                actionCountList.add(actionName);
                PointF[] axis = points == null ? null : points[0];
                AngleCalculateHelper.ActionResult actionResult = AngleCalculateHelper.calActionList(entityList, axis);
                MLog.d("getBody__local", "actionResult = " + actionResult);
                MLog.d("getBody__local", "points = " + JSON.toJSONString(points));
                boolean hasPeopleInvide = mView.getPeopleSkeleton(points);
                String tips = "";
                // Order of checks: nobody in view, then stillness (except class "4"), then the
                // helper's error verdict, then praise by score.
                if (!hasPeopleInvide) {
                    tips = "请跟着视频教练运动";
                    actionResult.score = 0f;
                    setTipsAndAudio(tips,"");
                } else if (!isMove && !"4".equals(mCurrentVideo.actionClassify)) {
                    tips = "动一动";
                    actionResult.score = 0f;
                    setAnimAndAudio(4, "动一动.mp3");
                    IncrrectActionListModel model = new IncrrectActionListModel();
                    model.actionName = mCurrentVideo.actionName;
                    model.crrectActionUrl = "file://" + correctPath;
                    model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                    model.actionSuggestion = tips;
                    model.actionTime = StringUtils.formatTimeLength((int) index, "%02d'%02d\"");
                    model.score = "0";
                    actionResult.score = (float) 0;
                    if (!TextUtils.isEmpty(model.actionSuggestion))
                        actions.add(model);
                    actionErrorList.add(actionName);
                    saveBitmap(preFileName, bitmap);
                } else {
                    if (actionResult.isError) {
                        tips = actionResult.tips;
                        setTipsAndAudio(tips,actionResult.music);
                        IncrrectActionListModel model = new IncrrectActionListModel();
                        model.actionName = mCurrentVideo.actionName;
                        model.crrectActionUrl = "file://" + correctPath;
                        model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + preFileName + "_error.jpg";
                        model.actionSuggestion = tips;
                        model.actionTime = StringUtils.formatTimeLength((int) index, "%02d'%02d\"");
                        model.score = String.valueOf(actionResult.score);

                        if (!TextUtils.isEmpty(model.actionSuggestion))
                            actions.add(model);
                        actionErrorList.add(actionName);
                        saveBitmap(preFileName, bitmap);
                    } else {
                        if (actionResult.score >= 90) {
                            setAnimAndAudio(3, "完美.mp3");
                        } else {
                            setAnimAndAudio(1, "太棒了，请继续保持.mp3");
                        }
                    }

                }
                mLastPostion = actionCode;
                currentActionScore = String.valueOf(actionResult.score);
                // Every capture's score enters the average, including the 0 given for nobody in
                // view or stillness; e.g. 80, 0 and 90 average to 56.7.
                actionScores.add(actionResult.score);
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap), actionName, actionCode, JSON.toJSONString(points), isZhCourse(), new RequestResultListener() {
                    @Override
                    public void onError(String errorTxt) {
                        if (mView == null) return;
                        super.onError(errorTxt);
                        if (isActivityFinish) return;
                        comboCount = 0;

                    }

                    @Override
                    public void onJsonResData(JSONObject data) {
                        super.onJsonResData(data);
                        if (mView == null) return;
                        if (isActivityFinish) return;
                        RecognResult recognResult = data.getObject("recognitionResult", RecognResult.class);
                        downImgFile(recognResult.imageurl, correctPath);
                    }
                });
            }
        });

    }

    private void saveBitmap(final String preFileName, final Bitmap bitmap) {
        // The JPEG write runs on the pool, off the caller's thread; the file name matches the
        // entry's incrrectActionUrl.
        ThreadUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.saveBitmap(FileUtils.getStorageCacheDir(GlobalUtils.getContext()), preFileName + "_error.jpg", bitmap);
            }
        });
    }

    public void setBgSound(float fragment) {
    }

    public void setDDSound(float percent) {


    }

    public void setTipsSound(float volume) {

        tipsPlayer.setPlayerVolume(volume);
    }

    /**
     * Blends completion and precision as 0.4 * played ms / course ms + 0.6 * (1 - errors / checks)
     * and maps the result to 2 to 5 stars. E.g. 120000 of 150000 ms and 3 errors in 10 checks give
     * 0.32 + 0.42 = 0.74, which is 5 stars; no checks at all gives 2.
     */
    public int getStars(float playComplatePrecent) {
        // playComplatePrecent:完成率
        if (actionCountList.size() == 0) return 2;
        float precision = 1.0f - ((float) actionErrorList.size() / (float) actionCountList.size());

        double score = 0.4f * (playComplatePrecent / Long.parseLong(mStartModel.videoMillisecond))
                + 0.6 * precision;

        MLog.d("__________score:" + score);
        MLog.d("__________millsTime:" + playComplatePrecent + "___second:" + Long.parseLong(mStartModel.videoMillisecond));
        int star = 0;
        // Bands: up to 0.3 is 2 stars, up to 0.5 is 3, up to 0.7 is 4, and above 0.7 is 5.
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
     * Same ratio as the other scores, but 0 with no checks and exactly 1 with no errors; e.g. 2
     * errors in 8 checks give 0.75.
     */
    float getPrecision() {
        if (actionCountList == null || actionCountList.isEmpty()) {
            Log.d("Precision", "actionCountList is empty");
            return 0.0f;
        } else if (actionErrorList == null || actionErrorList.isEmpty()) {
            Log.d("Precision", "actionCountList is 1");
            return 1.0f;
        } else {
            return 1.0f - ((float) actionErrorList.size() / (float) actionCountList.size());
        }
    }

    /**
     * Gates: only during an action, at most once per 3000 ms, and only in nodeType 2. lastTipsTime
     * is stamped before the nodeType check, so a call outside nodeType 2 still holds off the next
     * one for 3 s.
     */
    public void setAnimAndAudio(final int animType, final String audioName) {
        if (!isInAction) {
            return;
        }
        if (System.currentTimeMillis() - lastTipsTime < 3000) {
            return;
        }
        lastTipsTime = System.currentTimeMillis();
        if (nodeType == 2 && mView != null) {
            // Posted to the main handler because recognition callers run on pool threads.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mView.setAnimation(animType, audioName);
                }
            });

            // Stops the previous feedback sound so prompts do not overlap; the sound pool is
            // called on the caller's thread.
            if (tipsVoiceId != 0) {
                bgSoundPoolHelper.stop(tipsVoiceId);
            }
            tipsVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + audioName, 1, 0, 1);
        }
    }

    /**
     * Error tips have no 3 s throttle. The previous feedback sound is stopped even when audioName
     * is empty, so a text-only tip silences an earlier one.
     */
    public void setTipsAndAudio(final String tipsText, final String audioName) {
        if (!isInAction) {
            return;
        }
        if (nodeType == 2 && mView != null) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mView.showErrorTips(tipsText, audioName);
                }
            });

            if (tipsVoiceId != 0) {
                bgSoundPoolHelper.stop(tipsVoiceId);
            }
            if (!TextUtils.isEmpty(audioName)) {
                tipsVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + audioName, 1, 0, 1);
            }
        }
    }

    /**
     * Handles CalFrameDelegate's per-check verdict for non-"3" modules: 0 is correct, -1 and 1 are
     * wrong with a condition-specific prompt, and -2 and -3 prompt only after 5 s without a scored
     * check.
     */
    public class MGainResultListener implements CalFrameDelegate.OnGainResultListener {

        @Override
        public void onResult(StandardConditonsModel resultModel, byte result) {
            MLog.d(TAG, "MGainResultListener:onResult--result =" + result);
            switch (result) {
                case 0:
                    // A correct check on a jumping node still counts as an error when the view
                    // reports no jump.
                    actionCountList.add("");
                    resetErrorTipsStartTimes();
                    float score = new Random().nextFloat() * 25f + 70;
                    // Stored unformatted, e.g. "83.45678", unlike the one-decimal strings set in
                    // getBody.
                    currentActionScore = String.valueOf(score);
                    actionScores.add(score);
                    if (mCurrentVideo.containJump && !mView.isJump()) {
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
                case -1:
                    // 动作不标准，随机打40~65分
                    actionCountList.add("");
                    actionErrorList.add("");
                    resetErrorTipsStartTimes();
                    float precent = new Random().nextFloat() * 25f + 40;
                    currentActionScore = String.valueOf(precent);
                    actionScores.add(precent);
                    if (mCurrentVideo.containJump && !mView.isJump()) {
                        setTipsAndAudio("跳一跳", "");
                    } else {
                        if (resultModel != null) {
                            // Case -1 uses the A2X prompt and case 1 the B2Y prompt of the matched
                            // condition; without a condition model no tip is shown, but the error
                            // is still counted.
                            setTipsAndAudio(resultModel.innerErrorLimitA2XPrompt, "");
                        }
                    }

                    break;
                case 1:
                    // 动作不标准，随机打40~65分
                    actionCountList.add("");
                    actionErrorList.add("");
                    resetErrorTipsStartTimes();
                    float precent2 = new Random().nextFloat() * 25f + 40;
                    currentActionScore = String.valueOf(precent2);
                    actionScores.add(precent2);
                    if (mCurrentVideo.containJump && !mView.isJump()) {
                        setTipsAndAudio("跳一跳", "");
                    } else {
                        if (resultModel != null) {
                            setTipsAndAudio(resultModel.innerErrorLimitB2YPrompt, "");
                        }
                    }

                    break;
                case -2:
                    //站立静止检测介入
                    if ("4".equals(mCurrentVideo.actionClassify) || mView.isMove()) {
                        // Class "4" or a moving user uses the out-of-area wait and the essentials
                        // prompt, and others use the no-movement wait. E.g. with notMoveStartTime
                        // set at action start, a -2 at 3 s is ignored and one at 6 s prompts and
                        // restarts both waits.
                        if (notInCheckAreaStartTime > 0 && (System.currentTimeMillis() - notInCheckAreaStartTime) > 5 * 1000) {
                            currentActionScore = String.valueOf(0f);
                            actionScores.add(0f);
                            setTipsAndAudio(mCurrentVideo.actionEssential, "");
                            resetErrorTipsStartTimes();
                            // Class "4" gets the prompt without an error count.
                            if (!"4".equals(mCurrentVideo.actionClassify)) {
                                actionCountList.add("");
                                actionErrorList.add("");
                            }

                        }
                    } else {
                        if (notMoveStartTime > 0 && (System.currentTimeMillis() - notMoveStartTime) > 5 * 1000) {
                            currentActionScore = String.valueOf(0f);
                            actionScores.add(0f);
                            setTipsAndAudio("跟着教练动起来", "");
                            resetErrorTipsStartTimes();
                            actionCountList.add("");
                            actionErrorList.add("");

                        }
                    }


                    break;
                case -3:
                    // Same gates and prompts as -2, but never counted in actionCountList or
                    // actionErrorList, so it affects only the score average.
                    if ("4".equals(mCurrentVideo.actionClassify) || mView.isMove()) {
                        if (notInCheckAreaStartTime > 0 && (System.currentTimeMillis() - notInCheckAreaStartTime) > 5 * 1000) {
                            currentActionScore = String.valueOf(0f);
                            actionScores.add(0f);
                            setTipsAndAudio(mCurrentVideo.actionEssential, "");
                            resetErrorTipsStartTimes();
                        }
                    } else {
                        if (notMoveStartTime > 0 && (System.currentTimeMillis() - notMoveStartTime) > 5 * 1000) {
                            currentActionScore = String.valueOf(0f);
                            actionScores.add(0f);
                            setTipsAndAudio("跟着教练动起来", "");
                            resetErrorTipsStartTimes();
                        }
                    }

                    break;
            }

        }


        @Override
        public void onWakeUpProcess(float wutime) {
        }
    }

    /**
     * Called after each scored check so the 5 s waits count from the latest one.
     */
    public void resetErrorTipsStartTimes() {
        notInCheckAreaStartTime = System.currentTimeMillis();
        notMoveStartTime = System.currentTimeMillis();
    }

    /**
     * Same blend as getStars(float) without the bands; returns 0 when there are no checks.
     */
    public double getScore(float playComplatePrecent) {
        // playComplatePrecent:完成率
        if (actionCountList.isEmpty()) return 0;
        float precision = 1.0f - ((float) actionErrorList.size() / (float) actionCountList.size());

        double score = (0.4f * (playComplatePrecent / Long.parseLong(mStartModel.videoMillisecond)) + 0.6 * precision);
        return score;
    }

    /**
     * 获取平均分
     */
    public double getScore() {
        // Mean of actionScores on the 0 to 100 scale, e.g. 70, 80 and 90 give 80; returns 0 when
        // the list is empty.
        float totalScore = 0;
        if (actionScores == null || actionScores.size() == 0) {
            return 0;
        }
        for (int i = 0; i < actionScores.size(); i++) {
            totalScore += actionScores.get(i);
        }
        totalScore = totalScore / (actionScores.size());
        return totalScore;
    }

    /**
     * Bands a 0 to 1 blend such as getScore(float) into 2 to 5 stars, with the same cut-offs as
     * getStars(float).
     */
    public int getStars(double score) {
        int star = 0;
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

    public String getCourseOnlyKey() {
        // Key for the session's resume position, which exitPlay stores and playEnd deletes.
        return mStartModel.moduleId + "_" + mStartModel.courseId + "_" + mStartModel.courseSeq;
    }

    public String getCurrentActionScore() {
        return currentActionScore;
    }

    public int getProgressTime() {
        return mProgressTime;
    }

    public double getActinConsumeKcal() {
        // Rounded up, e.g. 7.1 gives 8.0.
        return Math.ceil(mActinConsumeKcal);
    }

    public boolean isPlaying() {
        // Also true before the first pause, since isPause starts false.
        return !isPause;
    }

    public float getActionCorrect() {
        if (actionCountList.isEmpty()) return 0;
        // Percentage to one decimal with a floor of 10: 3 errors in 40 give 92.5, while 19 errors
        // in 20 give 5.0, which rounds to 5 and is raised to 10.
        float correct = 1.0f - ((float) actionErrorList.size() / (float) actionCountList.size());
        correct = new BigDecimal(correct * 100).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        correct = (Math.round(correct) <= 10 ? 10 : correct);
        return correct;
    }

    private void downImgFile(String imgUrl, String path) {
        if (imgUrl == null) return;

        // Downloads to the exact file path (false means it is not a directory) with 2 retries; the
        // listener only logs, so a failed download leaves the reference image missing.
        FileDownloader.getImpl().create(imgUrl)
                .setPath(path, false)
                .setAutoRetryTimes(2)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(imgUrl)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {

                        MLog.d("down error" + "\n" +
                                task.getUrl() + "\n" +
                                e.getMessage());

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        MLog.d("down complete" + "\n" +
                                task.getUrl() + "\n" +
                                task.getPath());
                    }
                }).start();
    }
}
