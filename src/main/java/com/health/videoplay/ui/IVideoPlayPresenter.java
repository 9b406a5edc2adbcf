/*
 * Contract for the presenter that drives an IVideoPlayView: init takes the context, the parsed
 * SportExecuteModel and a page type, then startPlay begins. Pause, resume, seek, exit and destroy
 * control the session, and getters report calories, total and progress time and correctness.
 * HealthVideoView calls init before startPlay, handlerPause before exitPlay, and playNextVideo
 * when a clip file is missing.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.health.videoplay.ui.bean.SportExecuteModel;
import com.health.videoplay.util.CalFrameDelegate;

import java.util.List;

public interface IVideoPlayPresenter {
    void init(Context context,SportExecuteModel courseActionModel,int pageType);

    void startPlay();

    void onDestory();

    void exitPlay();

    void nobodyPause();

    void nobodyResume();

    void handlerPause();

    void playVideoByPosition(int position);

    void handlerResume();

    boolean isPlaying();

    String getCurrentActionScore() ;

    double getActinConsumeKcal();

    double getTotalHeat();

    long getTotalMilliens();

    float getActionCorrect();

    long getProgressTime();

    String getFaceSide();

    void setTipsAndAudio(String file, String audio);

    int getCurrentNodeType();

    void resetErrorTipsStartTimes();

    void playNextVideo();


    /**
     * The two getBody overloads differ in how points arrive: as a String, or as a PointF grid with
     * pose labels and a move flag.
     */
    void getBody(Bitmap bitmap, String actionCode, long stepNum, long positionTime, String points);

    void getBody(Bitmap bitmap, String actionCode, long stepNum, long positionTime, PointF[][] points, List<SportExecuteModel.HumanBodyLabelInfo> poseLabels, boolean isMove);


    boolean isZhCourse();

    CalFrameDelegate getCalFrameDelegate();
}
