/*
 * Plays a pose-tracked group workout video with live time, kcal and action-score indicators, then
 * hands the result to the pose completion screen. startSelf passes the video info through a sticky
 * VideoInfoEvent and the start position through the intent. onCreated sets exit, loading and
 * prepared listeners on the view before starting playback. The one-second RxJava timer starts only
 * when the view reports it is prepared; each tick copies consumed kcal into heat and refreshes
 * every indicator. The exit callback uses heat to choose between simply leaving and logging
 * analytics plus opening results, and confirming the exit dialog nulls mVideoView so that later
 * ticks and back presses stop touching it.
 */
package com.health.aisportcoach.ui.activity.videoplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.VideoDownloadTimeStickEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.event.VideoInfoEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.activity.SportsCompletedByPoseActivity;
import com.health.aisportcoach.ui.dialog.NorButtonDialog;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.videoplay.ui.HealthGroupByPoseVideoView;
import com.health.videoplay.ui.IGroupVideoListener;
import com.health.videoplay.ui.IVideoPlayListener;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.util.StringUtils;
import com.health.videoplay.util.ThreadManager;
import com.health.videoplay.widget.HorizontalProgressBar;
import com.health.videoplay.widget.IconProgressBar;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class GroupVideoByPoseActivity extends BaseActivity {

    /**
     * Serialized video info used both to start the view and as an argument to the completion
     * screen; it is also kept in the instance state.
     */
    private String mVideoInfoStr;
    private HealthGroupByPoseVideoView mVideoView;
    private int mStartPosition;
    /**
     * Subscription created in onPrepared; stopTimer disposes it and clears it.
     */
    Disposable secondTimer;
    private View mVideoIvLoading;
    /**
     * Assigned in onCreated; the null checks in the loading helpers return early for any call made
     * before that.
     */
    private Handler videoLoaddingHandler;
    /**
     * The time, kcal and score indicators each take a current value and a separate total value.
     */
    private IconProgressBar mTimeProgress;
    private IconProgressBar mCosumeProgress;
    private IconProgressBar mScoreProress;
    private HorizontalProgressBar mPgbVideo;
    private TextView mCurrentTimeText;
    private TextView mTotalTimeText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_video_pose;
    }

    /**
     * The info is posted as a sticky event before the activity starts so onCreated can take it;
     * only the start position goes into the intent.
     */
    public static void startSelf(Context context, String info, int startPosition) {
        Intent intent = new Intent(context, GroupVideoByPoseActivity.class);
        StickyEventUtil.sendEvent(new VideoInfoEvent(info));
        intent.putExtra("startPosition", startPosition);
        context.startActivity(intent);
    }

    @Override
    protected void findViews() {
        mVideoView = findViewById(R.id.video_view);
        mTimeProgress = findViewById(R.id.time_progress);
        mCosumeProgress = findViewById(R.id.cosume_progress);
        mScoreProress = findViewById(R.id.score_proress);
        mCurrentTimeText = findViewById(R.id.current_time_text);
        mTotalTimeText = findViewById(R.id.total_time_text);
        mPgbVideo = findViewById(R.id.pgb_video);
        mVideoIvLoading = findViewById(R.id.video_iv_loading);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoLoaddingHandler = new Handler(Looper.getMainLooper());
        // This consumes the sticky VideoInfoEvent from startSelf; when the activity is recreated
        // the event is gone, so the info saved in the instance state is used instead.
        VideoInfoEvent videoInfoEvent = StickyEventUtil.getDisposableEvent(VideoInfoEvent.class);
        if (videoInfoEvent != null) {
            mVideoInfoStr = videoInfoEvent.info;
        } else if (savedInstanceState != null) {
            mVideoInfoStr = savedInstanceState.getString("videoInfo");
        }
        // A missing extra starts playback at position 0.
        mStartPosition = getIntent().getIntExtra("startPosition", 0);
        mVideoView.setVideoPlayListener(new IVideoPlayListener() {

            @Override
            public void videoExit(String result) {
                // The timer is stopped and this activity popped first. Results follow only when
                // heat is above zero; for example, 0.6 kcal truncates to 0 and the user leaves
                // with no completion screen.
                stopTimer();
                mActivityManager.popActivity();
                if (heat > 0) {
                    collectEvent(result);
                    EventBus.getDefault().post(new VideoExitEvent());
                    // Unlike the plain group screen, this completion screen also receives the
                    // video info string and the literal "1".
                    SportsCompletedByPoseActivity.startSelf(mContext, result, mVideoInfoStr, "1");
                }
                // The result is logged whether or not the completion screen opens.
                MLog.d(TAG, "videoExit-->" + result);
            }
        });

        mVideoView.setGroupVideoListener(new IGroupVideoListener() {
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

        // The timer is created here, so heat and the indicators do not update before the view is
        // prepared; if it never prepares, heat stays 0 and exiting shows no results.
        mVideoView.setPreparedListener(new HealthGroupByPoseVideoView.IOnPreparedListener() {
            @Override
            public void onPrepared(HealthGroupByPoseVideoView video) {
                // Refresh time, kcal and score indicators once a second
                secondTimer = Flowable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // Once the exit dialog has nulled the view, the next tick disposes
                                // the timer instead of reading it.
                                if (mVideoView == null) {
                                    stopTimer();
                                    return;
                                }
                                // Unlike the plain screen, every tick refreshes all indicators,
                                // whether or not the video is playing.
                                heat = (int) mVideoView.getConsumeKcal();
                                int totalConsumeKcal = (int) mVideoView.getTotalConsumeKcal();
                                long videoTimeLength = mVideoView.getVideoTimeLength();
                                long currentPlayTime = mVideoView.getCurrentPlayTime();
                                String actionScore = mVideoView.getCurrentActionScore();
                                // The long argument selects Math.round(float), which yields the
                                // int that setProgress takes.
                                mPgbVideo.setProgress(Math.round(currentPlayTime));
                                // The same formatted string feeds both the time indicator and the
                                // standalone current-time text.
                                String currentTime = StringUtils.formatTimeLength((int) currentPlayTime);
                                mTimeProgress.setCurrentValue(currentTime);
                                mTimeProgress.setTotalValue("/" + StringUtils.formatTimeLength((int) videoTimeLength));
                                // Kcal reads as current over total; with heat 12 and a total of
                                // 80, the indicator gets "12" and "/80".
                                mCosumeProgress.setCurrentValue(String.valueOf(heat));
                                mCosumeProgress.setTotalValue("/" + totalConsumeKcal);
                                // The score is formatted by the app's own formatNum with 1, and
                                // its indicator gets an empty total.
                                mScoreProress.setCurrentValue(com.health.aisportcoach.util.StringUtils.formatNum(actionScore, 1));
                                mScoreProress.setTotalValue("");
                                mCurrentTimeText.setText(currentTime);
                            }
                        });
                // Total time text and bar maximum are set once, from the length known at
                // preparation, rather than on every tick.
                int videoTimeInt = (int) mVideoView.getVideoTimeLength();
                String totalTime = "/" + StringUtils.formatTimeLength(videoTimeInt);
                mTotalTimeText.setText(totalTime);
                mPgbVideo.setMax(videoTimeInt);
            }
        });
        // Playback starts only after all three listeners are attached.
        mVideoView.startVideo(mVideoInfoStr, mStartPosition);
    }

    /**
     * Consumed kcal as an int, written on each tick and read by the exit callback; it stays 0
     * until the first tick.
     */
    private int heat;

    /**
     * On a worker thread, takes the sticky download-time event (0 when absent), parses the result
     * JSON, and sends the pose counts (no-move, nobody, incorrect, correct) plus the totals, times
     * and ids to AnalyticsUtil.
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
                maps.put("noMoveCount", String.valueOf(results.noMoveCount));
                maps.put("nobodyCount", String.valueOf(results.nobodyCount));
                maps.put("incorrectCount", String.valueOf(results.incorrectCount));
                maps.put("correctCount", String.valueOf(results.correctCount));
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
        // reveals the image.
        videoLoaddingHandler.removeCallbacksAndMessages(null);
        mVideoIvLoading.setVisibility(View.GONE);
    }

    private void showVideoLoading() {
        if (videoLoaddingHandler == null) {
            return;
        }
        // The image appears only after 1000 ms; repeated shows queue several runnables, and the
        // next hide clears them all.
        videoLoaddingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoIvLoading.setVisibility(View.VISIBLE);
            }
        }, 1000);

    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly. It shows a toast when the view is gone or showing end
        // loading, and otherwise asks for confirmation.
        if (mVideoView == null) {
            showToast("结果生成中，请耐心等待");
        } else {
            if (mVideoView.isShowEndLoading()) {
                showToast("结果生成中，请耐心等待");
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            // Resume and pause go to the view's camera methods and are skipped once the exit
            // dialog has nulled the view.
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


    private NorButtonDialog cameraAuthDialog;

    private void showExitDialog() {
        // Created once and reused; a call while it is already showing does nothing.
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(mContext);
        }

        if (!cameraAuthDialog.isShowing()) {
            cameraAuthDialog.setDialogInfo("确认退出吗？", "", "继续练", "不练了", new NorButtonDialog.OnNorButtonClickListener() {
                @Override
                public void onDownButtonClick() {
                    // Confirming stops the timer and the video and drops the view, so back presses
                    // afterwards only show the toast.
                    stopTimer();
                    if (mVideoView != null) {
                        mVideoView.stopVideo();
                        mVideoView = null;
                    }
                }

                @Override
                public void onUpButtonClick() {

                }
            });
            cameraAuthDialog.show();
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreated falls back to when the sticky event is gone.
        outState.putString("videoInfo", mVideoInfoStr);
    }

    private void stopTimer() {
        // After the first dispose the field is null, so repeated calls from exit, the dialog, a
        // tick or onDestroy do nothing.
        if (secondTimer != null && !secondTimer.isDisposed()) {
            secondTimer.dispose();
            secondTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the timer is handled here, disposed after super.onDestroy if no exit path has done
        // it already.
        super.onDestroy();
        stopTimer();
    }

    @Override
    public boolean isVideoPlaying() {
        // Reports playing unconditionally, whatever the view's state and even after the view is
        // nulled.
        return true;
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        // Calls exitApp once the base handling has run.
        exitApp();
    }
}
