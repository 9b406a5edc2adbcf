/*
 * Plays a workout video with camera pose recognition and shows playback progress and consumed
 * calories while it runs. The caller sends the video JSON as a sticky event and the start position
 * as an intent extra. onCreated recovers the JSON, preferring saved state. onPostCreate parses it
 * and attaches the view's exit and prepared listeners, and onResume starts playback. After the
 * video is prepared, a one-second timer refreshes the progress bar and calorie text until it is
 * disposed. When the view reports exit, the activity is popped; if calories were recorded, it
 * sends analytics, posts an exit event and opens a results screen.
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
import com.health.aisportcoach.ui.activity.SportsCompletedErrorActionActivity;
import com.health.aisportcoach.ui.dialog.NorButtonDialog;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.videoplay.ui.HealthZhByPoseVideoView;
import com.health.videoplay.ui.IVideoPlayListener;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.SportExecuteModel;
import com.health.videoplay.widget.IconProgressBar;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 视频播放页面 姿态识别
 */
public class DebrsiVideoByPoseForZhActivity extends BaseActivity {

    /**
     * Set to null once the user confirms leaving in the exit dialog, so every later use checks it
     * for null first.
     */
    private HealthZhByPoseVideoView mVideoView;
    /**
     * Calories read on the latest timer tick, truncated to int; videoExit uses it to decide
     * whether the session is recorded.
     */
    private int heat;
    /**
     * Per-second UI refresh subscription, created in onPrepared and disposed by stopTimer.
     */
    private Disposable secondTimer;
    private String mVideoInfoStr;
    private ProgressBar mPgbVideo;
    private TextView mTvConsumeHeat;
    /**
     * Playback start position from the intent, 0 when the extra is absent.
     */
    private int mStartPosition;
    private SportExecuteModel mSportExecuteModel;
    private IconProgressBar mTimeProgress, mCosumeProgress, mScoreProress;
    /**
     * Exit confirmation dialog, created on first use and reused afterwards.
     */
    private NorButtonDialog cameraAuthDialog;

