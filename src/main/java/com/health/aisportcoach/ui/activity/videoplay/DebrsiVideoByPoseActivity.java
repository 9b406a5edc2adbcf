/*
 * Plays a pose-tracked workout video with camera input and live stats, then routes a finished
 * session to a result screen chosen by module type. startSelf passes the JSON info through a
 * sticky VideoInfoEvent and the start position through the Intent. onCreated resolves both, and
 * onPostCreate parses the info and registers the exit and prepared listeners. onResume resumes the
 * camera at once and starts playback 400 ms later. Once the player is prepared, a one-second timer
 * calls setSportData to refresh heat, progress, action names and side. Quitting via the exit
 * dialog nulls mVideoView, which later callbacks check.
 */
package com.health.aisportcoach.ui.activity.videoplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.VideoDownloadTimeStickEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.event.VideoInfoEvent;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.activity.SportsCompletedByPoseActivity;
import com.health.aisportcoach.ui.activity.SportsCompletedErrorActionActivity;
import com.health.aisportcoach.ui.dialog.NorButtonDialog;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.videoplay.ui.HealthByPoseVideoView;
import com.health.videoplay.ui.IVideoPlayListener;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.SportExecuteModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频播放界面
 */
public class DebrsiVideoByPoseActivity extends BaseActivity {
    //video播放器
    private HealthByPoseVideoView mVideoView;
    private ProgressBar mPgbVideo;
    private TextView mTvConsumeHeat;
    private TextView mTvCurrentActionName;
    private TextView mTvNextActionName;
    private TextView mTvSide;
    //视频信息json
    private String mVideoInfoStr;
    //开始播放位置
    private int mStartPosition;
    /**
     * Parsed in onPostCreate; its moduleType picks the result screen when the player exits.
     */
    private SportExecuteModel mSportExecuteModel;
    //记录视频结束时的卡路里消耗
    private int heat;
    /**
     * Set when the player reports it is prepared and disposed by stopTimer on exit, quit or
     * destroy; it is null when no timer runs.
     */
    private Disposable secondTimer;
    /**
     * Exit confirmation dialog, built on the first back press and reused afterwards.
     */
    private NorButtonDialog cameraAuthDialog;

    @Override
    protected void findViews() {
        mVideoView = findViewById(R.id.video_view);
        mPgbVideo = findViewById(R.id.pgb_video);
        mTvConsumeHeat = findViewById(R.id.tv_consume_heat);
        mTvCurrentActionName = findViewById(R.id.tv_current_action_name);
        mTvNextActionName = findViewById(R.id.tv_next_action_name);
        mTvSide = findViewById(R.id.tv_side);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debrsi_video_pose;
    }

    /**
     * 启动当前activity
     *
     * @param videoInfo     视频信息
     * @param startPosition 开始播放位置
     */
    public static void startSelf(Context context, String videoInfo, int startPosition) {
        Intent intent = new Intent(context, DebrsiVideoByPoseActivity.class);
        StickyEventUtil.sendEvent(new VideoInfoEvent(videoInfo));
        intent.putExtra("position", startPosition);
        context.startActivity(intent);
    }


