/*
 * Runs a guided workout course. It walks an ordered list of course nodes and, for each one, plays
 * an intro phase, a transition countdown and a timed follow-along phase, all paced by 100 ms
 * RxJava interval ticks observed on the main thread. During the follow phase it asks the view for
 * camera frames at spaced moments; the getBody overloads score each frame, either through the
 * recognition service or by local angle analysis, record attempts and errors, and fire feedback
 * animations and sounds limited to one per 3 seconds. The fields nodeType, mCurrentPostion,
 * mCurrentPlayTime and mIntroPauseTime are shared between the tick callbacks and the pause/resume
 * methods, so a phase can continue where it stopped. init must run before any play call; playEnd
 * (after the last node) or exitPlay (when the user leaves) totals time, calories and accuracy,
 * posts them through SportPlanApi and hands a CompleteResult to the view.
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
import com.health.videoplay.util.AngleCalculateHelper;
import com.health.videoplay.util.BitmapUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * State is changed both from main-thread tick callbacks and from background runnables in getBody;
 * only isPause is volatile, and the lists and counters are plain fields.
 */
public class VideoPlayPresenter {

    private static final String TAG = "VideoPlayPresenter";

    /**
     * Course module type; the value "3" skips intros, starts the follow video at once and requests
     * frames only at the node's own detection times (see isZhCourse).
     */
    private String mModuleType;
    /**
     * Completion flag reported to the server and to the result; playEnd and exitPlay set it to
     * false when any node lacks isPlayComplete.
     */
    private boolean isFinish = true;
    private IVideoPlayView mView;
    /**
     * The context is held weakly and is only read in initPlayer to build the tips player.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Ordered nodes from the start model; mCurrentPostion indexes it, and reaching its size ends
     * the course.
     */
    private List<SportExecuteModel.NodeAxisEntity> mVideoNodesList;
    /**
     * Shared sound pool that plays the background loop, the per-second clock sound and the short
     * feedback clips; its streams are addressed by the ids in bgVoiceId, didaVoiceId and
     * tipsVoiceId.
     */
    private SoundPoolHelper bgSoundPoolHelper;

    /**
     * Plays queued voice prompts: intro announcements, explanations, encouragement and the
     * last-seconds cue.
     */
    private MediaPlayerHelper tipsPlayer;

    /**
     * mIntroTimer ticks the intro phase and mDidaSub ticks the follow phase; every restart
     * unsubscribes the old subscription first, so at most one stream of each kind drives the
     * counters.
     */
    private Subscription mDidaSub, mIntroTimer;
    /**
     * Phase of the current node: 1 intro, 2 follow-along, 3 transition countdown. play and
     * handlerResume branch on it, and feedback is shown only while it is 2.
     */
    public int nodeType;
    /**
     * Course-wide elapsed milliseconds, raised by 100 on every intro and follow tick; it is passed
     * with each camera request and used as the total time by exitPlay.
     */
    public int mProgressTime = 0;
    public SportExecuteModel.NodeAxisEntity mCurrentVideo; //当前播放的video
    public SportExecuteModel.NodeAxisEntity mNextVideo; //下一个播放的video
    /**
     * Set by init and cleared the first time a follow phase reaches its tenth second.
     */
    private boolean initFirstTenSeccondCal = true;
    /**
     * Body of the summary upload: totalActionCount, courseTimeLen in seconds, exitNodeNum
     * (refreshed on every follow tick), finish and executeList.
     */
    private Map<String, Object> courseMap;
    private boolean isSaveHeat = false;

    private JsonCache mJsonCacheDb;

    private List<String> actionCountList;//备份下每个动作的key
    private List<String> actionErrorList;//备份下出错动作的key
    /**
     * Error records shown on the result screen. Each one holds the node name, the reference image
     * path, the saved frame path, the advice text, a score and the detection time.
     */
    private List<IncrrectActionListModel> actions;
    private int comboCount; //连续正确次数
    private int incrrectComboCount;//出错次数
    private String transitionVideoPath;
    /**
     * Holds one map per node whose follow phase ended (finish true) and, after exitPlay, one for
     * the interrupted node (finish false). The keys are followMillisecond, exampleMillisecond,
     * consumedKcal, exerciseKind, actionId and nodeNum, and the totals in playEnd and exitPlay
     * cast the values back by those types.
     */
    public List<Map<String, Object>> actionList;

    /**
     * Sound pool stream ids; 0 means no stream has been started yet, and the stop and pause calls
     * are skipped for it.
     */
    private int tipsVoiceId, bgVoiceId, didaVoiceId;

    /**
     * Volatile because getBody's background runnables read it as well as the main-thread tick
     * callbacks.
     */
    private volatile boolean isPause = false;
    /**
     * Counted in 100 ms ticks, not milliseconds: a follow phase paused after 4.5 s stores 45, and
     * exitPlay multiplies by 100 to get 4500 ms.
     */
    private long mCurrentPlayTime;//临时记录当前播放时间
    private double mActinConsumeKcal;//运动消耗总热量
    public SportExecuteModel mStartModel;
    /**
     * Follow-phase millisecond of the last camera request; it is reset to 0 at each new follow
     * phase and compared against to space the requests.
     */
    private long lastRecognMills;

    /**
     * Wall-clock marks used only to log how long the intro lasted.
     */
    private long explationVideoStartTime, explationVideoEndTime;

    /**
     * actionCode of the last frame that getBody scored.
     */
    private String mLastPostion;

    /**
     * Index of the current node; init clamps it, and the navigation methods move it before calling
     * play.
     */
    private int mCurrentPostion;
    /**
     * True only from the start to the end of a follow phase. setAnimAndAudio and setTipsAndAudio
     * do nothing while it is false, so recognition results that arrive after the phase are not
     * shown.
     */
    private boolean isInAction;

    /**
     * Latest per-frame score as text, read by the view through getCurrentActionScore.
     */
    private String currentActionScore = "0.0";
    /**
     * Scores from the local analysis in the second getBody overload; getScore() averages them.
     */
    private List<Float> actionScores;

    /**
     * Wall-clock start and end of the session, used only for the log in playEnd.
     */
    private long videoStartTime, videoEndTime;

    /**
     * Only stores the view. init must be called before any playback method, because the node list
     * and the players are created there.
     */
    public VideoPlayPresenter(IVideoPlayView videoViewView) {
        mView = videoViewView;
    }

