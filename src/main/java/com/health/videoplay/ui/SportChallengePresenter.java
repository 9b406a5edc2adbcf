/*
 * Runs a multi-step exercise challenge parsed from JSON. Each step plays an explanation with a
 * countdown, then a 3-2-1 count-in, then an action phase in which camera pose frames are fed to
 * CalFrameDelegate; reps come back through MGainResultListener and wake-up gestures through
 * MWakeUpListener. One-second RxJava interval timers, held in timeCounter, drive both countdowns,
 * and finished steps append to three parallel result lists. The caller constructs the presenter
 * and calls start(); pause and resume follow from body absence or the back button, and exit()
 * posts the collected results and hands a summary to the view.
 */
package com.health.videoplay.ui;

import android.graphics.PointF;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.videoplay.R;
import com.health.videoplay.api.SportPlanApi;
import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.ChallengeHeatSaveModel;
import com.health.videoplay.ui.bean.SportChallengeExcuteModel;
import com.health.videoplay.ui.bean.StandardConditonsModel;
import com.health.videoplay.util.CalFrameDelegate;
import com.health.aisportcoach.util.DateUtil;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.MediaPlayerHelper;
import com.health.videoplay.util.RequestResultListener;
import com.health.videoplay.util.StringUtils;
import com.renlario.opengl.OnFrameListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 运动挑战Presenter
 */


public class SportChallengePresenter {

    public static final String TAG = "SportChallengePresenter";

    /**
     * While true, the timer subscribers skip their ticks and the frame listener reports the body
     * as present, so no absence pause can start.
     */
    private boolean isPause = false;//暂停
    /**
     * Written by timer and wake-up callbacks and read in the frame listener; it separates the
     * explanation phase from the action phase.
     */
    private volatile boolean isExplain = false;//正在讲解
    /**
     * True from pause() until resume(); while it is set, resumeByBackPressed only re-arms the
     * wake-up check instead of resuming.
     */
    private boolean isNobodyState;//nobody状态
    /**
     * Reset to 0 whenever a step's explanation or action phase starts, and kept at or below the
     * step's actionCounter.
     */
    private int correctCount = 0;//标准次数

    /**
     * 唤醒类型
     * 0：讲解唤醒，1：nobody唤醒
     */
    private int wakeUpType = -1;
    /**
     * Selects which progress bar MWakeUpListener updates; -1, set by clearWakeUpType, makes its
     * callbacks update nothing.
     */
    public static final int TYPE_WAKE_UP_EXPLAIN = 0;
    public static final int TYPE_WAKE_UP_NOBODY = 1;

    //用户身体不在屏幕内的时间
    private long noBodyOnScreenTime;

    //当前讲解剩余的秒数和总共的秒数
    private int currentExplainTotalTime;
    /**
     * Whole seconds, truncated from explainMillisecond: 15900 ms gives 15.
     */
    private int currentExplainRemainTime;

    //当前运动剩余时间
    private int currentActionTotalTime;
    /**
     * Counts down once per action tick and is 0 once the step is finished; exit() reads a positive
     * value as an unfinished step.
     */
    private int currentActionRemainTime;

    /**
     * 当前动作消耗能量总数
     */
    private double currentActionConsumeHeat;


    /**
     * Supplies the surface view, overlay and context, and receives every UI update.
     */
    private ISportChallengeView mView;
    private SportChallengeExcuteModel mModel;

    /**
     * Turns frames into rep results or wake-up progress, depending on the check type set on it.
     */
    private CalFrameDelegate mDelegate;

    /**
     * tipsPlayer plays short cues and spoken tips, and bgPlayer plays looping background music.
     */
    private MediaPlayerHelper tipsPlayer;
    private MediaPlayerHelper bgPlayer;

    /**
     * Holds the one-second countdown subscription that is running now; stopTimeCounter cancels it.
     */
    private Subscription timeCounter;

    /**
     * 记录 每个动作的标准次数
     */
    private List<Integer> actionCorrectCounts;

    /**
     * 记录 每个动作消耗热量
     */
    private List<Double> actionConsumeHeats;

