/*
 * Plays a full-screen workout video and tracks calories and overall progress while it runs.
 * startSelf hands the video info over as a sticky VideoInfoEvent and the start position as an
 * intent extra, and onCreated then starts the HealthPlanVideoView with them. A one-second timer
 * copies the consumed kcal into heat and, while playing, updates the total progress bar. When the
 * view reports exit, the timer stops and popActivity is called; only when heat is above zero are
 * analytics collected, a VideoExitEvent posted and the completion screen opened. Confirming the
 * back-press dialog stops the timer and video and nulls the view, which every later callback
 * checks for.
 */
package com.health.aisportcoach.ui.activity.videoplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.VideoDownloadTimeStickEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.event.VideoInfoEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.activity.SportsCompletedActivity;
import com.health.aisportcoach.ui.dialog.NorButtonDialog;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.videoplay.ui.HealthPlanVideoView;
import com.health.videoplay.ui.IGroupVideoListener;
import com.health.videoplay.ui.IVideoPlayListener;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.util.ThreadManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class HealthPlayVideoActivity extends BaseActivity {

    private HealthPlanVideoView mPlayerViewView;
    private String mVideoInfoStr;
    private View mVideoIvLoading;
    private ProgressBar mPgbTotalVideo;
    /**
     * One-second ticker subscription; stopTimer disposes it and sets it to null.
     */
    Disposable secondTimer;
    private int mStartPosition;
    /**
     * Last kcal value read by the timer, truncated to int; it stays 0 until the first tick.
     */
    private int heat;
    /**
     * 视频加载超过一定时间才显示加载图
     */
    private Handler videoLoaddingHandler = new Handler(Looper.getMainLooper());
    /**
     * Exit-confirmation dialog, created on the first back press and reused afterwards.
     */
    private NorButtonDialog cameraAuthDialog;

    /**
     * The info string travels as a sticky event rather than an intent extra, so this must run
     * before the activity is created; only the start position goes into the intent.
     */
    public static void startSelf(Context context, String info, int startPostion) {
        Intent intent = new Intent(context, HealthPlayVideoActivity.class);
        StickyEventUtil.sendEvent(new VideoInfoEvent(info));
        intent.putExtra("startPosition", startPostion);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_play_video;
    }

    @Override
    protected void findViews() {
        mPlayerViewView = findViewById(R.id.video_view);
        mVideoIvLoading = findViewById(R.id.video_iv_loading);
        mPgbTotalVideo = findViewById(R.id.pgb_total_video);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Keeps the screen from sleeping while the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The sticky VideoInfoEvent posted by startSelf is taken here; when the activity is
        // recreated the event is gone, so the info saved in the instance state is used instead.
        VideoInfoEvent disposableEvent = StickyEventUtil.getDisposableEvent(VideoInfoEvent.class);
        if (disposableEvent != null) {
            mVideoInfoStr = disposableEvent.info;
        } else if (savedInstanceState != null) {
            mVideoInfoStr = savedInstanceState.getString("videoInfo");
        }
        // Falls back to position 0 when the extra is absent, for example after a recreate without
        // it.
        mStartPosition = getIntent().getIntExtra("startPosition", 0);

        mPlayerViewView.setVideoPlayListener(new IVideoPlayListener() {
            @Override
            public void videoExit(String completeJsonResult) {
                stopTimer();
                mActivityManager.popActivity();
                // heat comes from the timer's last tick, so an exit within the first second leaves
                // it at 0 and skips the completion page.
                if (heat > 0) {    // 有消耗卡路里时才进入运动完成页
                    // 统计运动完成后数据
                    collectEvent(completeJsonResult);
                    EventBus.getDefault().post(new VideoExitEvent());
                    SportsCompletedActivity.startSelf(mContext, completeJsonResult);
                }
            }
        });
        mPlayerViewView.setGroupVideoListener(new IGroupVideoListener() {

            @Override
            public void videoShowLoading() {
                showVideoLoading();
            }

            @Override
            public void videoHideLoading() {
                hideVideoLoading();
            }

            @Override
            public void videoPlayError(int errorCode, String errMsg) {

            }
        });

        // mVideoInfoStr can still be null here if neither the sticky event nor the saved state
        // supplied it.
        mPlayerViewView.startVideo(mVideoInfoStr, mStartPosition);

        // 每秒读取消耗卡路里并更新总进度条
        secondTimer = Flowable.interval(1, TimeUnit.SECONDS) //0秒, 1秒, 2秒 ……间隔
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The view is set to null once exit is confirmed in the dialog, so the
                        // timer disposes itself on its next tick.
                        if (mPlayerViewView == null) {
                            stopTimer();
                            return;
                        }

                        // Read on every tick, paused or not, so heat follows the view's latest
                        // value.
                        heat = (int) mPlayerViewView.getConsumeKcal();
                        if (mPlayerViewView.isPlaying()) {
                            long total = mPlayerViewView.getVideoTimeLength();
                            long current = mPlayerViewView.getCurrentPlayTime();
                            // The bar uses the view's own time units: a total of 300000 and a
                            // current of 150000 fill it halfway; both are cast to int.
                            mPgbTotalVideo.setMax((int) total);
                            mPgbTotalVideo.setProgress((int) current);
                        }
                    }
                });
    }

    private void showExitDialog() {
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(mContext);
        }
        // Skips reconfiguring and reshowing while the dialog is already visible.
        if (!cameraAuthDialog.isShowing()) {
            cameraAuthDialog.setDialogInfo("确认退出吗？", "", "继续练", "不练了", new NorButtonDialog.OnNorButtonClickListener() {
                @Override
                public void onUpButtonClick() {

                }

                @Override
                public void onDownButtonClick() {
                    // After this, mPlayerViewView is null, so back presses only show the waiting
                    // toast and lifecycle forwarding stops.
                    stopTimer();
                    if (mPlayerViewView != null) {
                        mPlayerViewView.stopVideo();
                        mPlayerViewView = null;
                    }
                }
            });
            cameraAuthDialog.show();
        }
    }

    private void collectEvent(String completeJsonResult) {
        // Runs off the main thread; it parses the completion JSON and sends one analytics event.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Takes the sticky download-start event; downloadStartTime stays 0 when none was
                // posted.
                VideoDownloadTimeStickEvent disposableEvent = StickyEventUtil.getDisposableEvent(VideoDownloadTimeStickEvent.class);
                long downloadStartTime = 0;
                if (disposableEvent != null) {
                    downloadStartTime = disposableEvent.startTime;
                }
                MLog.d(TAG, "downloadStartTime = " + downloadStartTime);
                // The map's values are all strings, so the numeric result fields are converted
                // with String.valueOf.
                CompleteResult completeResult = JSON.parseObject(completeJsonResult, CompleteResult.class);
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("actionCount", String.valueOf(completeResult.actionCount));
                eventMap.put("averageAccuracy", String.valueOf(completeResult.averageAccuracy));
                eventMap.put("videoHeat", String.valueOf(completeResult.heat));
                eventMap.put("videoStartTime", String.valueOf(completeResult.videoStartTime));
                eventMap.put("videoEndTime", String.valueOf(completeResult.videoEndTime));
                eventMap.put("downloadStartTime", String.valueOf(downloadStartTime));
                eventMap.put("courseId", completeResult.courseId);
                eventMap.put("categoryId", completeResult.categoryId);
                AnalyticsUtil.addVideoPlayEvent(eventMap);
            }
        });
    }

    /**
     * Removing pending callbacks cancels a delayed show: with loading starting at 0 s and ending
     * at 0.6 s, the image never appears.
     */
    private void hideVideoLoading() {
        if (videoLoaddingHandler == null) {
            return;
        }
        videoLoaddingHandler.removeCallbacksAndMessages(null);
        mVideoIvLoading.setVisibility(View.GONE);
    }

    private void showVideoLoading() {
        if (videoLoaddingHandler == null) {
            return;
        }

        // The loading image appears only if loading is still going after 1000 ms.
        videoLoaddingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoIvLoading.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // A null view means exit was already confirmed, so the user is told the result is being
        // generated.
        if (mPlayerViewView == null) {
            showToast("结果生成中，请耐心等待");
            return;
        }

        // While the view shows its end loading, back press is refused with the same toast instead
        // of offering exit.
        if (mPlayerViewView.isShowEndLoading()) {
            showToast("结果生成中，请耐心等待");
        } else {
            showExitDialog();
        }
    }

    @Override
    public boolean isVideoPlaying() {
        if (mPlayerViewView != null) {
            return mPlayerViewView.isPlaying();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the player unless exit was confirmed.
        if (mPlayerViewView != null) {
            mPlayerViewView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the player unless exit was confirmed.
        if (mPlayerViewView != null) {
            mPlayerViewView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The sticky event is consumed on first read, so the info is saved here for onCreated to
        // restore after recreation.
        outState.putString("videoInfo", mVideoInfoStr);
    }

    private void stopTimer() {
        // Safe to call repeatedly: a null or already disposed timer is left alone.
        if (secondTimer != null) {
            if (!secondTimer.isDisposed()) {
                secondTimer.dispose();
                secondTimer = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before the base class, and the timer is stopped afterwards.
        if (mPlayerViewView != null) {
            mPlayerViewView.onDestroy();
        }
        super.onDestroy();
        stopTimer();
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        // After the base settings handling, the app is exited.
        exitApp();
    }
}