    /**
     * Resets all per-session state for the given course and starting node, sums the course
     * duration and heat, and starts the intro of the chosen node. videoMillisecond must parse as
     * an integer count of milliseconds: "90000" becomes courseTimeLen "90", and a non-numeric
     * value throws NumberFormatException.
     */
    public void init(Context context, SportExecuteModel startModel, int pos) {
        isSaveHeat = false;
        mWeakReference = new WeakReference<>(context);
        mStartModel = startModel;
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
        mCurrentPlayTime = 0;
        mCurrentPostion = pos;
        courseMap.put("totalActionCount", mStartModel.actionCount);
        courseMap.put("courseTimeLen", String.valueOf(Integer.parseInt(mStartModel.videoMillisecond) / 1000));
        // A start at or beyond the last node restarts from the first: with 5 nodes, pos 4 or 7
        // becomes 0, while pos 3 is kept.
        if (mCurrentPostion >= mVideoNodesList.size()-1) {
            mCurrentPostion = 0;
        }
        initPlayer();
        mVideoTotalMilliens = 0;
        mVideoTotalHeat = 0;
        comboCount = 0;
        incrrectComboCount = 0;
        // Adds intro and follow time plus a fixed 230 ms per node; three nodes of 10000 ms intro
        // and 30000 ms follow give 3 × 40230 = 120690 ms.
        for (SportExecuteModel.NodeAxisEntity nodeAxisEntity : mVideoNodesList) {
            mVideoTotalMilliens += nodeAxisEntity.exampleMillisecond;
            mVideoTotalMilliens += nodeAxisEntity.followMillisecond;
            mVideoTotalMilliens += (long) 230;
            mVideoTotalHeat += nodeAxisEntity.consumableKcal;
        }

        // Every node starts in intro mode, so play dispatches to playIntro.
        nodeType = 1;
        // Countdown clip in the video cache directory. playActionVideo also compares this path
        // with the view's current path to tell whether the view is still showing the countdown.
        transitionVideoPath = FileUtils.getVideoFileCache() + "/1zhuan.mp4";
        play();
        videoStartTime = System.currentTimeMillis();
    }

    //初始化相关的音频播放器
    void initPlayer() {
        // The sound pool comes from a shared singleton, while a new tips player is built on the
        // stored context each time init runs.
        bgSoundPoolHelper = SoundPoolHelper.Companion.getInstance();
        tipsPlayer = new MediaPlayerHelper(mWeakReference.get(), 1);
    }

    /**
     * Computed in init and returned unchanged by getTotalMilliens.
     */
    private long mVideoTotalMilliens;
    /**
     * Sum of consumableKcal over all nodes; getTotalHeat rounds it up.
     */
    private double mVideoTotalHeat;

    public long getTotalMilliens() {
        return mVideoTotalMilliens;
    }

    /**
     * Rounds the summed node heat up: 12.2 kcal gives 13.0.
     */
    public double getTotalHeat() {
        return Math.ceil(mVideoTotalHeat);
    }

    /**
     * Dispatches the current node to the handler for nodeType after cancelling both tick streams,
     * so a resume never leaves two streams counting at once.
     */
    public void play() {
        if (mView == null)
            return;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed())
            mDidaSub.unsubscribe();

