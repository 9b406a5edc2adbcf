/*
 * Callbacks a presenter uses to drive a video exercise screen: play the countdown or action clips,
 * update rep counts, progress and action names, and run and reset the elapsed timer. They also
 * show rest, error tips, the countdown and end loading, and report completion. Pause and resume
 * come through internalPauseVideo and internalResumeVideo, and other hooks take camera and pose
 * data. HealthVideoView implements it and posts its timer and overlay work to the main thread.
 */
package com.health.videoplay.ui;

import android.graphics.PointF;

import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.SportExecuteModel;

import java.util.List;

public interface IVideoPlayView {
    /**
     * In HealthVideoView the countdown path plays without a file check, while playWithPath asks
     * the presenter for the next clip when the file is missing.
     */
    void playCoutDown(final String url);
    void playWithPath(final String url,int actionRepeatTimes);
    void setVideoActionProgress(float progress);
    void setCurrentCount(int countCurrent,int countTotal);
    void setActionNames(String prevActionName,String actionName,String nextActionName,String actionDifficulty);
    void startTimer();
    void stopTimer();
    void timerZero();
    void showRestDialog();
    void hideRestDialog();
    void setRestCircleProgress(final int progressTime);
    void setRestCircleMaxProgress(int maxTime);

    void playEnd();

    void showErrorTips(String error, String tag);

    void playComplete(CompleteResult results);

    void setAnimation(int animType, String voiceName);

    void setLog(String info);

    void getBitmapForCamera(String actionCode, long actionPosition, long progressTime, List<SportExecuteModel.HumanBodyLabelInfo> poseLabels);

    void getBitmapForVideo(String name);

    boolean getPeopleSkeleton(PointF[][] pointFMap);

    void setSide(String side);

    boolean isMove();

    boolean isJump();

    void internalPauseVideo();

    void internalResumeVideo();

    void showBodyPart(List<String> s);

    void showNobodyView(boolean show);

    void setNobodyWakeupProgress(int progress);

    void showComboCount(int totalComboCount);

    String getVideoPath();

    void show321View(boolean show, Runnable onAnimEnd);

    void showEndLoading();

    boolean isShowEndLoading();

    void showCourseImage();
}