    /**
     * 记录 每个动作运动时长
     */
    private List<Integer> actionActionTimeSeconds;

    /**
     * 课程总能量
     */
    private double courseTotalHeat;

    /**
     * 课程总时长
     */
    private long courseTotalFollowTimeMills;

    /**
     * 课程总次数
     */
    private int courseTotalTargetCount;


    /**
     * 当前运动的序号
     */
    private int actionIndex;

    /**
     * 开始运动的序号
     */
    private int startPosition;

    /**
     * Always the node at actionIndex; actionComplete moves it forward.
     */
    private SportChallengeExcuteModel.NodeAxisModel mCurrentNodeAxisModel;

    public SportChallengePresenter() {
    }

    /**
     * Throws RuntimeException when the JSON does not parse or when startPosition is outside
     * 0..nodeAxis.size()-1.
     */
    public SportChallengePresenter(ISportChallengeView view, String videoInfoJson, int startPosition) {
        mView = view;

        //初始化挑战运动数据
        mModel = JSON.parseObject(videoInfoJson, SportChallengeExcuteModel.class);

        MLog.d(TAG, "videoInfoJson = " + videoInfoJson);

        if (mModel == null) {
            MLog.e(TAG, "videoInfoJson 解析失败.");
            throw new RuntimeException("videoInfoJson 解析失败.");
        }

        actionCorrectCounts = new ArrayList<>();
        actionConsumeHeats = new ArrayList<>();
        actionActionTimeSeconds = new ArrayList<>();
        // Course totals cover every node, including any before startPosition: nodes of 30 and 20
        // kcal give courseTotalHeat 50.
        for (int i = 0; i < mModel.nodeAxis.size(); i++) {
            SportChallengeExcuteModel.NodeAxisModel nodeAxisModel = mModel.nodeAxis.get(i);
            courseTotalHeat += nodeAxisModel.consumableKcal;
            courseTotalFollowTimeMills += nodeAxisModel.followMillisecond;
            courseTotalTargetCount += nodeAxisModel.actionCounter;
        }

        mView.initTopStepView(startPosition, mModel.nodeAxis.size());

        initDelegate();
        initPlayer();

        // An empty nodeAxis makes every startPosition invalid, because size()-1 is -1.
        if (startPosition < 0 || startPosition > mModel.nodeAxis.size() - 1) {
            throw new RuntimeException("startPosition 不合法.");
        }
        actionIndex = startPosition;
        this.startPosition = startPosition;
        mCurrentNodeAxisModel = mModel.nodeAxis.get(actionIndex);
    }

    private void initDelegate() {
        mDelegate = new CalFrameDelegate();
        mDelegate.setGainResultListener(new MGainResultListener());
        mDelegate.setOnWakeUpListener(new MWakeUpListener());

        // Every frame first redraws the overlay, then forwards the points to the delegate and
        // tracks how long the body has been missing.
        mView.getSurfaceView().getRenderHelper().setOnFrameListener(new OnFrameListener() {
            @Override
            public void onFrame(PointF[] pts) {
                MLog.d(TAG, "setOnFrameListener-onFrame:");
                if (mView.getCircleView() != null) {
                    // The foot circle and points are drawn only when more than 13 points arrive;
                    // otherwise the circle goes to (0,0) and the points are cleared.
                    if (pts != null && pts.length > 13) {
                        mView.getCircleView().setPreWH(mView.getSurfaceView().getRenderHelper().getImageWidth(), mView.getSurfaceView().getRenderHelper().getImageHeight());

                        PointF pc = mView.getSurfaceView().getRenderHelper().getFootPoint(pts);
                        if (pc != null)
                            mView.getCircleView().setCircle(pc.x, pc.y);
                        else
                            mView.getCircleView().setCircle(0, 0);
                        if (GlobalUtils.isShowPoint()) {
                            PointF mapPoints[] = mView.getSurfaceView().getRenderHelper().mapAllPoint(pts);
                            mView.getCircleView().setPoint(mapPoints);
                        }
                    } else {
                        mView.getCircleView().setCircle(0, 0);
                        if (GlobalUtils.isShowPoint())
                            mView.getCircleView().setPoint(null);
                    }


                }

                // During a pause or the explanation, frames count as body-present and the absence
                // clock keeps restarting, so absence is measured only in the action phase.
                if (isPause || isExplain) {
                    noBodyOnScreenTime = System.currentTimeMillis();
                    mDelegate.onFrame(pts, true);
                } else {
                    boolean bodyOnScreen = mView.getSurfaceView().getRenderHelper().isBodyOnScreen(pts);
                    mDelegate.onFrame(pts, bodyOnScreen);

                    if (!bodyOnScreen) {

                        // A value of 0 means the clock has not started yet; the first absent frame
                        // stamps the current time.
                        if (noBodyOnScreenTime == 0) {
                            noBodyOnScreenTime = System.currentTimeMillis();
                        } else {
                            //5秒无人，本次运动停留在本页
                            long currentTimeMills = System.currentTimeMillis();
                            // Last seen at t and still absent at t+5001 ms gives pause(); the
                            // stamp is then renewed.
                            if (currentTimeMills - noBodyOnScreenTime > 5 * 1000) {
                                pause();
                                noBodyOnScreenTime = System.currentTimeMillis();
                            }
                        }
                    } else {
                        noBodyOnScreenTime = System.currentTimeMillis();
                    }
                }

            }
        });

    }