        if (mIntroTimer != null && !mIntroTimer.isUnsubscribed()) {
            mIntroTimer.unsubscribe();
        }
        // Past the last node the course ends instead of indexing the list.
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        // Reloads mCurrentVideo from the position, so callers move between nodes by changing
        // mCurrentPostion and nodeType and then calling play.
        isPause = false;
        mCurrentVideo = mVideoNodesList.get(mCurrentPostion);
        if(nodeType == 1){
            playIntro();
        } else if(nodeType == 2){
            playActionVideo();
        } else if(nodeType == 3){
            //播放过渡视频
            mView.playCoutDown(transitionVideoPath);
        }
        // Restarts the view's timer for every phase, including the countdown.
        mView.startTimer();

    }

    /**
     * Jumps to any node and starts it from its intro with the saved follow and intro offsets
     * cleared. A position at or past the end finishes the course; callers must pass a non-negative
     * index.
     */
    public void playVideoByPosition(int pos) {
        mCurrentPostion = pos;
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        nodeType = 1;
        mCurrentPlayTime = 0;
        mIntroPauseTime = 0;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed())
            mDidaSub.unsubscribe();
        play();
    }

    /**
     * Moves to the next node, starting from its intro, and calls playEnd after the last node. It
     * is reached through playRest, both when a follow phase ends and when a node has no follow
     * time.
     */
    public void playNextVideo() {
        mCurrentPostion++;
        if (mCurrentPostion >= mVideoNodesList.size()) {
            playEnd();
            return;
        }
        nodeType = 1;
        mCurrentPlayTime = 0;
        mIntroPauseTime = 0;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed())
            mDidaSub.unsubscribe();
        MLog.d(TAG,"____play next:"+mCurrentPostion);
        play();
    }

    /**
     * Steps back one node and restarts it from its intro. Callers must only use it when the
     * position is above 0, because play indexes the list without a lower-bound check.
     */
    public void playPreVideo() {
        mCurrentPostion--;
        nodeType = 1;
        mIntroPauseTime = 0;
        if (mDidaSub != null && !mDidaSub.isUnsubscribed())
            mDidaSub.unsubscribe();
        mCurrentPlayTime = 0;
        play();
    }

    /**
     * Pausing only sets the flag and silences the audio. Each running tick stream sees isPause on
     * its next tick, saves its tick count in mIntroPauseTime or mCurrentPlayTime, and unsubscribes
     * itself.
     */
    public void handlerPause() {
        isPause = true;
        MLog.d(TAG,"handlerPause:"+isPause+"__"+Thread.currentThread().getName());
        if (tipsPlayer != null)
            tipsPlayer.pause();
        if(bgVoiceId != 0)
            bgSoundPoolHelper.pause(bgVoiceId);
        if (mView != null) {
            mView.stopTimer();
        }
    }

    /**
     * Stops the view timer and the follow stream, and makes the intro stream and pending
     * recognition callbacks return early through isActivityFinish; the players are released
     * separately by destoryMedia.
     */
    public void onDestory() {
        MLog.d(TAG,"__presenter onDestory");
        isActivityFinish = true;
        if (mView != null)
            mView.stopTimer();
        if (mDidaSub != null && !mDidaSub.isUnsubscribed())
            mDidaSub.unsubscribe();
    }

    /**
     * Releases the tips player's media player and the shared sound pool. playEnd and exitPlay both
     * call it, so no audio method should run after either of them.
     */
    public void destoryMedia() {
        MediaPlayerHelper.desoroyMedia(tipsPlayer.getMediaPlayer());
        if (bgSoundPoolHelper != null)
            bgSoundPoolHelper.release();
    }

    /**
     * Set by onDestory and cleared by init; once it is true, tick streams stop and recognition
     * callbacks return early.
     */
    private boolean isActivityFinish;

    /**
     * Counts the entries in actionList, which after exitPlay also include the interrupted node.
     */
    public int getCompleteActionCount() {
        if (actionList != null)
            return actionList.size();
        else
            return 0;
    }

    /**
     * Returns the live list rather than a copy, so detections made later still appear in it.
     */
    public List<IncrrectActionListModel> getIncrrectActionList() {
        return actions;
    }

    public int getVideoPosition() {
        return mCurrentPostion;
    }

    /**
     * Reads the node at the current position, so it throws once the position has moved past the
     * last node.
     */
    public String getVideoPositionName() {
        return mVideoNodesList.get(mCurrentPostion).actionName;
    }

    private long restPauseTime;

    /**
     * Continues the phase that was paused. The intro calls playIntro, which picks up from
     * mIntroPauseTime. The follow phase goes through play, which re-enters playActionVideo at
     * mCurrentPlayTime without restarting the video. A countdown is simply replayed from its
     * start.
     */
    public void handlerResume() {
        isPause = false;
        if(nodeType == 1){//当前是介绍模式
            tipsPlayer.resume();
            playIntro();
            mView.startTimer();
        } else if(nodeType == 2){//当前是运动模式
            tipsPlayer.resume();
            play();
            mView.startTimer();
        } else if(nodeType == 3){
            //播放过渡视频
            mView.playCoutDown(transitionVideoPath);
        }
    }

    /**
     * Chooses between the side-standing and front-standing labels: direction "2" gives the side
     * label, any other value gives the front label, and no current node gives an empty string.
     */
    public String getSideText() {
        if(mCurrentVideo == null)
            return "";
        if("2".equals(mCurrentVideo.direction))
            return "侧面站立运动";
        else
            return "正面站立运动";
    }

    /**
     * Module type "3" courses skip intros and send frames only at the node's listed detection
     * times; the flag is also passed to the recognition request.
     */
    public boolean isZhCourse() {
        return "3".equals(mModuleType);
    }

    /**
     * Starts the intro of mCurrentVideo. Module type "3" goes straight to the follow phase.
     * Otherwise, a positive exampleMillisecond gets a 100 ms tick stream that drives the intro,
     * and a node without one starts its follow phase at once. In every case the name and
     * difficulty labels are refreshed at the end.
     */
    void playIntro() {
        if (mIntroTimer != null && !mIntroTimer.isUnsubscribed()) {
            mIntroTimer.unsubscribe();
        }
        //模块类型为3时不播放介绍，直接开始播放跟练视频
        if ("3".equals(mModuleType)) {
            nodeType = 1;
            if(bgVoiceId != 0)
                bgSoundPoolHelper.stop(bgVoiceId);
            // Restarts the node's looping background music at volume 0.2, stopping the previous
            // stream first so that only one loop plays.
            bgVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache()+"/"+mCurrentVideo.bgAudio.name, 5, -1, 0.2f);
            mView.timerZero();
            tipsPlayer.setIsPause(false);
            // Rebuilds course progress from scratch as the example, follow and rest time of every
            // earlier node: two earlier nodes of 10000 + 30000 + 5000 ms put node 2 at 90000 ms.
            mProgressTime = 0;
            for (int j = 0; j < mCurrentPostion; j++) {
                SportExecuteModel.NodeAxisEntity tempVideo1 = mVideoNodesList.get(j);
                mProgressTime += tempVideo1.followMillisecond;
                mProgressTime += tempVideo1.exampleMillisecond;
                mProgressTime += tempVideo1.restMillisecond;
            }
            isPause = false;
            mCurrentPlayTime = 0;
            playActionVideo();
        } else {
            if(mCurrentVideo.exampleMillisecond > 0L){
                //播放说明文字语音 然后播放视频
                long introTimeLength = mCurrentVideo.exampleMillisecond/100;
                long introVideoTime =  mCurrentVideo.exampleMillisecond/1000;
                MLog.d(TAG, "___intro time:" + introVideoTime);
                explationVideoStartTime = System.currentTimeMillis();
                nodeType = 1;
                tipsPlayer.setIsPause(false);
                mProgressTime += mIntroPauseTime;
                mView.timerZero();
                isPause = false;
                MLog.d(TAG,"___ispause:"+isPause+"__"+Thread.currentThread().getName());

                // With the 15000 ms example, tick 0 starts the video, the labels and the
                // announcement. Second 11 (tick 110) switches to the countdown, ticks 147 to 149
                // only return early, and tick 150 ends the stream.
                mIntroTimer = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .onBackpressureDrop()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long index) {
                                //index 以100毫秒为单位
                                if (index < introTimeLength - 4) {
                                    // Adds the tick count saved at a pause, so a resumed stream
                                    // continues: if the intro was paused at tick 52, the new
                                    // stream's first tick 0 is handled as 52. The offset is
                                    // applied only below four ticks before the end.
                                    index += mIntroPauseTime;
                                }
                                // Stores the current position as the resume offset and stops this
                                // stream; handlerResume starts a new one.
                                if (isPause || isActivityFinish) {
                                    mIntroPauseTime = index;
                                    if (!mIntroTimer.isUnsubscribed())
                                        mIntroTimer.unsubscribe();
                                    return;
                                }

                                // Course progress keeps advancing while the countdown is shown,
                                // since this stream ticks until the intro length is reached.
                                mProgressTime += 100;
                                // Once the intro is over, the follow video starts only while still in
                                // intro mode. Normally the countdown has already moved nodeType to
                                // 3, and the view carries on from there.
                                if (index >= introTimeLength) {
                                    if (!mIntroTimer.isUnsubscribed())
                                        mIntroTimer.unsubscribe();
                                    if (nodeType == 1) {
                                        playActionVideo();
                                    }
                                    mIntroPauseTime = 0;
                                    return;
                                }

                                // The last three ticks before the end only count progress.
                                if (index > introTimeLength - 4) {
                                    return;
                                }
                                // Only whole-second ticks do announcement or countdown work;
                                // itemPLayTime is the intro second.
                                if (index % 10 == 0) {//一秒
                                    float itemPLayTime = index / 10;//当前播放时间的秒值
                                    // Second 0 starts the node's video with its loop count, resets
                                    // the view's count and progress, and queues the announcement:
                                    // a silent clip, then the sequence, name, group count, number
                                    // and unit audio.
                                    if (itemPLayTime == 0) {//开始播放对应的视频不管是康复动作还是普通动作
                                        mView.playWithPath(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.actionVideo.name, mCurrentVideo.loopCount);
                                        String preName = "";
                                        if (mCurrentPostion > 0) {
                                            preName = mVideoNodesList.get(mCurrentPostion - 1).actionName;
                                        }
                                        String nextName = "";
                                        if (mCurrentPostion < mVideoNodesList.size() - 1) {
                                            nextName = mVideoNodesList.get(mCurrentPostion + 1).actionName;
                                        }
                                        MLog.d("actionName" + "____" + mCurrentVideo.actionName);
                                        // An empty difficulty keeps the default label. Codes 1–2,
                                        // 3–4 and 5 map to three levels, and any other code also
                                        // keeps the default.
                                        String difficulty = "普通";//actionDifficulty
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
                                        mView.setActionNames(preName, mCurrentVideo.actionName, nextName, difficulty);
                                        mView.setCurrentCount(0, mCurrentVideo.exerciseCount);
                                        mView.setVideoActionProgress(0);

                                        List<SportExecuteModel.MusicEntity> tipsListStr = new ArrayList<>();
                                        tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        tipsListStr.add(mCurrentVideo.actionSeqAudio);
                                        tipsListStr.add(mCurrentVideo.actionNameAudio);
                                        tipsListStr.add(mCurrentVideo.groupCountAudio);
                                        tipsListStr.add(mCurrentVideo.numberAudio);
                                        tipsListStr.add(mCurrentVideo.unitAudio);
                                        tipsPlayer.playListMedia(tipsListStr);
                                        mCurrentPlayTime = 0;
                                    } else if (itemPLayTime == introVideoTime - 4) {
                                        //打开过渡动画
                                        mIntroPauseTime = 0;
                                        // Four seconds before the intro ends, with the saved intro
                                        // offset already cleared, the view switches to the
                                        // countdown clip and nodeType becomes 3. A pause after
                                        // this point therefore resumes by replaying the countdown
                                        // instead of the intro.
                                        if(mView!=null){
                                            nodeType = 3;
                                            mView.playCoutDown(transitionVideoPath);
                                        }
                                    }
                                }
                            }
                        });

                // For these intros the background music starts when the stream is set up, not at
                // tick 0.
                if(bgVoiceId != 0)
                    bgSoundPoolHelper.stop(bgVoiceId);
                bgVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache()+"/"+mCurrentVideo.bgAudio.name, 5, -1, 0.2f);

            } else {//没有介绍动画，直接开始播放
                // A node without an example goes straight to the follow phase.
                playActionVideo();
            }
        }
        // The labels are set here at once, before the intro's tick 0 arrives 100 ms later. An
        // empty difficulty keeps the first default, and codes outside 1–5 fall to the switch
        // default.
        String preName = "";
        if(mCurrentPostion > 0) {
            preName = mVideoNodesList.get(mCurrentPostion - 1).actionName;
        }
        String nextName = "";
        if(mCurrentPostion < mVideoNodesList.size() -1 ) {
            nextName = mVideoNodesList.get(mCurrentPostion + 1).actionName;
        }
        MLog.d("actionName"+"____"+mCurrentVideo.actionName);
        String difficulty = "初级";//actionDifficulty
        if (mCurrentVideo != null && !TextUtils.isEmpty(mCurrentVideo.actionDifficulty)) {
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
        mView.setActionNames(preName, mCurrentVideo.actionName, nextName, difficulty);
    }

    /**
     * Runs the follow phase of mCurrentVideo as a 100 ms tick stream. The stream updates the
     * repetition count and progress, requests camera frames, and plays per-second audio; at the
     * end it records the node and moves on. A node without follow time goes straight to playRest.
     */
    public void playActionVideo() {
        isInAction = true;
        explationVideoEndTime = System.currentTimeMillis();
        MLog.d(TAG, "video explain length=" + (explationVideoEndTime - explationVideoStartTime) + ",actionCode = " + mCurrentVideo.actionCode);
        if (mCurrentVideo.followMillisecond > 0L) {//播放视频
            lastRecognMills = 0;
            nodeType = 2;
            // Worked example: followMillisecond 30000, loopCount 3 and exerciseCount 12 give 300
            // ticks, 30 s, 10000 ms per video loop and 2.5 s per repetition, rounded to one
            // decimal.
            long actionTimeLength =  mCurrentVideo.followMillisecond / 100;
            long curVideoTime = mCurrentVideo.followMillisecond / 1000;
            int actionCount = mCurrentVideo.exerciseCount;
            MLog.d(TAG,"__________"+JSON.toJSONString(mCurrentVideo.postureDetectMilliseconds));
            float acionMillsTime = (float)mCurrentVideo.followMillisecond/mCurrentVideo.loopCount;
            float actionTime = Math.round((float)curVideoTime/actionCount*10)/10.0f;
            // The video restarts only on a fresh start or when the view still shows the countdown;
            // a resume after a pause keeps the video that is playing.
            if(mCurrentPlayTime==0||transitionVideoPath.equals(mView.getVideoPath())){
                mView.playWithPath(FileUtils.getVideoFileCache() + "/" + mCurrentVideo.actionVideo.name, mCurrentVideo.loopCount);
            }
            if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                mDidaSub.unsubscribe();
            }
            mDidaSub = Observable.interval(100, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long index) {
                            //index 以100毫秒为单位
                            courseMap.put("exitNodeNum", mCurrentVideo.nodeNum);
                            // Continues from the saved tick count, so after a pause at tick 45 the
                            // new stream's tick 0 is handled as 45.
                            index = index + mCurrentPlayTime;
                            // Saves the absolute tick count for the resume and stops this stream.
                            if (isPause || isActivityFinish) {
                                mCurrentPlayTime = index;
                                if (!mDidaSub.isUnsubscribed())
                                    mDidaSub.unsubscribe();
                                return;
                            }
                            // With the worked example at tick 125: 12500 ms into the phase, 12.5
                            // s, repetition 5 of 12 (12.5 / 2.5), and progress 12.5 / 30 × 100 ≈
                            // 41.7 %. The count is capped at exerciseCount.
                            long postureDetMill = index*100;
                            float npb = index/10.0f;
                            long numberIndex=(int)(npb/actionTime);
                            long currentActionCount = numberIndex>=actionCount?actionCount:numberIndex;
                            mProgressTime += 100;
                            mView.setVideoActionProgress(npb / curVideoTime * 100);
                            mView.setCurrentCount((int) currentActionCount, actionCount);
                            // For module type "3", a frame is requested only when one of the
                            // node's detection times falls in this tick's 100 ms window and more
                            // than 2000 ms have passed since the last request. A detection time of
                            // 23500 ms matches tick 235 and, with 10000 ms loops, is sent as
                            // offset 3500 within the loop.
                            if(isZhCourse()){
                                if(postureDetMill - lastRecognMills > 2000){//上一次识别和当前时间间隔大于2秒
                                    for (SportExecuteModel.PoseHumanBodyTime time : mCurrentVideo.postureDetectMillisecondInfoList) {
                                        //判断当前时间是否是匹配时间点  time.postureDetectMillisecond
                                        if (time.postureDetectMillisecond>=postureDetMill && time.postureDetectMillisecond < postureDetMill+100) {
                                            //转化为单次动作循环内的时间
                                            int millsIndex = Math.round(time.postureDetectMillisecond%acionMillsTime);
                                            mView.getBitmapForCamera(mCurrentVideo.actionCode,millsIndex,mProgressTime,time.labels);
                                            lastRecognMills = postureDetMill;
                                        }
                                    }
                                }
                            } else {
                                // Other courses request a frame whenever more than 1000 ms have
                                // passed. Because phase time moves in steps of 100, starting from
                                // 0 this gives requests at 1100, 2200, 3300 ms and so on.
                                if (postureDetMill - lastRecognMills > 1000) {//上一次识别和当前时间间隔大于一秒
                                    mView.getBitmapForCamera(mCurrentVideo.actionCode,0,mProgressTime,null);
                                    lastRecognMills = postureDetMill;
                                }
                            }
                            // At the last tick the node is recorded as finished, with its full
                            // example and follow time and its calories. The video and audio then
                            // pause, and the course either ends or moves to the next node's intro.
                            if (index >= actionTimeLength) {//时间到点动作结束
                                isInAction = false;
                                MLog.d(TAG,"_____ACTION END");
                                //dida over
                                mView.stopTimer();
                                if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                                    mDidaSub.unsubscribe();
                                }
                                Map<String, Object> map = new HashMap<>();
                                mCurrentVideo.isPlayComplete = true;
                                mActinConsumeKcal += mCurrentVideo.consumableKcal;
                                //动作进度完成
                                map.put("followMillisecond", mCurrentVideo.followMillisecond);
                                map.put("exampleMillisecond", mCurrentVideo.exampleMillisecond);
                                map.put("consumedKcal", mCurrentVideo.consumableKcal);
                                map.put("exerciseKind", mCurrentVideo.exerciseKind);
                                map.put("actionId", mCurrentVideo.actionId);
                                map.put("nodeNum", mCurrentVideo.nodeNum);
                                map.put("finish", true);
                                actionList.add(map);
                                mCurrentPlayTime = 0;
                                //暂停动作
                                mView.internalPauseVideo();
                                bgSoundPoolHelper.pause(bgVoiceId);
                                tipsPlayer.pause();
                                // The last node ends the course; any other node hands over to
                                // playRest.
                                if (mCurrentPostion >= mVideoNodesList.size()-1){
                                    playEnd();
                                } else {
                                    playRest();
                                }
                                return;
                            }
                            // From here on, index holds the phase second.
                            if (index % 10 == 0) {//一秒
                                index = index / 10;//当前播放时间的秒值
                                mView.setLog("along=" + index);
                                if (index > curVideoTime + 1) {
                                    if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                                        mDidaSub.unsubscribe();
                                    }
                                }

                                // Nothing per-second is played for a node without a video.
                                if (mCurrentVideo.actionVideo == null) {//视频为空跳出
                                    MLog.d(TAG, index + "____________________" + "  null" + "____" + curVideoTime);
                                    return;
                                }

                                if (index >= 10 && initFirstTenSeccondCal) {
                                    initFirstTenSeccondCal = false;
                                }

                                // Second 0 occurs only on a fresh start, never after a resume with
                                // a saved offset. It queues the explanation audio and, when
                                // encouragement clips exist, six silent clips followed by each
                                // clip with six more silent clips after it. The completion
                                // listener is cleared first.
                                if (index == 0) {//开始播放对应的视频不管是康复动作还是普通动作
                                    List<SportExecuteModel.MusicEntity> tipsListStr = new ArrayList<>();
                                    if(mCurrentVideo.actionExplainAudio!=null){
                                        tipsListStr.add(mCurrentVideo.actionExplainAudio);
                                    };
                                    if(mCurrentVideo.encourageAudio!=null&&mCurrentVideo.encourageAudio.size()>0){
                                        tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                        for(int i = 0;i <mCurrentVideo.encourageAudio.size();i++){
                                            tipsListStr.add(mCurrentVideo.encourageAudio.get(i));
                                            if(i< mCurrentVideo.encourageAudio.size()) {
                                                tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                                tipsListStr.add(new SportExecuteModel.MusicEntity("jy_one_empty.mp3", SportExecuteModel.MusicEntity.TYPE_AUDIO, SportExecuteModel.MusicEntity.WHERE_ZIP));
                                            }
                                        }
                                    }
                                    if(tipsListStr.size()>0){
                                        tipsPlayer.setTipVoiceCompleteListener(null);
                                        tipsPlayer.playListMedia(tipsListStr);
                                    }
                                }
                                double avka = mCurrentVideo.consumableKcal;
                                avka = avka / mCurrentVideo.followMillisecond * mCurrentPlayTime;
                                mActinConsumeKcal += avka;
                                // The clock sound plays once per second except in the last second,
                                // stopping the previous tick's stream first.
                                if (index < curVideoTime && mCurrentVideo.clockerAudio != null) {
                                    if(didaVoiceId != 0)
                                        bgSoundPoolHelper.stop(didaVoiceId);
                                    didaVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache()+"/"+mCurrentVideo.clockerAudio.name, 1, 0, 0.4f);
                                }
                                // The last-seconds cue plays six seconds before the end, at second
                                // 24 of a 30 s phase.
                                if (index == curVideoTime - 6 && mCurrentVideo.lastTimeAudio != null) {
                                    tipsPlayer.playMusicEntity(mCurrentVideo.lastTimeAudio);
                                }
                            }
                        }
                    });
        } else {//没有跟练视频，跳过
            playRest();
            return;
        }
    }

    private long lastShowErrorTime = 0;

    /**
     * Scores one camera frame through the recognition service. The work runs on a ThreadUtils
     * background thread and is dropped when paused or finished. Each response counts as one
     * attempt, and each reported error also counts as an error, so both lists feed the accuracy
     * figures. Errors reset the correct streak, fetch the reference image and save the frame;
     * clean results raise the streak and show praise.
     */
    public void getBody(Bitmap bitmap, final String actionCode, final long actionIndex, final long postureDetectMillisecond, final String points) {
        // actionName identifies the detection point and names the reference image file, while
        // fileName adds the detection time and the current time to the saved frame's name.
        final String actionName = actionCode + "_" + actionIndex;
        final String fileName = actionCode + "_" + postureDetectMillisecond + "_" + System.currentTimeMillis();

        if(bitmap == null) return;

        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(isActivityFinish || isPause) return;
                final String correctFilePath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap), actionName, actionCode, points, isZhCourse(), new RequestResultListener() {
                    @Override
                    public void onJsonResData(JSONObject jsonData) {
                        super.onJsonResData(jsonData);
                        if(mView==null) return;
                        if (isActivityFinish) {
                            return;
                        }
                        // An attempt is counted only when the service answers; onError leaves both
                        // lists unchanged.
                        actionCountList.add(actionName);
                        // Result fields are read from the recognitionResult object of the JSON
                        // response.
                        RecognResult result = jsonData.getObject("recognitionResult", RecognResult.class);
                        // Only the first reported error is used for the score, the advice and the
                        // record.
                        if (result.actionResult != null && result.actionResult.size() > 0) {//识别到错误
                            comboCount = 0;
                            //获取到的动作标准的图
                            downImgFile(result.imageurl, correctFilePath);
                            //当前的动作错误动作列表
                            IncrrectActionListModel model = new IncrrectActionListModel();
                            model.actionName = mCurrentVideo.actionName;
                            model.crrectActionUrl = "file://" + correctFilePath;
                            model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + fileName + "_error.jpg";
                            RecognResult.ActionResult actionResult = result.actionResult.get(0);
                            if (TextUtils.isEmpty(actionResult.score)) {
                                actionResult.score = "0.0";
                            }
                            // Empty advice and the no-person answer both become the keep-in-frame
                            // advice, so every detected error ends up in actions with non-empty
                            // text.
                            if (TextUtils.isEmpty(actionResult.text)) {
                                actionResult.text = "请保持全身在取景框内";
                            } else if ("没有检测到人体".equals(actionResult.text)) {
                                actionResult.text = "请保持全身在取景框内";
                            }
                            currentActionScore = actionResult.score;
                            model.score = actionResult.score;
                            model.actionSuggestion = actionResult.text;
                            model.actionTime = StringUtils.formatTimeLength((int) postureDetectMillisecond,"%02d'%02d\"");

                            if (!TextUtils.isEmpty(model.actionSuggestion)) {
                                actions.add(model);
                            }
                            actionErrorList.add(actionName);

                            incrrectComboCount++;
                            // needMove keeps the service's score and shows the move prompt. Other
                            // errors replace the displayed score with a random value from 40 up to
                            // 65 and show the service's advice and audio.
                            if (result.needMove) {
                                //太死板了，动一动
                                setAnimAndAudio(4, "动一动.mp3");
                            } else {
                                float thutt = new Random().nextFloat();
                                float thutt2 = thutt * 25 + 40;
                                currentActionScore = StringUtils.formatNum(thutt2, 1);
                                setTipsAndAudio(actionResult.text, actionResult.music);
                            }
                            // The frame is written as fileName_error.jpg, the name the error
                            // record already points to.
                            saveBitmap(fileName, bitmap);
                        } else {
                            //没有识别到错误
                            incrrectComboCount = 0;
                            // Nodes classified "4" show the node's key points with a score of 0
                            // and no praise. Other clean frames get a random score from 70 up to
                            // 95, and the perfect animation when it reaches 90, about one time in
                            // five.
                            if("4".equals(mCurrentVideo.actionClassify)){
                                currentActionScore = "0.0";
                                setTipsAndAudio(mCurrentVideo.actionEssential, "");
                            } else {
                                float thutt = new Random().nextFloat();
                                float thutt2 = thutt * 25 + 70;
                                currentActionScore = StringUtils.formatNum(thutt2, 1);
                                comboCount++;
                                if (thutt2 >= 90) {//太棒了，动作完美
                                    setAnimAndAudio(3, "完美.mp3");
                                } else {
                                    setAnimAndAudio(1, "太棒了，请继续保持.mp3");
                                }
                            }
                        }
                        mLastPostion = actionCode;
                    }

                    // Failures only break the correct streak.
                    @Override
                    public void onError(String message) {
                        if(mView==null) return;
                        super.onError(message);
                        if (isActivityFinish) return;
                        comboCount = 0;
                    }
                });
            }
        });
    }

    /**
     * Scores one frame locally with AngleCalculateHelper against the node's labels, using only the
     * first row of points; every call counts as an attempt up front. The branches run in order. If
     * no skeleton is detected, the score is 0 and the follow-the-coach tip shows. If there is no
     * movement and the node is not classified "4", the move prompt shows and an error is recorded.
     * An angle error gives its tip and a record. Otherwise, 90 or more shows the perfect animation
     * and anything lower shows the keep-going one.
     */
    public void getBody(Bitmap bitmap, final String actionCode, final long actionIndex, final long postureDetectMillisecond, final PointF points[][],final List<SportExecuteModel. HumanBodyLabelInfo> labelsInfo,final boolean isMove) {
        final String actionName = actionCode + "_" + actionIndex;
        final String fileName = actionCode + "_" + postureDetectMillisecond + "_" + System.currentTimeMillis();

        if(bitmap == null) return;

        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(isActivityFinish || isPause) return;
                final String correctFilePath = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + actionName + "_correct.jpg";
                actionCountList.add(actionName);
                AngleCalculateHelper.ActionResult ar = AngleCalculateHelper.calActionList(labelsInfo,points==null?null:points[0]);
                MLog.d("getBody__local","actionResult = "+ar);
                MLog.d("getBody__local","points = "+ JSON.toJSONString(points));
                currentActionScore = String.valueOf(ar.score);
                actionScores.add(ar.score);
                if(!mView.getPeopleSkeleton(points)){
                    ar.score = 0;
                    setTipsAndAudio("请跟着视频教练运动", "");
                } else if(!isMove && !"4".equals(mCurrentVideo.actionClassify)){
                    ar.score = 0;
                    setAnimAndAudio(4, "动一动.mp3");
                    IncrrectActionListModel model = new IncrrectActionListModel();
                    model.actionName = mCurrentVideo.actionName;
                    model.crrectActionUrl = "file://" + correctFilePath;
                    model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + fileName + "_error.jpg";
                    model.actionSuggestion = "动一动";
                    model.actionTime = StringUtils.formatTimeLength((int) postureDetectMillisecond,"%02d'%02d\"");
                    model.score = "0";
                    ar.score = 0;
                    if (!TextUtils.isEmpty(model.actionSuggestion)) {
                        actions.add(model);
                    }
                    actionErrorList.add(actionName);
                    saveBitmap(fileName,bitmap);
                } else if(ar.isError) {
                    setTipsAndAudio(ar.tips,ar.music);
                    IncrrectActionListModel model = new IncrrectActionListModel();
                    model.actionName = mCurrentVideo.actionName;
                    model.crrectActionUrl = "file://" + correctFilePath;
                    model.incrrectActionUrl = "file://" + FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + "/" + fileName + "_error.jpg";
                    model.actionSuggestion = ar.tips;
                    model.actionTime = StringUtils.formatTimeLength((int) postureDetectMillisecond,"%02d'%02d\"");
                    model.score = String.valueOf(ar.score);
                    if (!TextUtils.isEmpty(model.actionSuggestion)) {
                        actions.add(model);
                    }
                    actionErrorList.add(actionName);

                    saveBitmap(fileName,bitmap);
                } else if (ar.score >= 90){
                    //完美
                    setAnimAndAudio(3, "完美.mp3");
                } else {
                    //可以
                    setAnimAndAudio(1, "太棒了，请继续保持.mp3");
                }
                mLastPostion = actionCode;
                currentActionScore = String.valueOf(ar.score);
                actionScores.add(ar.score);
                // The frame is still sent to the service, but only to download the reference image
                // that the error records point to; the service's answer does not change the local
                // score.
                SportPlanApi.getBodyRecogn(BitmapUtils.bitmapToBase64(bitmap), actionName, actionCode, JSON.toJSONString(points), isZhCourse(), new RequestResultListener() {
                    @Override
                    public void onJsonResData(JSONObject jsonData) {
                        super.onJsonResData(jsonData);
                        if(mView==null) return;
                        if (isActivityFinish) {
                            return;
                        }
                        RecognResult result = jsonData.getObject("recognitionResult", RecognResult.class);
                        //获取到的动作标准的图
                        downImgFile(result.imageurl, correctFilePath);
                    }

                    @Override
                    public void onError(String message) {
                        if(mView==null) return;
                        super.onError(message);
                        if (isActivityFinish) return;
                        comboCount = 0;
                    }
                });
            }
        });
    }

    /**
     * Writes the frame to the storage cache on a background thread as fileName_error.jpg, the path
     * that getBody stores in incrrectActionUrl.
     */
    private void saveBitmap(final String fileName,final Bitmap bitmap){
        ThreadUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.saveBitmap(FileUtils.getStorageCacheDir(GlobalUtils.getContext()), fileName + "_error.jpg", bitmap);
            }
        });
    }

    public void setBgSound(float vol) {
    }

    public void setDDSound(float vol) {
    }

    /**
     * Changes only the tips player's volume.
     */
    public void setTipsSound(float vol) {
        tipsPlayer.setPlayerVolume(vol);
    }

    /**
     * Stars from a 0–1 score that is 40 % playTime over the course length and 60 % accuracy.
     * Example: 60000 of 120000 ms with 2 errors in 10 attempts gives 0.2 + 0.48 = 0.68, so 4
     * stars. With no attempts it returns 2.
     */
    public int getStars(float playTime) {
        int starts = 2;
        if (actionCountList.size() == 0)
            return starts;
        float rate = 1 - (float) actionErrorList.size() / actionCountList.size();
        double score = playTime / Long.parseLong(mStartModel.videoMillisecond) * 0.4f + rate * 0.6;
        MLog.d("__________score:" + score);
        MLog.d("__________millsTime:" + playTime + "___second:" + Long.parseLong(mStartModel.videoMillisecond));
        if (score <= 0.3f) {
            starts = 2;
        } else if (score > 0.3f && score <= 0.5f) {
            starts = 3;
        } else if (score > 0.5f && score <= 0.7f) {
            starts = 4;
        } else {
            starts = 5;
        }
        return starts;
    }

    /**
     * Accuracy as a fraction: 0 with no attempts, 1 with no errors, otherwise 1 − errors/attempts,
     * so 2 errors in 8 attempts gives 0.75.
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

        float rate = 1 - (float) actionErrorList.size() / actionCountList.size();
        return rate;

    }


    /**
     * Shows a feedback animation and plays its clip from the video cache, only during a follow
     * phase. A single shared lastShowErrorTime limits this method and setTipsAndAudio together to
     * one feedback per 3 s. The time is stored before the nodeType and view check, so a call
     * rejected by that check still starts the 3 s window. The view update is posted to the main
     * thread because getBody calls this from a background thread.
     */
    public void setAnimAndAudio(final int resId, final String audioName) {
        if(!isInAction) return;
        long time = System.currentTimeMillis();
        if(time-lastShowErrorTime<3000) return;
        lastShowErrorTime = time;
        if(nodeType!=2 || mView==null) return;

        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mView.setAnimation(resId, audioName);
            }
        });
        if(tipsVoiceId != 0)
            bgSoundPoolHelper.stop(tipsVoiceId);
        tipsVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache()+"/"+audioName, 1, 0, 1.0f);
    }

    /**
     * Shows a text tip with the same phase check and the same shared 3 s limit as setAnimAndAudio.
     * The previous feedback clip is always stopped, and a new one plays only when audioName is
     * non-empty.
     */
    public void setTipsAndAudio(final String tipsText, final String audioName) {
        if(!isInAction) return;
        long time = System.currentTimeMillis();
        if(time-lastShowErrorTime<3000) return;
        lastShowErrorTime = time;
        if(nodeType!=2 || mView==null) return;

        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mView.showErrorTips(tipsText, audioName);
            }
        });
        if(tipsVoiceId != 0)
            bgSoundPoolHelper.stop(tipsVoiceId);
        if(!TextUtils.isEmpty(audioName)) {
            tipsVoiceId = bgSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + audioName, 1, 0, 1.0f);
        }
    }

    /**
     * Uses the same 0–1 formula as getStars(float); playEnd and exitPlay multiply it by 100, so
     * the 0.68 example is reported as 68.0.
     */
    public double getScore(float playTime) {
        if (actionCountList.isEmpty()) {
            return 0.0f;
        }
        float rate = 1 - (float) actionErrorList.size() / actionCountList.size();
        double score = playTime / Long.parseLong(mStartModel.videoMillisecond) * 0.4f + rate * 0.6;
        return score;
    }

    /**
     * Mean of the locally computed scores, or 0 when none were recorded.
     */
    public double getScore(){
        if(actionScores==null||actionScores.size()==0) return 0.0f;
        float totalScore = 0;
        for (int i=0;i<actionScores.size();i++){
            totalScore = totalScore + actionScores.get(i);
        }
        double score = totalScore/actionScores.size();
        return score;
    }

    /**
     * Star bands for a 0–1 score: up to 0.3 gives 2, up to 0.5 gives 3, up to 0.7 gives 4, and
     * anything above gives 5.
     */
    public int getStars(double score) {
        int starts;
        if (score <= 0.3f) {
            starts = 2;
        } else if (score > 0.3f && score <= 0.5f) {
            starts = 3;
        } else if (score > 0.5f && score <= 0.7f) {
            starts = 4;
        } else {
            starts = 5;
        }
        return starts;
    }

    private long followVideoStartTime, followVideoEndTime;

    private long currentActionStartRegTime;//当前动作开始识别时间
    /**
     * Intro tick count saved at a pause and added back when the intro stream restarts; it is
     * cleared when moving to another node and when the countdown starts.
     */
    private long mIntroPauseTime;

    /**
     * Has no rest phase of its own and moves straight to the next node's intro.
     */
    void playRest() {
        MLog.d(TAG, "____play next:");
        playNextVideo();
    }

    /**
     * Ends the course after the last node. It releases media, tells the view, totals only the
     * nodes recorded in actionList, clears the saved resume position and uploads the summary.
     * Either upload outcome ends in playComplete, carrying the error text on failure or the server
     * prompt on success.
     */
    private void playEnd() {
        isSaveHeat = true;
        videoEndTime = System.currentTimeMillis();
        MLog.d("__video", "video total length=" + StringUtils.formatTimeLength((int) (videoEndTime - videoStartTime))
                +",videoStartTime="+videoStartTime+",videoEndTime="+videoEndTime);
        //动作完成
        destoryMedia();
        if (mView != null) {
            mView.playEnd();
        }

        double normalKcal = 0;//exerciseKind为1的动作消耗热量
        double convalKcal = 0;//exerciseKind为2的动作消耗热量

        // Time is the example plus follow time of the recorded nodes.
        int allTime = 0;
        int actionSize = actionList.size();
        for (int i = 0; i < actionSize; i++) {
            Map<String, Object> vm = actionList.get(i);
            long followTime = (long) vm.get("followMillisecond");
            long IntroTime = (long) vm.get("exampleMillisecond");
            allTime += followTime;
            allTime += IntroTime;
            // Calories are split by exerciseKind 1 and 2; any other kind adds to neither part nor
            // to the total.
            if ((int) vm.get("exerciseKind") == 1)
                normalKcal += (double) vm.get("consumedKcal");
            else if ((int) vm.get("exerciseKind") == 2)
                convalKcal += (double) vm.get("consumedKcal");
        }

        // Each figure is rounded up on its own, so parts of 1.2 and 1.2 kcal give 2 and 2 but a
        // total of 3.
        int normalKcalTemp = (int) Math.ceil(normalKcal);//三种消耗的热量
        int convalKcalTemp = (int) Math.ceil(convalKcal);
        int totalKcalTemp = (int) Math.ceil(normalKcal + convalKcal);

        float pm = (float) allTime;
        // Minutes, later rounded half-up to four decimals: 95000 ms gives 1.5833.
        double sm = pm / 1000 / 60;

        // The course has ended, so the resume position stored by exitPlay is removed.
        JsonCache cache = new JsonCache();
        cache.delete(getCourseOnlyKey());
        cache.close();
        for (SportExecuteModel.NodeAxisEntity nodeAxisEntity :mVideoNodesList){//课程是否完成判定
            if (!nodeAxisEntity.isPlayComplete) {
                isFinish = false;
                break;
            }
        }

        courseMap.put("finish", isFinish);
        courseMap.put("executeList", actionList);

        // The average-minutes string and the score scaled to 0–100 go into the upload, and the
        // result shows the score with one decimal.
        String actionAvageMin = String.valueOf(new BigDecimal(sm).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        double score = getScore(pm) * 100;
        final CompleteResult completeResult = new CompleteResult();
        completeResult.actionCount = actionSize;
        completeResult.heat = totalKcalTemp;
        completeResult.listModels = actions;
        completeResult.isFinish = isFinish;
        completeResult.score = StringUtils.formatNum(score, 1);
        completeResult.timeLength = String.valueOf(allTime);
        // The result pairs the time actually recorded with the planned total computed in init.
        completeResult.timeTotalLength = String.valueOf(mVideoTotalMilliens);
        SportPlanApi.saveCourseConsumeKcal(mStartModel, totalKcalTemp, normalKcalTemp, convalKcalTemp, actionAvageMin, score, courseMap, new RequestResultListener() {
            @Override
            public void onError(String message) {
                super.onError(message);
                if (mView != null) {
                    completeResult.errInfo = message;
                    mView.playComplete(completeResult);
                }
            }
            @Override
            public void onJsonResData(JSONObject jsonData) {
                super.onJsonResData(jsonData);
                if(mView==null) return;
                completeResult.propmtTxt = jsonData.getString("prompt");
                mView.playComplete(completeResult);
            }
        });

    }

    //这里保存播放数据，
    public void exitPlay() {
        // Runs when the user leaves mid-course. The resume record is written first, on every call,
        // under getCourseOnlyKey. The summary part runs only once per session through isSaveHeat,
        // which playEnd also sets, so leaving after the course has ended uploads nothing more.
        mJsonCacheDb = new JsonCache();
        // Stores position + 1 as text, so leaving during node 2 stores "3".
        mJsonCacheDb.insertOrUpdate(getCourseOnlyKey(), String.valueOf(mCurrentPostion + 1));
        mJsonCacheDb.close();
        destoryMedia();
        if (isSaveHeat)
            return;
        isSaveHeat = true;
        // A node counts as complete only if its follow phase reached the end; the current node is
        // then marked incomplete below.
        for (SportExecuteModel.NodeAxisEntity nodeAxisEntity :mVideoNodesList){//课程是否完成判定
            if (!nodeAxisEntity.isPlayComplete) {
                isFinish = false;
                break;
            }
        }

        Map<String, Object> map = new HashMap<>();
        // The interrupted node is added as unfinished, with its partial time and a proportional
        // share of its calories: 120 ticks of a 30000 ms node worth 10 kcal give 12000 ms and 4.0
        // kcal. Its example time is counted only when the follow phase had started.
        mCurrentVideo.isPlayComplete = false;
        //动作进度
        map.put("followMillisecond", mCurrentPlayTime * 100);
        if(mCurrentPlayTime>0){
            map.put("exampleMillisecond", mCurrentVideo.exampleMillisecond);
        }else{//跳过那瞬间是不做例举
            map.put("exampleMillisecond", 0L);
        }
        double avka = mCurrentVideo.consumableKcal;
        avka = avka / mCurrentVideo.followMillisecond * (mCurrentPlayTime * 100);
        map.put("consumedKcal", avka);
        map.put("exerciseKind", mCurrentVideo.exerciseKind);
        map.put("actionId", mCurrentVideo.actionId);
        map.put("nodeNum", mCurrentVideo.nodeNum);
        map.put("finish", false);
        actionList.add(map);
        courseMap.put("finish", isFinish);

        // Unlike playEnd, the total time here is the course-wide mProgressTime rather than a sum
        // over the records.
        int allTime = mProgressTime;
        int actionSize = actionList.size();
        double normalKcal2 = 0;//exerciseKind为1的动作消耗热量
        double convalKcal2 = 0;//exerciseKind为2的动作消耗热量
        for (int i = 0; i < actionSize; i++) {
            Map<String, Object> vm = actionList.get(i);
            if ((int) vm.get("exerciseKind") == 1)
                normalKcal2 += (double) vm.get("consumedKcal");
            else if ((int) vm.get("exerciseKind") == 2)
                convalKcal2 += (double) vm.get("consumedKcal");
        }

        int normalKcalTemp2 = (int) Math.ceil(normalKcal2);//三种消耗的热量
        int convalKcalTemp2 = (int) Math.ceil(convalKcal2);
        int totalKcalTemp2 = (int) Math.ceil(normalKcal2 + convalKcal2);

        float pm = (float) allTime;
        double sm = pm / 1000 / 60;
        courseMap.put("executeList", actionList);

        String actionAvageMin = String.valueOf(new BigDecimal(sm).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        double score = getScore(pm) * 100;

        final CompleteResult completeResult = new CompleteResult();
        completeResult.actionCount = actionSize;
        completeResult.heat = totalKcalTemp2;
        completeResult.listModels = actions;
        completeResult.isFinish = isFinish;
        completeResult.score = StringUtils.formatNum(score, 1);
        completeResult.timeLength = String.valueOf(allTime);
        completeResult.timeTotalLength = String.valueOf(mVideoTotalMilliens);

        if (totalKcalTemp2 != 0) {//消耗热量不为0时才提交
            SportPlanApi.saveCourseConsumeKcal(mStartModel, totalKcalTemp2, normalKcalTemp2, convalKcalTemp2, actionAvageMin, score, courseMap, new RequestResultListener() {
                @Override
                public void onError(String message) {
                    super.onError(message);
                    if (mView != null) {
                        completeResult.errInfo = message;
                        mView.playComplete(completeResult);
                    }
                }
                @Override
                public void onJsonResData(JSONObject jsonData) {
                    super.onJsonResData(jsonData);
                    if(mView==null) return;
                    completeResult.propmtTxt = jsonData.getString("prompt");
                    mView.playComplete(completeResult);
                }
            });
        } else {
            mView.playComplete(completeResult);
        }
    }

    /**
     * Key shared by exitPlay, which writes the resume position, and playEnd, which deletes it.
     */
    public String getCourseOnlyKey() {
        return mStartModel.moduleId + "_" + mStartModel.courseId + "_" + mStartModel.courseSeq;
    }

    public String getCurrentActionScore() {
        return currentActionScore;
    }

    public int getProgressTime() {
        return mProgressTime;
    }

    /**
     * Rounded-up running calorie counter fed by the follow phase.
     */
    public double getActinConsumeKcal() {
        return Math.ceil(mActinConsumeKcal);
    }

    /**
     * Reports only the pause flag, so it is also true before any playback starts and after the
     * course ends.
     */
    public boolean isPlaying() {
       return !isPause;
    }

    /**
     * Downloads a reference image to the given file path, which is treated as a file and not a
     * directory, with up to two automatic retries. A null URL is skipped, and the outcome is only
     * logged, so an error record may point to a file that never arrives.
     */
    private void downImgFile(String imgUrl, final String localFilePath) {
        if(imgUrl == null) return;
        FileDownloader.getImpl().create(imgUrl)
                .setPath(localFilePath, false)
                .setAutoRetryTimes(2)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(imgUrl)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        MLog.d("down error" + '\n' + task.getUrl() + "\n" + e.getMessage());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        MLog.d("down complete" + '\n' + task.getUrl() + "\n" + task.getPath());
                    }
                }).start();
    }

    /**
     * Accuracy in percent, rounded half-up to one decimal, with a floor of 10. For example, 1
     * error in 10 attempts gives 90.0, while any result that rounds to 10 or below, such as 18
     * errors in 20, returns 10. With no attempts it returns 0.
     */
    public float getActionCorrect() {
        if(actionCountList.isEmpty()) return 0;
        float retult = (1-(float) actionErrorList.size() / actionCountList.size())*100;
        BigDecimal b = new BigDecimal(retult);
        float f = b.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
        if(Math.round(f)<=10){
            return 10;
        }else{
            return f;
        }
    }
}
