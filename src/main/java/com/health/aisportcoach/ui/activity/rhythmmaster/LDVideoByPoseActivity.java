/*
 * Runs a workout course video with live camera pose tracking, showing on-screen hints and a combo
 * badge while the video plays, and closes with a result screen. The intent's video info and start
 * position start playback as soon as the activity is created, and the player callbacks are wired
 * afterwards in onPostCreate. Those callbacks drive the standing-side hint, the combo animation,
 * the progress image, the ad dialog and the loading indicators, and a one-second timer copies the
 * player's calorie count into heat. The exit dialog, the camera dialog and the ad dialog's right
 * button all stop the video and set healthPlayView to null, and later methods treat a null player
 * as playback already stopped.
 */
package com.health.aisportcoach.ui.activity.rhythmmaster;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.bean.ADBean;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseDialog;
import com.health.aisportcoach.event.VideoDownloadTimeStickEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.dialog.ADDialog;
import com.health.aisportcoach.ui.dialog.NorButtonDialog;
import com.health.aisportcoach.util.ADUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.videoplay.ui.HealthLDByPoseVideoView;
import com.health.videoplay.ui.IGroupVideoListener;
import com.health.videoplay.ui.ISingleCallback;
import com.health.videoplay.ui.IVideoPlayListener;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.util.DisplayUtils;
import com.renlario.opengl.CameraSurfaceView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * description : 课程播放页面
 */
public class LDVideoByPoseActivity extends BaseActivity {

    /**
     * Raw video info taken from the intent. When it is empty, onPostCreate returns early and no
     * player listener is registered.
     */
    private String mVideoInfoStr;
    private int mStartPosition;
    /**
     * Set to null by every exit path right after stopVideo, so each later use checks for null
     * first.
     */
    private HealthLDByPoseVideoView healthPlayView;
    private NorButtonDialog cameraStateDialog;
    private NorButtonDialog cameraAuthDialog;
    /**
     * One-second ticker behind the camera dialog's five-second auto exit.
     */
    private Disposable countDownExit;
    /**
     * Non-null once started, so onPrepared can tell that the calorie sampler already runs and not
     * start a second one.
     */
    private Disposable secondTimer;
    private ADDialog adDialog;
    /**
     * Last sampled calorie count from the player, truncated to int.
     */
    private int heat;
    private CameraSurfaceView healCamera;
    private TextView tvSide;
    private FrameLayout mFlTipsAnim;
    /**
     * Built lazily on the first combo, then reused and restarted for every later combo.
     */
    private ValueAnimator pAnim;
    protected ImageView mTipAnim;
    private ImageView mIvNum1;
    private ImageView mIvNum2;
    private ImageView mIvNumJia;
    private View mVideoIvLoading;
    /**
     * Indexed by a single decimal digit 0–9. setPerfectComboAnim caps the count at 99, so each
     * digit stays in range.
     */
    private int[] numImageIds = {R.drawable.num_0, R.drawable.num_1, R.drawable.num_2,
            R.drawable.num_3, R.drawable.num_4, R.drawable.num_5,
            R.drawable.num_6, R.drawable.num_7, R.drawable.num_8,
            R.drawable.num_9};
    /**
     * Main-looper handler used only for the delayed video-loading indicator, so hideVideoLoading
     * can cancel a pending show.
     */
    private Handler videoLoaddingHandler = new Handler(Looper.getMainLooper());


    /**
     * The extra keys "videoInfo" and "startPosition" must match the ones initInfos reads.
     */
    public static void startSelf(Context context, String videoInfoStr, int startPosition){
        Intent intent = new Intent(context, LDVideoByPoseActivity.class);
        intent.putExtra("videoInfo", videoInfoStr);
        intent.putExtra("startPosition", startPosition);
        context.startActivity(intent);
    }