    /**
     * Background music loops at half volume under full-volume tips.
     */
    private void initPlayer() {
        bgPlayer = new MediaPlayerHelper(2);
        bgPlayer.setLooping(true);

        tipsPlayer = new MediaPlayerHelper(1);

        bgPlayer.setPlayerVolume(0.5f);
        tipsPlayer.setPlayerVolume(1.0f);

    }


    /**
     * Begins with the explanation of the node at startPosition.
     */
    public void start() {
        //播放讲解视频
        playExplainVideo();

    }

    /**
     * 页面关闭按钮点击时调用
     */
    public void pauseByBackPressed() {
        // Clearing the check conditions stops rep counting, and clearing the wake-up type makes
        // wake-up callbacks update nothing until a resume sets it again.
        stopTimeCounter();
        isPause = true;
        tipsPlayer.pause();
        bgPlayer.pause();
        mView.pauseVideo();
        clearWakeUpType();
        mDelegate.setActionCheckConditions(null);
    }


    /**
     * 页面resume按钮点击时调用
     */
    public void resumeByBackPressed() {
        // Inside the explanation the countdown restarts with the seconds still left; with 0
        // seconds left, take(0) completes at once and goes straight to the count-in.
        if(isExplain){
            isPause = false;
            bgPlayer.resume();
            mView.resumeVideo();
            setWakeUpType(TYPE_WAKE_UP_EXPLAIN);

            timeCounter = Observable.interval(1, TimeUnit.SECONDS)
                    .take(currentExplainRemainTime)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ExplainSubscriber());
            return;
        }
        // After an absence pause the user must wake up with a gesture; onWakeUpSuccess then calls
        // resume().
        if (isNobodyState) {

            setWakeUpType(TYPE_WAKE_UP_NOBODY);
        } else {
            isPause = false;
            bgPlayer.resume();
            mView.resumeVideo();

            mDelegate.setCheckType(CalFrameDelegate.TYPE_ACTION_CHECK);
            mDelegate.setActionCheckConditions(mCurrentNodeAxisModel.getAs());

            timeCounter = Observable.interval(1, TimeUnit.SECONDS)
                    .take(currentActionRemainTime)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ActionSubscriber());
        }
    }

    /**
     * 挑战运动计时，摄像头5秒捕获不到人
     */
    public void pause() {
        // Called from the frame listener after 5 seconds without a body; it freezes the timer,
        // media and video, then plays the wake-up audio.
        stopTimeCounter();
        isPause = true;

        tipsPlayer.pause();
        bgPlayer.pause();

        mView.pauseVideo();
        mView.showPauseView(true);
        isNobodyState = true;
        setWakeUpType(TYPE_WAKE_UP_NOBODY);
        tipsPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + getResStr(R.string.wakeup_audio));
    }


    /**
     * 唤醒动作，继续运动
     * 5秒捕获不到人
     */
    public void resume() {
        // Clears the absence state and restarts action checking, with a timer limited to the
        // seconds left in the step.
        isPause = false;
        bgPlayer.resume();

        mView.resumeVideo();
        mView.showPauseView(false);

        isNobodyState = false;
        clearWakeUpType();

        mDelegate.setCheckType(CalFrameDelegate.TYPE_ACTION_CHECK);
        mDelegate.setActionCheckConditions(mCurrentNodeAxisModel.getAs());

        timeCounter = Observable.interval(1, TimeUnit.SECONDS)
                .take(currentActionRemainTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ActionSubscriber());
    }

    /**
     * 播放动作讲解视频
     */
    public void playExplainVideo() {

        // Prepares a node: explanation UI and audio, an explain countdown and the action duration,
        // so the view shows the coming step before it starts.
        isExplain = true;
        //唤醒讲解
        setWakeUpType(TYPE_WAKE_UP_EXPLAIN);

        stopTimeCounter();
        mView.showExplainView(true);
        tipsPlayer.playListMedia(mCurrentNodeAxisModel.explainAudio);

        //播放BG
        bgPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + getResStr(R.string.explian_bg_audio));

        // Both durations are truncated to whole seconds, and the rep count resets for the new
        // node.
        currentExplainTotalTime = (int) (mCurrentNodeAxisModel.explainMillisecond / 1000f);
        currentExplainRemainTime = currentExplainTotalTime;
        correctCount = 0;
        mView.setExplainRemainTime(currentExplainRemainTime);
        mView.setExplainTitle(mCurrentNodeAxisModel.actionName);
        mView.setActionIndex(actionIndex);
        mView.setActionIndexMax(mCurrentNodeAxisModel.actionCounter);
        mView.setCompleteActionProgress(0);
        mView.setExplainTips(mCurrentNodeAxisModel.explainTextList);

        //设置站立运动时间
        currentActionTotalTime = (int) (mCurrentNodeAxisModel.followMillisecond / 1000f);
        currentActionRemainTime = currentActionTotalTime;
        mView.setActionRemainTime(currentActionRemainTime);

        // A direction of "2" labels the action as side-facing; any other value, null included,
        // labels it front-facing.
        if ("2".equals(mCurrentNodeAxisModel.direction)) {
            mView.setSide("侧面站立运动");
        } else {
            mView.setSide("正面站立运动");
        }
        // followMillisecond 30000 and actionCounter 20 give "30秒,20次" followed by the action name.
        mView.setActionName(mCurrentNodeAxisModel.followMillisecond / 1000 + "秒," + mCurrentNodeAxisModel.actionCounter + "次" + mCurrentNodeAxisModel.actionName);
        //开始倒计时
        timeCounter = Observable.interval(1, TimeUnit.SECONDS)
                .take(currentExplainRemainTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ExplainSubscriber());
        mView.startVideo(FileUtils.getVideoFileCache() + File.separator + mCurrentNodeAxisModel.actionVideo.name, 100);
    }

    /**
     * 播放 运动指令视频
     */
    public void playActionVideo() {
        // Reached when the count-in audio finishes; it starts rep detection and the action
        // countdown, beginning from the full follow time set in playExplainVideo.
        clearWakeUpType();
        stopTimeCounter();

        tipsPlayer.pause();
        // The video is resumed because the wake-up path paused it before the count-in.
        mView.resumeVideo();
        //播放BG
        bgPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + getResStr(R.string.train_bg_audio));

        // Heat and reps restart at zero, so each step records its own values.
        currentActionConsumeHeat = 0;
        correctCount = 0;
        isExplain = false;
        mDelegate.setCheckType(CalFrameDelegate.TYPE_ACTION_CHECK);
        mDelegate.setActionCheckConditions(mCurrentNodeAxisModel.getAs());
        timeCounter = Observable.interval(1, TimeUnit.SECONDS)
                .take(currentActionRemainTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ActionSubscriber());
    }

    /**
     * Records the step in progress if needed, releases resources, builds the save payload and
     * posts it; the view's complete() runs whether the request succeeds or fails.
     */
    public void exit() {
        if (mView != null)
            mView.showEndLoading();

        //当前动作未完成且尚未记录时，记录其数据
        if (currentActionRemainTime > 0 && actionCorrectCounts.size() < actionIndex - startPosition + 1) {
            actionCorrectCounts.add(correctCount);
            // Heat scales with the share of target reps: 40 kcal, target 20, 5 done gives 10 kcal.
            currentActionConsumeHeat = mCurrentNodeAxisModel.consumableKcal * correctCount / (double) mCurrentNodeAxisModel.actionCounter;
            actionConsumeHeats.add(currentActionConsumeHeat);
            // Seconds actually spent: a total of 30 with 12 left gives 18.
            actionActionTimeSeconds.add(currentActionTotalTime - currentActionRemainTime);
        }

        // Timers, the delegate and the players are released before the payload is built, so
        // nothing new is added to the lists after this point.
        destory();

        final ChallengeHeatSaveModel model = new ChallengeHeatSaveModel();
        model.recordDate = DateUtil.getFormatDate("yyyyMMdd");
        model.challengeId = mModel.challengeId;
        // Rounded up to whole kcal: 12.3 becomes 13.
        model.consumedKcal = (int) Math.ceil(getTotalConsumeHeat());
        model.quantity = StringUtils.secondsTransToMin(getTotalTakeTimeSeconds(), 4);
        model.userId = GlobalUtils.getUserId();

        final ChallengeHeatSaveModel.ChallengeConsumeModel challengeConsumeModel = new ChallengeHeatSaveModel.ChallengeConsumeModel();
        challengeConsumeModel.actionCount = getTotalCorrectActionCount();
        // courseSeq is 1-based, while actionIndex is 0-based.
        challengeConsumeModel.courseSeq = actionIndex + 1;
        challengeConsumeModel.exitNodeNum = mCurrentNodeAxisModel.nodeNum;
        // Only true on the last node with both countdowns at 0; after the last step actionComplete
        // zeroes the action time.
        challengeConsumeModel.finish = actionIndex >= mModel.nodeAxis.size() - 1 && currentActionRemainTime <= 0 && currentExplainRemainTime <= 0;
        challengeConsumeModel.moduleId = mModel.moduleId;
        challengeConsumeModel.moduleType = "6";
        challengeConsumeModel.videoMillisecond = courseTotalFollowTimeMills;

        List<ChallengeHeatSaveModel.ExecuteModel> list = new ArrayList<>();
        // The entries line up with nodeAxis by position, starting at startPosition.
        for (int i = 0; i < actionCorrectCounts.size(); i++) {
            ChallengeHeatSaveModel.ExecuteModel executeModel = new ChallengeHeatSaveModel.ExecuteModel();
            executeModel.actionCounter = mModel.nodeAxis.get(startPosition + i).actionCounter;
            executeModel.actionId = mModel.nodeAxis.get(startPosition + i).actionId;
            executeModel.actualCounter = actionCorrectCounts.get(i);
            // Each step's heat is rounded to 2 decimals before it is sent.
            executeModel.consumedKcal = StringUtils.formatNumToBD(actionConsumeHeats.get(i), 2).doubleValue();
            executeModel.exerciseKind = mModel.nodeAxis.get(startPosition + i).exerciseKind;
            list.add(executeModel);
        }
        challengeConsumeModel.executeList = list;

        model.challengeConsumeModule = challengeConsumeModel;

        final String json = JSON.toJSONString(model);
        MLog.d(TAG, "s = " + json);

        //退出时调用保存接口
        SportPlanApi.saveChallengeConsumeKcal(model, new RequestResultListener() {
            @Override
            public void onJsonResData(JSONObject jsonObject) {
                super.onJsonResData(jsonObject);
                if (mView != null) {
                    if (!challengeConsumeModel.finish) {
                        mView.complete(json, getTotalTakeTimeSeconds(), (int) (courseTotalFollowTimeMills / 1000), getTotalCorrectActionCount(), courseTotalTargetCount, getTotalConsumeHeat(), courseTotalHeat);
                    } else {
                        mView.complete(json, (int) (courseTotalFollowTimeMills / 1000), (int) (courseTotalFollowTimeMills / 1000), getTotalCorrectActionCount(), courseTotalTargetCount, getTotalConsumeHeat(), courseTotalHeat);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (mView != null) {
                    if (!challengeConsumeModel.finish) {
                        mView.complete(json, getTotalTakeTimeSeconds(), (int) (courseTotalFollowTimeMills / 1000), getTotalCorrectActionCount(), courseTotalTargetCount, getTotalConsumeHeat(), courseTotalHeat);
                    } else {
                        mView.complete(json, (int) (courseTotalFollowTimeMills / 1000), (int) (courseTotalFollowTimeMills / 1000), getTotalCorrectActionCount(), courseTotalTargetCount, getTotalConsumeHeat(), courseTotalHeat);
                    }
                }
            }
        });


    }

    /**
     * Sums the recorded step heats, giving 0 when nothing was recorded; the two helpers below sum
     * reps and seconds the same way.
     */
    private double getTotalConsumeHeat() {
        double totalHeat = 0;
        if (actionConsumeHeats != null && actionConsumeHeats.size() != 0)
            for (int i = 0; i < actionConsumeHeats.size(); i++) {
                totalHeat = totalHeat + actionConsumeHeats.get(i);
            }
        return totalHeat;
    }

    private int getTotalCorrectActionCount() {
        int count = 0;
        if (actionCorrectCounts != null && actionCorrectCounts.size() != 0)
            for (int i = 0; i < actionCorrectCounts.size(); i++) {
                count = count + actionCorrectCounts.get(i);
            }
        return count;
    }

    private int getTotalTakeTimeSeconds() {
        int takeTimeSeconds = 0;
        if (actionActionTimeSeconds != null && actionActionTimeSeconds.size() != 0)
            for (int i = 0; i < actionActionTimeSeconds.size(); i++) {
                takeTimeSeconds = takeTimeSeconds + actionActionTimeSeconds.get(i);
            }
        return takeTimeSeconds;
    }

    /**
     * 唤醒逻辑回调
     */
    public class MWakeUpListener implements CalFrameDelegate.OnWakeUpListener {

        /**
         * A lost body or a wrong gesture resets the progress bar of whichever wake-up UI is
         * active; with type -1 nothing changes.
         */
        @Override
        public void onWakeUpNobody() {
            MLog.d("MWakeUpListener", "onWakeUpNobody");
            if (mView == null) {
                return;
            }
            if (wakeUpType == TYPE_WAKE_UP_EXPLAIN) {
                mView.setExplainWakeUpProgress(0);
            } else if (wakeUpType == TYPE_WAKE_UP_NOBODY) {
                mView.setNoBodyWakeUpProgress(0);
            }
        }

        @Override
        public void onWakeUpActionError() {
            MLog.d("MWakeUpListener", "onWakeUpActionError");
            if (mView == null) {
                return;
            }
            if (wakeUpType == TYPE_WAKE_UP_EXPLAIN) {
                mView.setExplainWakeUpProgress(0);
            } else if (wakeUpType == TYPE_WAKE_UP_NOBODY) {
                mView.setNoBodyWakeUpProgress(0);
            }
        }

        /**
         * percent is scaled to an int for the view: 0.42 becomes 42.
         */
        @Override
        public void onWakeUpProgress(float percent) {

            MLog.d("MWakeUpListener", "onWakeUpProgress:" + percent);

            if (mView == null) {
                return;
            }
            if (wakeUpType == TYPE_WAKE_UP_EXPLAIN) {
                mView.setExplainWakeUpProgress((int) (percent * 100));
            } else if (wakeUpType == TYPE_WAKE_UP_NOBODY) {
                mView.setNoBodyWakeUpProgress((int) (percent * 100));
            }
        }

        /**
         * In the explanation, a wake-up skips the rest of the explanation and enters the same
         * count-in path that ExplainSubscriber.onCompleted uses.
         */
        @Override
        public void onWakeUpSuccess() {
            MLog.d("MWakeUpListener", "onWakeUpSuccess");

            if (wakeUpType == TYPE_WAKE_UP_EXPLAIN) {
                //唤醒成功：结束讲解，暂停背景音乐，播放321go
                if (isExplain) {
                    // Setting isExplain to false makes the later ExplainSubscriber.onCompleted
                    // return early, so the count-in cannot start twice.
                    currentExplainRemainTime = 0;
                    isExplain = false;
                    bgPlayer.pause();
                    tipsPlayer.pause();
                    mView.pauseVideo();

                    tipsPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + getResStr(R.string.counter_audio));
                    // The listener clears itself after its first call, so later tip sounds do not
                    // call playActionVideo again.
                    tipsPlayer.setCompleteListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playActionVideo();
                            tipsPlayer.setCompleteListener(null);
                        }
                    });
                    mView.showExplainView(false);
                    mView.show321View(true, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } else if (wakeUpType == TYPE_WAKE_UP_NOBODY) {
                // An absence wake-up resumes only when the presenter is actually paused.
                if (isPause) {
                    SportChallengePresenter.this.resume();
                }
            }
        }
    }

    /**
     * Returns false when any link from view to render helper is missing, so jump actions then
     * count no reps.
     */
    private boolean isJump() {
        if (mView == null || mView.getSurfaceView() == null || mView.getSurfaceView().getRenderHelper() == null) {
            return false;
        }
        return mView.getSurfaceView().getRenderHelper().isJump();
    }

    /**
     * 结果处理逻辑
     */
    public class MGainResultListener implements CalFrameDelegate.OnGainResultListener {

        @Override
        public void onWakeUpProcess(float process) {
        }

        /**
         * Both result groups add a rep when a jump node also sees a jump. Types -1 and 1 finish
         * the step as soon as the target is reached; type 0 finishes early only while more than 1
         * second remains, and otherwise leaves it to the timer.
         */
        @Override
        public void onResult(StandardConditonsModel conditionsModel, byte type) {
            switch (type) {
                case -1:
                case 1:
                    if (mCurrentNodeAxisModel.containJump) {
                        if (!isJump()) return;
                    }
                    correctCount++;
                    mView.setCompleteActionProgress(correctCount);
                    mView.setActionCorrectAnim(2, "");
                    tipsPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + getResStr(R.string.right_audio));
                    // Reaching the target finishes the step at once, with the count kept at
                    // actionCounter.
                    if (correctCount >= mCurrentNodeAxisModel.actionCounter) {
                        correctCount = mCurrentNodeAxisModel.actionCounter;
                        actionComplete();
                    }
                    break;
                case 0:
                    if (mCurrentNodeAxisModel.containJump) {
                        if (!isJump()) return;
                    }
                    correctCount++;
                    mView.setActionCorrectAnim(1, "");
                    tipsPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + getResStr(R.string.right_audio));
                    mView.setCompleteActionProgress(correctCount);
                    if (correctCount >= mCurrentNodeAxisModel.actionCounter && currentActionRemainTime > 1) {
                        correctCount = mCurrentNodeAxisModel.actionCounter;
                        actionComplete();
                    }
                    break;
            }
        }
    }

    /**
     * onCompleted fires after take(n) ticks, which is when the step's remaining seconds run out,
     * and calls actionComplete.
     */
    public class ActionSubscriber extends Subscriber<Long> {
        @Override
        public void onCompleted() {
            actionComplete();
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Long num) {
            if (isPause) return;
            --currentActionRemainTime;
            if (currentActionRemainTime < 0) {
                currentActionRemainTime = 0;
            }

            // Cues fire at 6 seconds left and at half the total, 15 of 30; with a total of 12 both
            // fall on 6, and only the last-five-seconds cue plays.
            if (currentActionRemainTime == 6) {
                tipsPlayer.playMusicEntity(mCurrentNodeAxisModel.lastFiveSecondAudio);
            } else if (currentActionRemainTime == currentActionTotalTime / 2) {
                tipsPlayer.playMusicEntity(mCurrentNodeAxisModel.encourageAudio);
            }

            mView.setActionRemainTime(currentActionRemainTime);
        }
    }

    /**
     * Ends the explanation when the countdown runs out; the isExplain guard skips this if a
     * wake-up already ended it.
     */
    public class ExplainSubscriber extends Subscriber<Long> {
        @Override
        public void onCompleted() {
            if (!isExplain) return;
            isExplain = false;
            stopTimeCounter();
            currentExplainRemainTime = 0;

            //设置显示321动画
            mView.showExplainView(false);
            tipsPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + getResStr(R.string.counter_audio));
            tipsPlayer.setCompleteListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //321 go then
                    playActionVideo();
                    tipsPlayer.setCompleteListener(null);
                }
            });
            mView.show321View(true, new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onError(Throwable e) {
        }

        /**
         * Ticks are ignored while paused; the display is clamped at 0.
         */
        @Override
        public void onNext(Long num) {
            if (isPause) return;
            --currentExplainRemainTime;
            if (currentExplainRemainTime < 0) {
                currentExplainRemainTime = 0;
            }
            mView.setExplainRemainTime(currentExplainRemainTime);
        }
    }

    /**
     * Switches the delegate to wake-up detection; clearWakeUpType resets only the type, and
     * callers set the action check mode themselves.
     */
    public void setWakeUpType(int wakeUpType) {
        mDelegate.setCheckType(CalFrameDelegate.TYPE_WAKEUP_CHECK);
        this.wakeUpType = wakeUpType;
    }

    public void clearWakeUpType() {
        this.wakeUpType = -1;
    }

    private String getResStr(int id) {
        return mView.getViewContext().getString(id);
    }

    /**
     * Does nothing when no timer exists or it is already unsubscribed, so it can be called before
     * starting any new countdown.
     */
    private void stopTimeCounter() {
        if (timeCounter != null && !timeCounter.isUnsubscribed()) {
            timeCounter.unsubscribe();
        }
    }


    /**
     * Stops the delegate and the timer and releases both media players; the presenter cannot play
     * afterwards.
     */
    public void destory() {
        if (mDelegate != null)
            mDelegate.destroy();
        stopTimeCounter();
        MediaPlayerHelper.desoroyMedia(tipsPlayer.getMediaPlayer());
        MediaPlayerHelper.desoroyMedia(bgPlayer.getMediaPlayer());
    }

    /**
     * Records the finished action with its full planned duration, then moves to the next node's
     * explanation. After the last node the index stays on it, the remaining time is cleared,
     * rep detection is turned off and the video is stopped.
     */
    private void actionComplete() {

        stopTimeCounter();
        //标准次数,消耗能量做统计
        actionCorrectCounts.add(correctCount);
        // Heat is computed the same proportional way as in exit().
        currentActionConsumeHeat = mCurrentNodeAxisModel.consumableKcal * correctCount / (double) mCurrentNodeAxisModel.actionCounter;
        actionConsumeHeats.add(currentActionConsumeHeat);
        actionActionTimeSeconds.add(currentActionTotalTime);
        actionIndex++;
        // Past the last node the index stays on the last node and the action time is zeroed, so
        // exit() adds no second entry and can report the course as finished.
        if (actionIndex > mModel.nodeAxis.size() - 1) {
            actionIndex = mModel.nodeAxis.size() - 1;
            currentActionRemainTime = 0;
            mDelegate.setActionCheckConditions(null);
            if (mView != null)
                mView.stopVideo();
            return;
        }

        //切换动作
        currentActionRemainTime = 0;
        mCurrentNodeAxisModel = mModel.nodeAxis.get(actionIndex);
        // Conditions are cleared so no reps are counted while the next explanation plays.
        mDelegate.setActionCheckConditions(null);

        playExplainVideo();
    }

}
