/*
 * Contract for a camera-based sport challenge screen: start, pause, resume and stop a session from
 * a JSON course and page type. It shows the step bar, 3-2-1 countdown, pause, explain and
 * end-loading views, plus action name, index, remaining time, progress and correctness feedback.
 * It exposes its Context and a CameraSurfaceView, and complete receives the result JSON with
 * this-and-total duration, action count and consumption.
 */
package com.health.videoplay.ui;

import android.content.Context;

import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.CircleView;

import java.util.List;

public interface ISportChallengeView {
    void startVideo(String sportExecuteModel, int pageType);
    void pauseVideo();
    void resumeVideo();
    void stopVideo();

    void initTopStepView(int currentStep, int totalStep);
    void show321View(boolean show, Runnable onAnimEnd);
    void showEndLoading();
    void showPauseView(boolean show);
    void showExplainView(boolean show);
    void setNoBodyWakeUpProgress(int progress);

    void setExplainTitle(String title);
    void setExplainTips(List<String> tips);
    void setExplainRemainTime(int remainTime);
    void setExplainWakeUpProgress(int progress);
    void setCompleteActionProgress(int progress);
    void setActionIndex(int index);
    void setActionIndexMax(int max);
    void setActionName(String actionName);
    void setActionRemainTime(int remainTime);
    void setActionCorrectAnim(int correctType, String errorTips);

    void setSide(String side);

    Context getViewContext();

    CameraSurfaceView getSurfaceView();
    /**
     * Defaults to null, so implementers need not supply a circle view and callers must allow for
     * its absence.
     */
    default CircleView getCircleView(){
        return null;
    }

    void complete(String resultJson, int thisDuration, int totalDuration, int thisAction, int totalAction, double thisConsumption, double totalConsumption);

    boolean isShowEndLoading();
}