    /**
     * The sticky event is sent before the activity starts so that onCreated can pick the JSON up;
     * only the position travels in the intent.
     */
    public static void startSelf(Context context, String videoInfo, int position) {
        Intent intent = new Intent(context, DebrsiVideoByPoseForZhActivity.class);
        StickyEventUtil.sendEvent(new VideoInfoEvent(videoInfo));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void findViews() {
        mVideoView = findViewById(R.id.video_view);
        mPgbVideo = findViewById(R.id.pgb_video);

        mTimeProgress = findViewById(R.id.time_progress);
        mCosumeProgress = findViewById(R.id.cosume_progress);
        mScoreProress = findViewById(R.id.score_proress);

        mTvConsumeHeat = findViewById(R.id.tv_consume_heat);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Keeps the display awake for the whole workout, since the user is exercising rather than
        // touching the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After recreation the saved string is used, so the sticky event is not needed a second
        // time.
        if (savedInstanceState != null) {
            mVideoInfoStr = savedInstanceState.getString("videoInfo");
        }

        if (TextUtils.isEmpty(mVideoInfoStr)) {
            VideoInfoEvent videoInfoEvent = StickyEventUtil.getDisposableEvent(VideoInfoEvent.class);
            mVideoInfoStr = videoInfoEvent.info;
        }
        mStartPosition = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the JSON so a recreated activity can restart the same video without a new sticky
        // event.
        outState.putString("videoInfo", mVideoInfoStr);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // If parsing yields null, no listeners are attached, so the timer never starts and exit is
        // never reported.
        mSportExecuteModel = JSON.parseObject(mVideoInfoStr, SportExecuteModel.class);
        if (mSportExecuteModel == null) {
            return;
        }
        mVideoView.setVideoPlayListener(new IVideoPlayListener() {
            @Override
            public void videoExit(String completeJson) {
                // The timer is stopped before the activity is popped so no tick updates views of a
                // finishing activity.
                stopTimer();
                mActivityManager.popActivity();
                // 消耗热量大于0才统计数据
                if (!TextUtils.isEmpty(completeJson) && (heat > 0)) {
                    // heat holds the last tick's truncated value, so a session that burned 0.8
                    // kcal gives heat 0 and nothing is recorded or shown.
                    collectEvent(completeJson);
                    EventBus.getDefault().post(new VideoExitEvent());
                    SportsCompletedErrorActionActivity.startSelf(mContext, completeJson);
                }
                MLog.d(TAG, "videoExit-->" + completeJson);
            }
        });
        mVideoView.setPreparedListener(new HealthZhByPoseVideoView.IOnPreparedListener() {
            @Override
            public void onPrepared(HealthZhByPoseVideoView videoView) {
                // Flowable.interval emits its first value after one second; observeOn moves each
                // tick to the main thread because setSportData touches views.
                secondTimer = Flowable.interval(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                // mVideoView becomes null after the exit dialog's confirm button,
                                // so the timer disposes itself here instead of reading a missing
                                // view.
                                if (mVideoView == null) {
                                    stopTimer();
                                    return;
                                }
                                setSportData();
                            }
                        });
                hideLoading();
            }
        });
    }

    // 埋点
    private void collectEvent(String completeParamsStr) {
        // Runs on a background thread; a missing download-time sticky event is reported as 0.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                // 获取视频下载到本地的启动时间
                long downloadStartTime = 0L;
                VideoDownloadTimeStickEvent timeEvent = StickyEventUtil.getDisposableEvent(VideoDownloadTimeStickEvent.class);
                if (timeEvent == null) {
                    downloadStartTime = 0L;
                } else {
                    downloadStartTime = timeEvent.startTime;
                }
                MLog.d(TAG, "downloadStartTime = " + downloadStartTime);
                // Counts and times are sent as strings; courseId and categoryId are put as they
                // come from the parsed result.
                CompleteResult completeResult = JSON.parseObject(completeParamsStr, CompleteResult.class);
                Map<String, String> params = new HashMap<>();
                params.put("noMoveCount", String.valueOf(completeResult.noMoveCount));  // 缺失的动作秒数
                params.put("nobodyCount", String.valueOf(completeResult.nobodyCount));  // 没有检测到人秒数
                params.put("incorrectCount", String.valueOf(completeResult.incorrectCount));  // 错误的动作秒数
                params.put("correctCount", String.valueOf(completeResult.correctCount));  // 正确的动作秒数
                params.put("actionCount", String.valueOf(completeResult.actionCount));  // 动作次数
                params.put("averageAccuracy", String.valueOf(completeResult.averageAccuracy));  // 动作平均准确率
                params.put("videoHeat", String.valueOf(completeResult.heat));  // 视频热量消耗
                params.put("videoStartTime", String.valueOf(completeResult.videoStartTime));  // 视频开始播放时间
                params.put("videoEndTime", String.valueOf(completeResult.videoEndTime));  // 视频结束播放时间
                params.put("downloadStartTime", String.valueOf(downloadStartTime));  // 视频下载到本地的启动时间
                params.put("courseId", completeResult.courseId);  // 课程号
                params.put("categoryId", completeResult.categoryId);  // 课程分类号

                AnalyticsUtil.addVideoPlayEvent(params);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A null view means the user already confirmed leaving, so a second back press only asks
        // them to wait for the result.
        if (mVideoView == null) {
            showToast("结果生成中，请耐心等待");
            return;
        }
        // While the view shows its end loading state, back is also refused so the result can
        // finish.
        if (mVideoView.isShowEndLoading()) {
            showToast("结果生成中，请耐心等待");
            return;
        }
        showExitDialog();
    }

    private void setSportData() {
        // The cast drops the fraction, e.g. 12.9 kcal is shown as 12.
        heat = (int) mVideoView.getConsumeKcal();
        long videoTimeLength = mVideoView.getVideoTimeLength();
        long currentPlayTime = mVideoView.getCurrentPlayTime();

        // The max is set again on every tick, so the bar follows whatever length the view reports;
        // both values are cast to int.
        mPgbVideo.setMax((int) videoTimeLength);
        mPgbVideo.setProgress((int) currentPlayTime);

        mTvConsumeHeat.setText(String.valueOf(heat));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 400 ms delay runs after onCameraResume has been called. Playback
                    // restarts from the start position only if the video is not already playing, so a
                    // resume during playback does not restart it.
                    if (mVideoView != null && !mVideoView.isPlaying()) {
                        mVideoView.startVideo(mVideoInfoStr, mStartPosition);
                        setSportData();
                    }
                }
            }, 400);
            // The camera resumes at once, while the delayed runnable above only runs after the 400
            // ms wait.
            mVideoView.onCameraResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Only the camera is paused here; playback state is left to the view.
            mVideoView.onCameraPause();
        }
    }

    @Override
    public boolean isVideoPlaying() {
        // Reports not playing once the view has been cleared by the exit dialog.
        if (mVideoView != null) {
            return mVideoView.isPlaying();
        }
        return false;
    }

    // 退出弹窗
    private void showExitDialog() {
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(mContext);
        }
        // Guards against stacking a second dialog when back is pressed repeatedly.
        if (cameraAuthDialog.isShowing()) {
            return;
        }
        // The down button stops the timer and video and clears the view; the up button's handler
        // does nothing.
        cameraAuthDialog.setDialogInfo("确认退出吗？", "", "继续练", "不练了",
                new NorButtonDialog.OnNorButtonClickListener() {
                    @Override
                    public void onDownButtonClick() {
                        stopTimer();
                        if (mVideoView != null) {
                            mVideoView.stopVideo();
                            // Clearing the view makes later back presses show the waiting toast
                            // and makes the timer and onResume callbacks skip their work.
                            mVideoView = null;
                        }
                    }

                    @Override
                    public void onUpButtonClick() {

                    }
                });
        cameraAuthDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Nulling after dispose makes repeated calls from exit, the dialog and onDestroy harmless
     * no-ops.
     */
    private void stopTimer() {
        if (secondTimer != null && !secondTimer.isDisposed()) {
            secondTimer.dispose();
            secondTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the timer in case the activity is destroyed without passing through videoExit
        // or the exit dialog.
        stopTimer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debrsi_video_pose_zh;
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        // After the base class handles returning from the settings redirect, the whole app is
        // exited.
        exitApp();
    }

}