    /**
     * Same launch as the two-argument overload, plus a "skinName" extra.
     */
    public static void startSelf(Context context, String videoInfoStr, int startPosition, String skinName){
        Intent intent = new Intent(context, LDVideoByPoseActivity.class);
        intent.putExtra("videoInfo", videoInfoStr);
        intent.putExtra("startPosition", startPosition);
        intent.putExtra("skinName", skinName);

        context.startActivity(intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Keeps the display awake while this window is visible during the workout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initInfos dereferences healthPlayView, so findViews must already have run when onCreated
        // is called.
        initInfos(getIntent());
    }

    @Override
    protected void findViews() {
        healthPlayView = findViewById(R.id.health_playview);
        healCamera = findViewById(R.id.health_camera);
        tvSide = findViewById(R.id.tv_side);
        mTipAnim = findViewById(R.id.iv_anim);
        mIvNum1 = findViewById(R.id.iv_num_1);
        mIvNum2 = findViewById(R.id.iv_num_2);
        mFlTipsAnim = findViewById(R.id.fl_tips_anim);
        mIvNumJia = findViewById(R.id.iv_num_jia);
        // Hands the camera preview to the player before any video starts.
        healthPlayView.setCameraSurfaceView(healCamera);
        mVideoIvLoading = findViewById(R.id.video_iv_loading);
    }

    private void initInfos(Intent intent) {
        mVideoInfoStr = intent.getStringExtra("videoInfo");
        // Falls back to 0 when the extra is missing.
        mStartPosition = intent.getIntExtra("startPosition", 0);
        // Playback starts here, before onPostCreate attaches any listener.
        healthPlayView.startVideo(mVideoInfoStr, mStartPosition);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without video info, the rest of the page stays unwired: no loading, no callbacks, no
        // calorie timer.
        if (TextUtils.isEmpty(mVideoInfoStr)) {
            return;
        }
        showLoading();
        healthPlayView.setVideoPlayListener(new IVideoPlayListener() {
            @Override
            public void videoExit(String jsonResult) {
                // An empty result still closes the page, but it sends no analytics and opens no
                // result screen.
                if (!TextUtils.isEmpty(jsonResult)) {
                    collectEvent(jsonResult);
                    EventBus.getDefault().post(new VideoExitEvent());
                    LDResultActivity.startSelf(mContext, jsonResult);
                }
                // Runs whether or not a result was given.
                mActivityManager.popActivity(LDVideoByPoseActivity.this);
            }
        });
        healthPlayView.setSingleCallback(new ISingleCallback<Integer, Object>() {
            @Override
            public void onSingleCallback(Integer type, Object content) {
                // Callback types: the standing-side hint, the combo badge, the progress image and
                // the ad dialog. The content must have the type each branch casts it to.
                if (type == HealthLDByPoseVideoView.SET_SIDE) {
                    setSideAnim((String) content);
                } else if (type == HealthLDByPoseVideoView.SET_ACTION_ANIM) {
                    setPerfectComboAnim((Integer) content);
                } else if (type == HealthLDByPoseVideoView.SET_PROGRESS_IMAGE) {
                    // The content goes to the image loader unchanged, with the player's progress
                    // image view as the target.
                    ImageLoadHelper.loadImage(healthPlayView.getProgressImage(), content);
                } else if (type == HealthLDByPoseVideoView.SHOW_AD) {
                    showADDialog();
                }
            }
        });
        healthPlayView.setShowPageLoadingListener(new HealthLDByPoseVideoView.IOnShowPageLoadingListener() {
            @Override
            public void onShowLoading() {
                // Posting to the main handler runs showLoading on the UI thread, whatever thread
                // the player calls back on.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
            }
        });

        healthPlayView.setGroupVideoListener(new IGroupVideoListener() {

            @Override
            public void videoShowLoading() {
                showVideoLoading();
            }

            @Override
            public void videoHideLoading() {
                hideVideoLoading();
            }

            @Override
            public void videoPlayError(int code, String errorMessage) {

            }
        });
        healthPlayView.setPreparedListener(new HealthLDByPoseVideoView.IOnPreparedListener() {
            @Override
            public void onPrepared(HealthLDByPoseVideoView videoView) {
                // Later prepare callbacks, for example for the next video in a group, would
                // otherwise start extra timers.
                if (secondTimer != null) {
                    return;
                }
                // Emits 0, 1, 2… starting one second after subscribe, and each tick is handled on
                // the main thread.
                secondTimer = Flowable.interval(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                // The player is nulled by an exit path, so the ticker disposes
                                // itself on its next tick.
                                if (healthPlayView == null) {
                                    if (secondTimer != null && !secondTimer.isDisposed()) {
                                        secondTimer.dispose();
                                    }
                                    return;
                                }
                                // The cast drops the fraction, so 12.7 kcal is stored as 12.
                                heat = (int) healthPlayView.getConsumeKcal();
                            }
                        });
            }

        });
        hideLoading();
    }

    /**
     * Cancels any show still waiting in its one-second delay, so a load shorter than a second
     * never shows the indicator.
     */
    private void hideVideoLoading() {
        if (videoLoaddingHandler == null) {
            return;
        }
        // Passing null removes every pending runnable on this handler, including several shows
        // queued one after another.
        videoLoaddingHandler.removeCallbacksAndMessages(null);
        mVideoIvLoading.setVisibility(View.GONE);
    }

    /**
     * 延迟1秒显示loading，若在此之前已隐藏则不再显示
     */
    private void showVideoLoading() {
        if (videoLoaddingHandler == null) {
            return;
        }
        // Each call queues its own runnable. Only hideVideoLoading cancels them, and a single hide
        // clears all of them.
        videoLoaddingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoIvLoading.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    public void setSideAnim(String side) {
        // Only "2" selects the side hint. Any other value, null included, shows the front hint.
        if ("2".equals(side)) {
            tvSide.setText("请侧面站立~");
        } else {
            tvSide.setText("请正面站立~");
        }
    }

    private void collectEvent(final String resultJson) {
        // JSON parsing and analytics run off the UI thread, so the caller can pop the activity at
        // once.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                VideoDownloadTimeStickEvent downloadTimeSticky = StickyEventUtil.getDisposableEvent(VideoDownloadTimeStickEvent.class);
                // When no download-time event is available, downloadStartTime is reported as 0.
                long downloadStartTime = downloadTimeSticky == null ? 0 : downloadTimeSticky.startTime;
                MLog.d(TAG, "downloadStartTime = " + downloadStartTime);
                // Each numeric field of the parsed result is turned into a string, because the
                // analytics call takes a String map.
                CompleteResult completeResult = JSON.parseObject(resultJson, CompleteResult.class);
                Map<String, String> params = new HashMap<>();
                params.put("noMoveCount", String.valueOf(completeResult.noMoveCount));
                params.put("nobodyCount", String.valueOf(completeResult.nobodyCount));
                params.put("incorrectCount", String.valueOf(completeResult.incorrectCount));
                params.put("correctCount", String.valueOf(completeResult.correctCount));
                params.put("actionCount", String.valueOf(completeResult.actionCount));
                params.put("averageAccuracy", String.valueOf(completeResult.averageAccuracy));
                params.put("videoHeat", String.valueOf(completeResult.heat));
                params.put("videoStartTime", String.valueOf(completeResult.videoStartTime));
                params.put("videoEndTime", String.valueOf(completeResult.videoEndTime));
                params.put("downloadStartTime", String.valueOf(downloadStartTime));
                // courseId and categoryId are stored as they are, without conversion.
                params.put("courseId", completeResult.courseId);
                params.put("categoryId", completeResult.categoryId);
                AnalyticsUtil.addVideoPlayEvent(params);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A null player means an exit is already under way, so back only shows the waiting toast.
        if (healthPlayView == null) {
            showToast("结果生成中，请耐心等待");
            return;
        }
        // Back is also blocked while the player shows its end-of-course loading.
        if (healthPlayView.isShowEndLoading()) {
            showToast("结果生成中，请耐心等待");
            return;
        }
        showExitDialog();
    }

    @Override
    protected int getLayoutId() {
        //设置使用布局文件
        return R.layout.activity_debrsi_video_pose_rhythm_master;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is resumed even after the player has been released by an exit.
        if (healthPlayView != null) {
            healthPlayView.onResume();
        }
        healCamera.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (healthPlayView != null) {
            healthPlayView.onPause();
        }
        healCamera.onPause();
    }

    @Override
    public boolean isVideoPlaying() {
        // Reports false once the player has been released.
        if (healthPlayView != null) {
            return healthPlayView.isPlaying();
        }
        return false;
    }

    private void showExitDialog() {
        // The exit confirmation is built once and reused on each back press. The field is named
        // cameraAuthDialog, but it holds this dialog.
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(this);
            cameraAuthDialog.setDialogInfo("确认退出吗？", "", "继续练", "不练了", new NorButtonDialog.OnNorButtonClickListener() {
                // The "继续练" (keep practicing) button does nothing here, so playback simply
                // continues.
                @Override
                public void onUpButtonClick() {

                }

                @Override
                public void onDownButtonClick() {
                    // Stops the calorie sampler first, then stops and releases the player, so
                    // onBackPressed from then on only shows the waiting toast.
                    showLoadingNoBg();
                    if (secondTimer != null && !secondTimer.isDisposed()) {
                        secondTimer.dispose();
                        secondTimer = null;
                    }
                    if (healthPlayView != null) {
                        healthPlayView.stopVideo();
                        healthPlayView = null;
                    }
                }
            });
        }
        // Guards against showing the dialog twice or showing it on a finishing activity.
        if (!cameraAuthDialog.isShowing() && !isFinishing()) {
            cameraAuthDialog.show();
        }
    }

 public void setPerfectComboAnim(int num) {
        // Capped to two digits. For example, 123 becomes 99 and shows "+99".
        if (num > 99) {
            num = 99;
        }
        if (num > 0) {
            // For 37: x = 3 and y = 7, so both digit views show. For 5: x = 0, so only mIvNum1
            // shows 5.
            int x = num / 10;
            int y = num % 10;
            mIvNumJia.setVisibility(View.VISIBLE);
            mIvNum1.setVisibility(View.VISIBLE);
            if (x > 0) {
                mIvNum2.setVisibility(View.VISIBLE);
                mIvNum1.setImageResource(numImageIds[x]);
                mIvNum2.setImageResource(numImageIds[y]);
            } else {
                mIvNum2.setVisibility(View.GONE);
                mIvNum1.setImageResource(numImageIds[y]);
            }
        } else {
            // A count of 0 or less hides the "+" and both digits, but the animation below still
            // plays.
            mIvNumJia.setVisibility(View.GONE);
            mIvNum1.setVisibility(View.GONE);
            mIvNum2.setVisibility(View.GONE);
        }
        // Resets the badge to hidden, full size and its original position, so a restart always
        // begins from the same state.
        mFlTipsAnim.setAlpha(0);
        mFlTipsAnim.setScaleX(1);
        mFlTipsAnim.setScaleY(1);
        mFlTipsAnim.setTranslationY(0);
        if (null == pAnim) {
            // With a linear interpolator and a range equal to the duration, the animated value
            // equals the elapsed milliseconds: 0–200 fades and scales in, 200–840 holds, and
            // 840–1080 fades out while moving up.
            pAnim = ValueAnimator.ofFloat(0, 1080);
            pAnim.setDuration(1080);
            pAnim.setInterpolator(new LinearInterpolator());
            pAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    if (value <= 200) {
                        mFlTipsAnim.setAlpha(value / 200);
                        mFlTipsAnim.setScaleX(value * 1f / 200);
                        mFlTipsAnim.setScaleY(value * 1f / 200);
                    } else if (value <= 200 + 40 + 600) {

                    } else {
                        // At value 960: alpha is 1 − 120/240 = 0.5, and the badge has moved up
                        // half of the converted 460 px.
                        mFlTipsAnim.setAlpha(1 - (value - 840) / 240);
                        mFlTipsAnim.setTranslationY(-DisplayUtils.getDimensionPxFromPxValue(460) * (value - 840) / 240);
                    }
                }
            });
        }
        // Calling start again while it runs restarts the animation from 0.
        pAnim.start();
    }

    private void showCameraStateDialog() {
        if (cameraStateDialog == null) {
            cameraStateDialog = new NorButtonDialog(mContext);
        }
        if (!cameraStateDialog.isShowing() && !isFinishing()) {
            // Drops any earlier countdown before starting a new one, so only one ticker counts
            // down.
            if (countDownExit != null && !countDownExit.isDisposed()) {
                countDownExit.dispose();
                countDownExit = null;
            }
            cameraStateDialog.setDialogInfo("摄像头已拔出，请重新开始课程", "确定", false);
            cameraStateDialog.setOnNorButtonClickListener(new NorButtonDialog.OnNorButtonClickListener() {
                @Override
                public void onUpButtonClick() {
                }


                @Override
                public void onDownButtonClick() {
                    exit();
                }
            });
            cameraStateDialog.show();
            // Ticks 0–4 show the labels (5) to (1). Tick 5 makes time 0, which dismisses the
            // dialog and exits without the user pressing a button.
            countDownExit = Flowable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            long time = 5 - aLong;
                            if (time <= 0) {
                                cameraStateDialog.dismiss();
                                exit();
                                return;
                            }
                            if (cameraStateDialog == null || !cameraStateDialog.isShowing()) {
                                return;
                            }
                            cameraStateDialog.upDateDownText("确定(" + time + ")");
                        }

                    });
        }
    }

    /**
     * Releases both timers and the player, but does not finish the activity itself.
     */
    private void exit() {
        if (secondTimer != null && !secondTimer.isDisposed()) {
            secondTimer.dispose();
            secondTimer = null;
        }
        if (countDownExit != null && !countDownExit.isDisposed()) {
            countDownExit.dispose();
            countDownExit = null;
        }
        if (healthPlayView != null) {
            healthPlayView.stopVideo();
            healthPlayView = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (secondTimer != null && !secondTimer.isDisposed()) {
            secondTimer.dispose();
            secondTimer = null;
        }
        if (healthPlayView != null) {
            // Only reached when no exit path has already released the player.
            healthPlayView.onDestroy();
        }
        super.onDestroy();
    }

    private void showADDialog() {
        if (adDialog == null) {
            adDialog = new ADDialog(this);
            adDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    // The left button passes 0, 0 to the player's setWakeupState, and the right
                    // button takes the common exit path.
                    healthPlayView.setWakeupState(0, 0);
                }

                @Override
                public void onRightButtonClick() {
                    exit();
                }
            });
        }
        // A random ad is fetched on every SHOW_AD callback. The dialog, built only once, is filled
        // and shown from the fetch callback, and the callback's type argument is ignored.
        ADUtils.Companion.getInstance().getRandomAD(new com.health.aisportcoach.callback.ISingleCallback<Integer, ADBean>() {
            @Override
            public void onSingleCallback(Integer type, ADBean adBean) {
                adDialog.setDialogContent(adBean.content, adBean.imgUrl);
                adDialog.show();
            }
        });
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        // After returning from the settings screen, the whole app is closed.
        exitApp();
    }
}
