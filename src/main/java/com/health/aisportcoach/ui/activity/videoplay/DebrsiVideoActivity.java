/*
 * Plays a workout video from JSON course info and, when the player reports an exit, decides
 * whether the session counts as completed. startSelf passes the JSON through a sticky
 * VideoInfoEvent and the start position through the Intent. onCreated resolves both and registers
 * the exit listener. onResume starts playback and a one-second timer that samples calories into
 * heat and moves the progress bar. The exit listener reads heat, so analytics and the result
 * screen follow only after a tick has seen positive calories. Quitting from the exit dialog stops
 * the player and nulls mVideoView, which later callbacks check.
 */
package com.health.aisportcoach.ui.activity.videoplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.VideoDownloadTimeStickEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.event.VideoInfoEvent;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.activity.SportsCompletedActivity;
import com.health.aisportcoach.ui.dialog.NorButtonDialog;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.videoplay.ui.HealthVideoView;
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
 * 这是一个视频播放页面
 */
public class DebrsiVideoActivity extends BaseActivity {
    //video播放器
    private HealthVideoView mVideoView;
    private ProgressBar mPgbVideo;
    //视频信息json
    private String mVideoInfoStr;
    //开始播放位置
    private int mStartPosition;
    private SportExecuteModel mSportExecuteModel;
    //记录视频结束时的卡路里消耗
    private int heat;
    /**
     * RxJava interval that ticks once per second while playing; it is null whenever no timer runs,
     * because stopTimer both disposes and clears it.
     */
    private Disposable secondTimer;
    /**
     * Exit confirmation dialog, built on the first back press and reused afterwards.
     */
    private NorButtonDialog cameraAuthDialog;

    /**
     * 启动当前activity
     *
     * @param videoInfo    视频信息
     * @param startPosition 开始播放位置
     */
    public static void startSelf(Context context, String videoInfo, int startPosition) {
        Intent intent = new Intent(context, DebrsiVideoActivity.class);
        // The JSON travels as a sticky event rather than an Intent extra; only the int position
        // goes into the Intent.
        StickyEventUtil.sendEvent(new VideoInfoEvent(videoInfo));
        intent.putExtra("position", startPosition);
        context.startActivity(intent);
    }

    @Override
    protected void findViews() {
        mVideoView = findViewById(R.id.video_view);
        mPgbVideo = findViewById(R.id.pgb_total_video);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debrsi_video_low;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (null != savedInstanceState){
            // Restores the info under "videoInfo", which onSaveInstanceState writes, so the info
            // survives recreation.
            mVideoInfoStr = savedInstanceState.getString("videoInfo");
        }
        if (TextUtils.isEmpty(mVideoInfoStr)){
            // Reached on a fresh start, or when the saved state held no info; it reads the info
            // that startSelf posted.
            mVideoInfoStr = StickyEventUtil.getDisposableEvent(VideoInfoEvent.class).info;
        }
        mStartPosition = getIntent().getIntExtra("position",0);
        mSportExecuteModel = JSON.parseObject( mVideoInfoStr, SportExecuteModel.class);
        // When the info cannot be parsed, no exit listener is registered, so no completion
        // handling is wired up.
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
                    // heat holds the calories from the last timer tick; an exit before any tick,
                    // or with zero calories, produces no analytics, no VideoExitEvent and no
                    // result screen.
                    if (heat > 0) {
                        //完成运动
                        collectEvent(completeJson);
                        EventBus.getDefault().post(new VideoExitEvent());
                        SportsCompletedActivity.startSelf(mContext,completeJson);
                    }
                }
                MLog.d(TAG, "videoExit-->" + completeJson);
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
                // Numbers are sent as decimal strings, for example actionCount 12 becomes "12";
                // courseId and categoryId go in unchanged.
                Map<String, String> eventData = new HashMap<>();
                eventData.put("actionCount", String.valueOf(completeResult.actionCount));//动作数
                eventData.put("videoHeat", String.valueOf(completeResult.heat));//课程消耗
                eventData.put("videoStartTime", String.valueOf(completeResult.videoStartTime));//运动开始时间戳
                eventData.put("videoEndTime", String.valueOf(completeResult.videoEndTime));//运动结束时间戳
                eventData.put("downloadStartTime", String.valueOf(downloadStartTime));//下载视频开始时间戳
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
        if (mVideoView == null){
            showToast("结果生成中，请耐心等待");
            return;
        }
        if (mVideoView.isShowEndLoading()){
            showToast("结果生成中，请耐心等待");
            return;
        }
        showExitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开始视频播放
        if (mVideoView != null && !mVideoView.isPlaying()){
            // Playback starts at mStartPosition from the Intent. The isPlaying check keeps a resume
            // during playback from restarting the video or stacking a second timer; a timer left
            // from before a pause is stopped before the new one starts.
            mVideoView.startVideo(mVideoInfoStr, mStartPosition);
            //开启秒表
            stopTimer();
            secondTimer = Flowable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            if (mVideoView == null){
                                stopTimer();
                                return;
                            }
                            // The calorie value is cast to int, and heat keeps the latest sample
                            // for the exit listener.
                            heat = (int) mVideoView.getConsumeKcal();
                            long videoTimeLength = mVideoView.getVideoTimeLength();
                            long currentTime = mVideoView.getCurrentPlayTime();
                            // 100 is the ProgressBar default maximum, so the first tick replaces
                            // it with the video length and later ticks only move the progress. For
                            // example, a length of 600000 sets max to 600000, and the progress
                            // follows the play time in the same unit.
                            if (mPgbVideo.getMax() == 100){
                                mPgbVideo.setMax((int) videoTimeLength);
                            }
                            mPgbVideo.setProgress((int) currentTime);
                        }
                    });
        }
    }

    @Override
    public boolean isVideoPlaying() {
        // Returns false once quitting has released the view.
        if (mVideoView != null){
            return  mVideoView.isPlaying();
        }
        return false;
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoInfo", mVideoInfoStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the interval so no tick touches views after destruction.
        stopTimer();
    }

    private void showExitDialog() {
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(this.mContext);
        }
        if (!cameraAuthDialog.isShowing()) {
            cameraAuthDialog.setDialogInfo("确认退出吗？", "", "继续练", "不练了",
                    new NorButtonDialog.OnNorButtonClickListener() {
                        @Override
                        public void onUpButtonClick() {
                        }

                        @Override
                        public void onDownButtonClick() {
                            // The timer stops first so no tick runs against the stopped player.
                            // Nulling mVideoView then makes back presses, onResume and
                            // isVideoPlaying treat the session as ended.
                            stopTimer();
                            if (null != mVideoView){
                                mVideoView.stopVideo();
                                mVideoView = null;
                            }
                        }
                    });
            cameraAuthDialog.show();
        }
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        exitApp();
    }
}
