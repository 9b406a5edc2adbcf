/*
 * Runs a workout video whose poses are checked against a camera preview. onCreated reads the
 * course JSON and start position from the intent, onPostCreate parses the JSON and sets the play
 * view's listeners, and onResume starts playback after a short delay. Once the view reports it is
 * prepared, a one-second timer copies the burned calories into heat and drives the bottom progress
 * bar. The view's callbacks show the stance hint and the combo badge, and its exit callback
 * reports results only when heat is positive. A camera unplug or the exit dialog stops the timers
 * and video and sets healthPlayView to null, which the lifecycle and timer code test before using
 * the view.
 */
package com.health.aisportcoach.ui.activity.videoplay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.USBReceiver;
import com.health.aisportcoach.event.USBEvent;
import com.health.aisportcoach.event.VideoDownloadTimeStickEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.activity.SportsCompletedErrorActionActivity;
import com.health.aisportcoach.ui.dialog.NorButtonDialog;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.videoplay.ui.HealthByPoseVideoLowView;
import com.health.videoplay.ui.ISingleCallback;
import com.health.videoplay.ui.IVideoPlayListener;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.SportExecuteModel;
import com.health.videoplay.util.DisplayUtils;
import com.health.videoplay.widget.HorizontalProgressBar;
import com.renlario.opengl.CameraSurfaceView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DebrsiVideoByPoseLowActivity extends BaseActivity {

    /**
     * Its max and progress are set again from the video length and play position on each
     * secondTimer tick.
     */
    private HorizontalProgressBar mPgbVideo;
    /**
     * exit() and the exit dialog set this to null after stopVideo. A null value marks playback as
     * over, so back presses only show a toast and resume, pause and destroy skip the view.
     */
    private HealthByPoseVideoLowView healthPlayView;
    /**
     * Course JSON, taken from saved state when present and otherwise from the "videoInfo" extra.
     * It is parsed into mSportExecuteModel and also passed raw to startVideo.
     */
    private String mVideoInfoStr;
    private int mStartPosition;
    /**
     * cameraAuthDialog holds the exit confirmation, and cameraStateDialog holds the
     * camera-unplugged notice with its countdown.
     */
    private NorButtonDialog cameraAuthDialog, cameraStateDialog;
    private CameraSurfaceView healCamera;
    private USBReceiver usbReceiver;
    /**
     * secondTimer ticks each second for progress and calories after preparation, and countDownExit
     * drives the automatic exit after an unplug. exit() and onDestroy dispose both.
     */
    private Disposable secondTimer, countDownExit;
    protected ImageView mTipAnim;
    //完美连击动画视图
    private ImageView mIvNum1, mIvNum2, mIvNumJia;
    private FrameLayout mFlTipsAnim;
    private TextView tvSide;
    private SportExecuteModel mSportExecuteModel;
    //消耗热量，大于0时才上报结果
    private int heat;

    /**
     * Created on the first combo and reused by every later combo.
     */
    private ValueAnimator pAnim;

    /**
     * Indexed by a single decimal digit, 0 to 9, to pick the image for that digit of the combo
     * counter.
     */
    private int[] numImageIds = {R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4,
            R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9};


    /**
     * Shows the unplugged notice and starts a countdown that exits without input. A second unplug
     * while the dialog is showing, or while the activity is finishing, is ignored.
     */
    private void showCameraStateDialog() {
        if (cameraStateDialog == null) {
            cameraStateDialog = new NorButtonDialog(mContext);
        }
        if (cameraStateDialog.isShowing() || isFinishing()) {
            return;
        }

        // An earlier countdown is dropped so that only one timer updates the button label.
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

        // interval emits 0 after the first second. Ticks 0 to 4 show 5 down to 1 on the button,
        // and tick 5 gives second = 0, which dismisses and exits six seconds after the dialog
        // appears.
        countDownExit = Flowable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        long second = 5 - aLong;
                        if (second <= 0) {
                            cameraStateDialog.dismiss();
                            exit();
                        } else {
                            if (cameraStateDialog != null && cameraStateDialog.isShowing()) {
                                cameraStateDialog.upDateDownText("确定(" + second + ")");
                            }
                        }
                    }
                });
    }

    /**
     * Stops both timers, stops the video and drops the view reference. Nothing here finishes the
     * activity.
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

    /**
     * Passes the course JSON and start position under the "videoInfo" and "position" extras that
     * onCreated reads back.
     */
    public static void startSelf(Context context, String courseInfo, int startPosition) {
        Intent intent = new Intent(context, DebrsiVideoByPoseLowActivity.class);
        intent.putExtra("videoInfo", courseInfo);
        intent.putExtra("position", startPosition);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debrsi_video_pose_low_new;
    }

    @Override
    protected void findViews() {
        mPgbVideo = (HorizontalProgressBar) findViewById(R.id.progress_video);
        healthPlayView = (HealthByPoseVideoLowView) findViewById(R.id.health_playview);
        healCamera = (CameraSurfaceView) findViewById(R.id.health_camera);
        tvSide = (TextView) findViewById(R.id.tv_side);
        mTipAnim = (ImageView) findViewById(R.id.iv_anim);
        mIvNum1 = (ImageView) findViewById(R.id.iv_num_1);
        mIvNum2 = (ImageView) findViewById(R.id.iv_num_2);
        mFlTipsAnim = (FrameLayout) findViewById(R.id.fl_tips_anim);
        mIvNumJia = (ImageView) findViewById(R.id.iv_num_jia);

        healthPlayView.setCameraSurfaceView(healCamera);
    }


    @Override
    protected void onCreated(Bundle savedInstanceState) {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //注册USB插拔监听
        if (usbReceiver == null) {
            // The null check keeps the receiver from being registered twice, and onDestroy
            // unregisters it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            usbReceiver = new USBReceiver();
            registerReceiver(usbReceiver, intentFilter);
        }

        //初始化数据
        if (savedInstanceState != null) {
            mVideoInfoStr = savedInstanceState.getString("videoInfo");
        }
        // A saved value wins, and the intent extra is used when the saved value is missing or
        // empty.
        if (TextUtils.isEmpty(mVideoInfoStr)) {
            mVideoInfoStr = getIntent().getStringExtra("videoInfo");
        }

        // The start position always comes from the intent and is 0 when the extra is absent.
        mStartPosition = getIntent().getIntExtra("position", 0);

        Log.d("zyninterval", "onCreated");


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // If parsing yields no model, the method returns before the loading view is shown or any
        // listener is set.
        mSportExecuteModel = JSON.parseObject(mVideoInfoStr, SportExecuteModel.class);
        if (mSportExecuteModel == null) {
            return;
        }

        showLoading();

        //结果展示
        healthPlayView.setVideoPlayListener(new IVideoPlayListener() {
            @Override
            public void videoExit(String param) {
                // Results are reported and the error-action page is opened only when the exit
                // brings a result string and heat is above zero. The activity is popped in every
                // case.
                if (!TextUtils.isEmpty(param)) {
                    if (heat > 0) {
                        //业务日志上报
                        collectEvent(param);
                        EventBus.getDefault().post(new VideoExitEvent());
                        SportsCompletedErrorActionActivity.startSelf(mContext, param);
                    }
                }

                mActivityManager.popActivity(DebrsiVideoByPoseLowActivity.this);
                MLog.d(TAG, "videoExit-->" + param);
            }
        });
        healthPlayView.setSingleCallback(new ISingleCallback<Integer, Object>() {
            @Override
            public void onSingleCallback(Integer cmdId, Object s) {
                // SET_SIDE carries a String side flag and SET_ACTION_ANIM an Integer combo count.
                // Any other id is ignored.
                if (cmdId == HealthByPoseVideoLowView.SET_SIDE) {
                    setSideAnim((String) s);
                } else if (cmdId == HealthByPoseVideoLowView.SET_ACTION_ANIM) {
                    setPerfectComboAnim((Integer) s);
                }
            }
        });
        healthPlayView.setPreparedListener(new HealthByPoseVideoLowView.IOnPreparedListener() {
            @Override
            public void onPrepared(HealthByPoseVideoLowView by) {
                // A repeated preparation does not start a second progress timer while one already
                // exists.
                if (secondTimer != null) {
                    return;
                }

                //底部进度更新
                secondTimer = Flowable.interval(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                // The view was released by an exit, so the timer disposes itself
                                // instead of reading from a null view.
                                if (healthPlayView == null) {
                                    if (secondTimer != null && !secondTimer.isDisposed()) {
                                        secondTimer.dispose();
                                    }
                                    return;
                                }
                                //热量更新
                                heat = (int) healthPlayView.getConsumeKcal();
                                long videoTimeLength = healthPlayView.getVideoTimeLength();
                                long currentPlayTime = healthPlayView.getCurrentPlayTime();

                                // Max is set again on every tick along with progress, and both are
                                // narrowed to int.
                                mPgbVideo.setMax((int) videoTimeLength);
                                mPgbVideo.setProgress((int) currentPlayTime);

                            }
                        });
            }
        });

    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        exitApp();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(USBEvent usbEvent) {
        // Only a detach event that carries a device opens the dialog. Attach events and detaches
        // without a device are ignored.
        if (!usbEvent.isConnect() && usbEvent.getUsbDevice() != null) {
            String vid = "vid:" + usbEvent.getUsbDevice().getVendorId() + "--> pid:" + usbEvent.getUsbDevice().getProductId();
            showCameraStateDialog();
        }
    }


    public void setSideAnim(String param) {
        // "2" asks the user to stand side-on. Any other value, null included, shows the
        // front-facing hint.
        if ("2".equals(param)) {
            tvSide.setText("请侧面站立~");
        } else {
            tvSide.setText("请正面站立~");
        }
    }

    /**
     * @param completeJson 通过完成页面返回的课程完成的结果，再做一层处理上报数据
     */
    private void collectEvent(final String completeJson) {
        // Parsing and reporting run on a worker thread, away from the main thread.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                VideoDownloadTimeStickEvent stickEvent = StickyEventUtil.getDisposableEvent(VideoDownloadTimeStickEvent.class);
                // When no sticky download-start event exists, the download start time is reported
                // as 0.
                long downloadStartTime = stickEvent == null ? 0 : stickEvent.startTime;
                MLog.d(TAG, "downloadStartTime = " + downloadStartTime);
                CompleteResult completeResult = JSON.parseObject(completeJson, CompleteResult.class);
                // Every count is sent as a string, and the two ids are passed as they are.
                Map<String, String> param = new HashMap<>();
                param.put("noMoveCount", String.valueOf(completeResult.noMoveCount));
                param.put("nobodyCount", String.valueOf(completeResult.nobodyCount));
                param.put("incorrectCount", String.valueOf(completeResult.incorrectCount));
                param.put("correctCount", String.valueOf(completeResult.correctCount));
                param.put("actionCount", String.valueOf(completeResult.actionCount));
                param.put("averageAccuracy", String.valueOf(completeResult.averageAccuracy));
                param.put("videoHeat", String.valueOf(completeResult.heat));
                param.put("videoStartTime", String.valueOf(completeResult.videoStartTime));
                param.put("videoEndTime", String.valueOf(completeResult.videoEndTime));
                param.put("downloadStartTime", String.valueOf(downloadStartTime));
                param.put("courseId", completeResult.courseId);
                param.put("categoryId", completeResult.categoryId);
                AnalyticsUtil.addVideoPlayEvent(param);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A null view means an exit is already under way, so the wait toast is shown instead of
        // the dialog.
        if (healthPlayView == null) {
            showToast("结果生成中，请耐心等待");
            return;
        }
        // While the view shows its end loading, back is blocked with the same toast; otherwise the
        // user is asked to confirm.
        if (!healthPlayView.isShowEndLoading()) {
            showExitDialog();
        } else {
            showToast("结果生成中，请耐心等待");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (healthPlayView != null) {
            // The delay of 400 ms lets the view settle before playback. It re-checks
            // healthPlayView and isPlaying so that an exit or an ongoing playback in the meantime
            // is left alone. The video is started from mStartPosition.
            healthPlayView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (healthPlayView != null && !healthPlayView.isPlaying()) {
                        healthPlayView.startVideo(mVideoInfoStr, mStartPosition);
                        hideLoading();
                    }
                }
            }, 400);
            healthPlayView.onResume();
        }
        // The camera resumes on every resume, even after the play view has been released.
        healCamera.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (healthPlayView != null) {
            healthPlayView.onPause();
        }
    }

    @Override
    public boolean isVideoPlaying() {
        if (healthPlayView != null) {
            return healthPlayView.isPlaying();
        } else {
            return false;
        }
    }


    /**
     * The dialog and its listener are built once and reused. Showing is skipped when the dialog is
     * already visible or the activity is finishing.
     */
    private void showExitDialog() {
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(this);
            cameraAuthDialog.setDialogInfo("确认退出吗？", "", "继续练", "不练了", new NorButtonDialog.OnNorButtonClickListener() {
                @Override
                public void onUpButtonClick() {

                }

                @Override
                public void onDownButtonClick() {
                    // Choosing to stop shows a loading view, stops the progress timer and the
                    // video, and drops the view reference.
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
        if (!cameraAuthDialog.isShowing() && !isFinishing()) {
            cameraAuthDialog.show();
        }
    }


    public void setPerfectComboAnim(int param) {
        // The count is capped at 99 so that each digit index stays inside numImageIds.
        if (param > 99) {
            param = 99;
        }

        if (param > 0) {
            // For 37, numberTen is 3 and numberOne is 7, so mIvNum1 shows 3 and mIvNum2 shows 7.
            // For 7, mIvNum1 shows 7 and mIvNum2 is hidden.
            int numberTen = param / 10;
            int numberOne = param % 10;
            mIvNumJia.setVisibility(View.VISIBLE);
            mIvNum1.setVisibility(View.VISIBLE);
            if (numberTen > 0) {
                mIvNum2.setVisibility(View.VISIBLE);
                mIvNum1.setImageResource(numImageIds[numberTen]);
                mIvNum2.setImageResource(numImageIds[numberOne]);
            } else {
                mIvNum2.setVisibility(View.GONE);
                mIvNum1.setImageResource(numImageIds[numberOne]);
            }
        } else {
            // A count of zero or below hides the plus sign and digits, but the animation below
            // still runs.
            mIvNumJia.setVisibility(View.GONE);
            mIvNum1.setVisibility(View.GONE);
            mIvNum2.setVisibility(View.GONE);
        }

        // The frame is reset to hidden, full size and unshifted before each run, because a
        // finished run leaves it faded and moved up.
        mFlTipsAnim.setAlpha(0);
        mFlTipsAnim.setScaleX(1);
        mFlTipsAnim.setScaleY(1);
        mFlTipsAnim.setTranslationY(0);
        if (pAnim == null) {
            // Running from 0 to 1080 over 1080 ms with a linear interpolator makes the animated
            // value equal the elapsed milliseconds.
            pAnim = ValueAnimator.ofFloat(0, 1080);
            pAnim.setDuration(1080);
            pAnim.setInterpolator(new LinearInterpolator());
            pAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedValue = (float) valueAnimator.getAnimatedValue();
                    // In the first 200 ms the badge fades and scales in from 0 to 1. Between 200
                    // and 840 ms nothing is set, so the badge holds.
                    if (animatedValue <= 200) {
                        mFlTipsAnim.setAlpha(animatedValue / 200);
                        mFlTipsAnim.setScaleX(animatedValue * 1.0f / 200);
                        mFlTipsAnim.setScaleY(animatedValue * 1.0f / 200);
                    } else if (animatedValue > 840) {
                        // In the last 240 ms the badge fades out and rises. At 960 ms trans is
                        // 120, so alpha is 0.5 and the frame has moved half of the full offset.
                        float trans = animatedValue - 840;
                        mFlTipsAnim.setAlpha(1 - trans / 240);
                        mFlTipsAnim.setTranslationY(-(DisplayUtils.getDimensionPxFromPxValue(460) * trans / 240));
                    }
                }
            });
        }
        pAnim.start();
    }


    @Override
    protected void onDestroy() {
        // The timers and the animator stop before super.onDestroy. The view gets onDestroy only if
        // no exit released it first.
        if (secondTimer != null && !secondTimer.isDisposed()) {
            secondTimer.dispose();
        }
        if (countDownExit != null && !countDownExit.isDisposed()) {
            countDownExit.dispose();
        }
        if (pAnim != null) {
            pAnim.cancel();
        }
        if (healthPlayView != null) {
            healthPlayView.onDestroy();
        }
        super.onDestroy();
        // Matches the registration in onCreated.
        unregisterReceiver(usbReceiver);
    }
}