    @Override
    protected void onCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (null != savedInstanceState) {
            mVideoInfoStr = savedInstanceState.getString("videoInfo");
        }
        if (TextUtils.isEmpty(mVideoInfoStr)) {
            // The sticky VideoInfoEvent is consumed once; a recreation restores "videoInfo" from
            // the saved state instead.
            mVideoInfoStr = StickyEventUtil.getDisposableEvent(VideoInfoEvent.class).info;
        }
        // Defaults to 0 when the Intent carries no "position" extra.
        mStartPosition = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoInfo", mVideoInfoStr);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onCreated has already resolved mVideoInfoStr. If parsing yields null, neither listener
        // is set, so no timer starts and the hideLoading call in onPrepared never runs.
        mSportExecuteModel = JSON.parseObject(mVideoInfoStr, SportExecuteModel.class);
        if (mSportExecuteModel == null) {
            return;
        }
        mVideoView.setVideoPlayListener(new IVideoPlayListener() {
            @Override
            public void videoExit(final String completeJson) {
                //停止秒表
                stopTimer();
                // Runs before the completion check, so it happens whether or not the session
                // counts as completed.
                mActivityManager.popActivity();
                //如果完成结果Json不为空代表完成运动，否则未完成运动
                if (!TextUtils.isEmpty(completeJson)) {
                    // heat is the last value stored by setSportData; zero calories means no
                    // analytics, no VideoExitEvent and no result screen.
                    if (heat > 0) {
                        //完成运动
                        collectEvent(completeJson);
                        EventBus.getDefault().post(new VideoExitEvent());
                        // moduleType "3" opens the error-action result screen with only the result
                        // JSON. Any other value, including null, opens the pose result screen with
                        // the result JSON, the info JSON and "0".
                        if ("3".equals(mSportExecuteModel.moduleType)) {
                            SportsCompletedErrorActionActivity.startSelf(mContext, completeJson);
                        } else {
                            SportsCompletedByPoseActivity.startSelf(mContext, completeJson, mVideoInfoStr, "0");
                        }
                    }
                }
                MLog.d(TAG, "videoExit-->" + completeJson);
            }
        });
        mVideoView.setPreparedListener(new HealthByPoseVideoView.IOnPreparedListener() {
            @Override
            public void onPrepared(HealthByPoseVideoView healthByPoseVideoView) {
                //开启秒表 (the timer of an earlier start stopped first)
                stopTimer();
                // Ticks begin only after preparation, so the timer never samples an unprepared
                // player; the first tick comes one second after onPrepared.
                secondTimer = Flowable.interval(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                if (mVideoView == null) {
                                    stopTimer();
                                    return;
                                }
                                setSportData();
                            }
                        });
                // Loading is hidden here, so it stays visible until the player is prepared and the
                // timer has started.
                hideLoading();
            }
        });
    }

    private void stopTimer() {
        //计时取消
        if (secondTimer != null && !secondTimer.isDisposed()) {
            secondTimer.dispose();
            secondTimer = null;
        }
    }

    /**
     * 收集打点
     *
     * @param jsonResult 完成结果json
     */
    private void collectEvent(String jsonResult) {
        //放到子线程执行，防止阻塞
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; the download start time becomes 0 when no
                // VideoDownloadTimeStickEvent is available.
                VideoDownloadTimeStickEvent downloadTimeStickEvent = StickyEventUtil.getDisposableEvent(VideoDownloadTimeStickEvent.class);
                long downloadStartTime = downloadTimeStickEvent == null ? 0 : downloadTimeStickEvent.startTime;
                MLog.d(TAG, "downloadStartTime = " + downloadStartTime);
                CompleteResult completeResult = JSON.parseObject(jsonResult, CompleteResult.class);
                Map<String, String> eventData = new HashMap<>();
                //静止帧数
                eventData.put("noMoveCount", String.valueOf(completeResult.noMoveCount));
                //无人帧数
                eventData.put("nobodyCount", String.valueOf(completeResult.nobodyCount));
                //不完整帧数
                eventData.put("incorrectCount", String.valueOf(completeResult.incorrectCount));
                //标配帧数
                eventData.put("correctCount", String.valueOf(completeResult.correctCount));
                //动作数
                eventData.put("actionCount", String.valueOf(completeResult.actionCount));
                //课程达标率
                eventData.put("averageAccuracy", String.valueOf(completeResult.averageAccuracy));
                //课程消耗
                eventData.put("videoHeat", String.valueOf(completeResult.heat));
                eventData.put("videoStartTime", String.valueOf(completeResult.videoStartTime));//运动开始时间戳
                eventData.put("videoEndTime", String.valueOf(completeResult.videoEndTime));//运动结束时间戳
                eventData.put("downloadStartTime", String.valueOf(downloadStartTime));//下载视频开始时间戳
                //其他指标
                eventData.put("courseId", completeResult.courseId);
                eventData.put("categoryId", completeResult.categoryId);
                AnalyticsUtil.addVideoPlayEvent(eventData);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A null view means the user already chose to quit in the exit dialog, so back gets the
        // waiting toast instead of the dialog.
        if (mVideoView == null) {
            showToast("结果生成中，请耐心等待");
            return;
        }
        if (mVideoView.isShowEndLoading()) {
            showToast("结果生成中，请耐心等待");
            return;
        }
        showExitDialog();
    }

    /**
     * 设置运动数据
     */
    private void setSportData() {
        // Called on the main thread by each timer tick and once after the delayed start. Every
        // value is read fresh from the player, and heat keeps the latest calories for the exit
        // listener.
        heat = (int) mVideoView.getConsumeKcal();
        long videoTimeLength = mVideoView.getVideoTimeLength();
        long currentTime = mVideoView.getCurrentPlayTime();
        // The max is rewritten on every call, so it always matches the currently reported length;
        // both values are cast to int.
        mPgbVideo.setMax((int) videoTimeLength);
        mPgbVideo.setProgress((int) currentTime);
        mTvConsumeHeat.setText(String.valueOf(heat));
        mTvCurrentActionName.setText(mVideoView.getCurrentActionName());
        // An empty or null next name clears the label; otherwise a name such as "Squat" shows as
        // "下一个：Squat".
        if (TextUtils.isEmpty(mVideoView.getNextActionName())) {
            mTvNextActionName.setText("");
        } else {
            mTvNextActionName.setText("下一个：" + mVideoView.getNextActionName());
        }
        MLog.d("mVideoView.getCurrentSide()=" + mVideoView.getCurrentSide());
        mTvSide.setText(mVideoView.getCurrentSide());
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开始视频播放
        if (null != mVideoView) {
            //延迟400ms后开始播放
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        if (!mVideoView.isPlaying()) {
                            mVideoView.startVideo(mVideoInfoStr, mStartPosition);
                            // Fills the labels at once instead of waiting for the first timer
                            // tick.
                            setSportData();
                        }
                    }
                }
            },400);

            // Paired with onCameraPause in onPause, so the camera follows the activity's
            // foreground state.
            mVideoView.onCameraResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.onCameraPause();
        }
    }

    @Override
    public boolean isVideoPlaying() {
        // Returns false once quitting has released the view.
        if (mVideoView != null) {
            return mVideoView.isPlaying();
        }
        return false;
    }

    private void showExitDialog() {
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(DebrsiVideoByPoseActivity.this.mContext);
        }
        if (!cameraAuthDialog.isShowing()) {
            cameraAuthDialog.setDialogInfo("确认退出吗？", "", "继续练", "不练了",
                    new NorButtonDialog.OnNorButtonClickListener() {
                        @Override
                        public void onUpButtonClick() {
                        }

                        @Override
                        public void onDownButtonClick() {
                            // The timer stops first so no tick calls setSportData against the
                            // stopped player. Nulling mVideoView then makes back presses,
                            // onResume, onPause and isVideoPlaying treat the session as ended.
                            stopTimer();
                            if (mVideoView != null) {
                                mVideoView.stopVideo();
                                mVideoView = null;
                            }
                        }
                    });
            cameraAuthDialog.show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the interval so no tick updates views after destruction.
        stopTimer();
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        exitApp();
    }
}
