/*
 * Plays a group workout video full screen and, when playback ends, reports the result and opens
 * the completion screen. startSelf passes the video info through a sticky VideoInfoEvent and the
 * start position through the intent. onCreated picks both up, sets listeners on the player view,
 * starts playback and starts a one-second RxJava timer. Each tick copies the view's consumed kcal
 * into heat and refreshes the progress bar; the exit callback then uses heat to decide whether to
 * log analytics and show results. The back key, the exit dialog and the lifecycle callbacks all
 * check mPlayerViewView, which becomes null once the user confirms leaving.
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
import com.health.videoplay.ui.HealthGroupVideoView;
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

public class GroupVideoActivity extends BaseActivity {

    /**
     * Serialized video info handed to the player view; it is also written to the instance state so
     * a recreated activity can still start playback.
     */
    private String mVideoInfoStr;
    private HealthGroupVideoView mPlayerViewView;
    private int mStartPosition;
    /**
     * Subscription of the one-second refresh timer; stopTimer disposes it and clears it.
     */
    Disposable secondTimer;
    private View mVideoIvLoading;
    private ProgressBar mPgbTotalVideo;
    /**
     * Main-thread handler used only to delay showing the loading image; its pending callbacks are
     * what hideVideoLoading cancels.
     */
    private Handler videoLoaddingHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_video_low;
    }

    /**
     * The info is posted as a sticky event before the activity starts so onCreated can take it,
     * while only the start position goes into the intent.
     */
    public static void startSelf(Context context, String info, int startPosition) {
        Intent intent = new Intent(context, GroupVideoActivity.class);
        StickyEventUtil.sendEvent(new VideoInfoEvent(info));
        intent.putExtra("startPosition", startPosition);
        context.startActivity(intent);
    }

    @Override
    protected void findViews() {
        mPlayerViewView = findViewById(R.id.video_view);
        mVideoIvLoading = findViewById(R.id.video_iv_loading);
        mPgbTotalVideo = findViewById(R.id.pgb_total_video);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Keeps the screen on for the whole workout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This reads the sticky VideoInfoEvent posted by startSelf; when the activity is recreated
        // the event is gone, so the info saved in the instance state is used instead.
        VideoInfoEvent videoInfoEvent = StickyEventUtil.getDisposableEvent(VideoInfoEvent.class);
        if (videoInfoEvent != null) {
            mVideoInfoStr = videoInfoEvent.info;
        } else if (savedInstanceState != null) {
            mVideoInfoStr = savedInstanceState.getString("videoInfo");
        }
        // A missing extra starts playback at position 0.
        mStartPosition = getIntent().getIntExtra("startPosition", 0);
        mPlayerViewView.setVideoPlayListener(new IVideoPlayListener() {

            @Override
            public void videoExit(String result) {
                // The timer is stopped and this activity popped first. Results and analytics
                // follow only when heat, the int-truncated kcal from the last tick, is above zero:
                // 0.9 kcal becomes 0, so the user leaves without a completion screen.
                stopTimer();
                mActivityManager.popActivity();
                if (heat > 0) {
                    collectEvent(result);
                    // VideoExitEvent goes out on the default EventBus before the completion screen
                    // is opened.
                    EventBus.getDefault().post(new VideoExitEvent());
                    SportsCompletedActivity.startSelf(mContext, result);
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
            public void videoPlayError(int videoNo, String message) {

            }
        });
        // Playback starts only after both listeners are attached, so callbacks raised once it
        // begins reach this activity.
        mPlayerViewView.startVideo(mVideoInfoStr, mStartPosition);

        // Refresh consumed kcal and playback progress once a second
        secondTimer = Flowable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The view is nulled when the user confirms exit, so the next tick
                        // disposes the timer instead of touching the view.
                        if (mPlayerViewView == null) {
                            stopTimer();
                            return;
                        }
                        heat = (int) mPlayerViewView.getConsumeKcal();
                        // Progress changes only while playing, so the bar keeps its last value
                        // during pauses or loading; max and position are both cast from long to
                        // int.
                        if (mPlayerViewView.isPlaying()) {
                            long videoTimeLength = mPlayerViewView.getVideoTimeLength();
                            long currentPlayTime = mPlayerViewView.getCurrentPlayTime();
                            mPgbTotalVideo.setMax((int) videoTimeLength);
                            mPgbTotalVideo.setProgress((int) currentPlayTime);
                        }
                    }
                });

    }

    private NorButtonDialog cameraAuthDialog;

    private void showExitDialog() {
        // Created once and reused; calling again while it is showing does nothing.
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(mContext);
        }

        if (!cameraAuthDialog.isShowing()) {
            cameraAuthDialog.setDialogInfo("确认退出吗？", "", "继续练", "不练了", new NorButtonDialog.OnNorButtonClickListener() {
                @Override
                public void onDownButtonClick() {
                    // Confirming stops the timer and video and drops the view, after which back
                    // presses only show the toast and isVideoPlaying returns false.
                    stopTimer();
                    if (mPlayerViewView != null) {
                        mPlayerViewView.stopVideo();
                        mPlayerViewView = null;
                    }
                }

                @Override
                public void onUpButtonClick() {

                }
            });
            cameraAuthDialog.show();
        }

    }

    /**
     * Consumed kcal as an int, written on each timer tick and read by the exit callback; it stays
     * 0 if no tick has run.
     */
    private int heat;

    /**
     * Runs on a worker thread. It takes the sticky download-time event (0 when absent), parses the
     * exit result JSON into CompleteResult and sends its counts, times and ids to AnalyticsUtil as
     * a string map.
     */
    private void collectEvent(String result) {
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                VideoDownloadTimeStickEvent downloadTimeStickEvent = StickyEventUtil.getDisposableEvent(VideoDownloadTimeStickEvent.class);
                long downloadStartTime = downloadTimeStickEvent == null ? 0 : downloadTimeStickEvent.startTime;
                MLog.d(TAG, "downloadStartTime = " + downloadStartTime);
                CompleteResult results = JSON.parseObject(result, CompleteResult.class);
                Map<String, String> maps = new HashMap<>();
                maps.put("actionCount", String.valueOf(results.actionCount));
                maps.put("averageAccuracy", String.valueOf(results.averageAccuracy));
                maps.put("videoHeat", String.valueOf(results.heat));
                maps.put("videoStartTime", String.valueOf(results.videoStartTime));
                maps.put("videoEndTime", String.valueOf(results.videoEndTime));
                maps.put("downloadStartTime", String.valueOf(downloadStartTime));
                maps.put("courseId", results.courseId);
                maps.put("categoryId", results.categoryId);
                AnalyticsUtil.addVideoPlayEvent(maps);
            }
        });
    }

    private void hideVideoLoading() {
        if (videoLoaddingHandler == null) {
            return;
        }
        // Clearing every pending callback means a show followed by a hide within one second never
        // makes the image appear.
        videoLoaddingHandler.removeCallbacksAndMessages(null);
        mVideoIvLoading.setVisibility(View.GONE);
    }

    private void showVideoLoading() {
        if (videoLoaddingHandler == null) {
            return;
        }
        // The image appears only after 1000 ms, so short loads don't flash it; each call queues
        // another runnable, and the next hide clears them all.
        videoLoaddingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoIvLoading.setVisibility(View.VISIBLE);
            }
        }, 1000);

    }


    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. With no view, or while the view shows its end
        // loading, a toast appears; otherwise the exit dialog asks for confirmation.
        if (mPlayerViewView == null) {
            showToast("结果生成中，请耐心等待");
        } else {
            if (mPlayerViewView.isShowEndLoading()) {
                showToast("结果生成中，请耐心等待");
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    public boolean isVideoPlaying() {
        return mPlayerViewView != null ? mPlayerViewView.isPlaying() : false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerViewView != null) {
            mPlayerViewView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Saved under the same key that onCreated reads when the sticky event is gone.
        outState.putString("videoInfo", mVideoInfoStr);
    }

    private void stopTimer() {
        // After the first dispose the field is null, so later calls from the exit callback,
        // dialog, a tick or onDestroy do nothing.
        if (secondTimer != null && !secondTimer.isDisposed()) {
            secondTimer.dispose();
            secondTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The view is released before super.onDestroy, and the timer is stopped afterwards in case
        // no exit path disposed it.
        if (mPlayerViewView != null) {
            mPlayerViewView.onDestroy();
        }
        super.onDestroy();
        stopTimer();
    }


    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        // Calls exitApp once the base handling has run.
        exitApp();
    }
}
