/*
 * Runs a timed calorie challenge on top of a camera preview. Camera frames first go to a wake-up
 * delegate until a body is recognised. The renderer is then switched to a distance delegate, and
 * each distance it reports is turned into heat that drives the speed bar, the overall progress
 * bar, the star markers and the record marker. A one-second countdown ends the game and reports
 * the result through OnPlayExitListener. Every delegate callback does its UI work in a Runnable
 * posted to the main-thread handler, and startPlay must be called after construction to load the
 * targets and begin detection.
 */
package com.health.videoplay.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.health.videoplay.R;
import com.health.videoplay.api.SportPlanApi;
import com.health.videoplay.ui.bean.RacerChallengeModel;
import com.health.videoplay.ui.bean.RacerHeatSaveModel;
import com.health.aisportcoach.util.DateUtil;
import com.health.videoplay.util.DisplayUtils;
import com.health.videoplay.util.MediaPlayerHelper;
import com.health.videoplay.util.RequestResultListener;
import com.health.videoplay.util.framedelegate.DistanceCalFrameDelegate;
import com.health.videoplay.util.framedelegate.OnDistanceListener;
import com.health.videoplay.util.framedelegate.OnWakeUpListener;
import com.health.videoplay.util.framedelegate.WakeUpFrameDelegate;
import com.health.videoplay.widget.BlurProgressBar;
import com.health.videoplay.widget.WakeUpProgressView;
import com.renlario.opengl.CameraSurfaceView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;

/**
 * The same instance is passed to both frame delegates in initDelegate, so it receives wake-up
 * events and distance events from whichever delegate is attached to the renderer.
 */
public class HealthSpeedChallengeView extends ConstraintLayout implements OnWakeUpListener, OnDistanceListener {
    /**
     * Set in startPlay; saveHeat reads racerId and moduleId from it, so it must be non-null before
     * the countdown can reach zero.
     */
    private RacerChallengeModel model;
    private OnPlayExitListener onPlayExitListener;//离开监听
    private ShowLoaddingListener showLoaddingListener;//离开显示loading监听
    private LoadImageListener loadImageListener;//加载图片监听
    private String userImageUrl;

    //========================分割线以上是整体变量===================================================
    private CameraSurfaceView mGlSurface;
    private WakeUpProgressView mWakeupProgress;
    private FrameLayout mFlWakeUp;
    private TextView mTvDis;
    private ProgressBar mPbConsume;
    private ImageView mPbBarIcon;
    private BlurProgressBar mPbTop;
    private ImageView mPbTopIcon;
    private ImageView mIvStarLevel1;
    private ImageView mIvStarLevel2;
    private ImageView mIvStarLevel3;
    private ImageView mIvCurrentPosition;
    private ConstraintLayout mCtlIvCurrentPosition;
    private ConstraintLayout mCtlIvRecordPosition;

    private ImageView mIvRecordPosition;
    private TextView mTvTime;
    private ImageView mIvReadyGo;
    private LottieAnimationView mLottieStar;
    private ImageView mIvRecordSmall;
    private ImageView mIvRecord;

    private ImageView mIvBurning;
    private AnimatorSet animatorSet;
    //========================分割线以上是视图变量===================================================
    private WakeUpFrameDelegate wakeUpdelegate;
    private DistanceCalFrameDelegate distanceCalFrameDelegate;
    private MediaPlayerHelper bgPlayer;
    /**
     * Plays one-shot cues such as star gains and countdown warnings; checkMediaPlaying watches
     * this player to avoid cutting a cue off.
     */
    MediaPlayerHelper tipsPlayer;

    //========================分割线以上是算法变量===================================================
    private long wakeupNobodyTime;//无人检测提示时间
    private long wakeupActionErrorTime;//动作错误提示时间
    /**
     * Despite its name, it is refreshed whenever a body is on screen or wake-up succeeds;
     * onDistance compares against it to detect more than 3 seconds without a body.
     */
    private long lastNoBodyTime = 0;//最近一次检测到有人的时间
    /**
     * Heat per frame at or above which burning mode applies; for example a three-star target of
     * 3000 over 30 seconds gives 100.
     */
    private double baseConsume = 0;//判断是否爆表燃脂
    private double totalConsumeHeat = 0;//累计消耗了多少卡路里
    /**
     * Total before the latest addition; star and record checks need both values so each threshold
     * fires only on the frame that crosses it.
     */
    private double lastTotalConsumeHeat = 0;
    //========================分割线以上是算法变量===================================================
    private double totalHeat = 5000;//整个游戏的总热量
    private double level1Heat = 1000;//一星热量
    private double level2Heat = 2000;//二星热量
    private double level3Heat = 3000;//三星热量
    private double recordHeat = 4000;//记录热量
    private int totalTimeSecconds;
    /**
     * Decremented once per countdown tick. The default of 30 matters because onWakeUpSuccess plays
     * the ready-go intro only while this is at least 30.
     */
    private int remainTimeSecconds = 30;//剩余多少秒

    /**
     * Ends as the highest star crossed so far, and is reported in the exit callback and the
     * upload.
     */
    private int level = 1;//当前星级，默认1

    private Disposable timeDisposable;//倒计时计时器
    /**
     * Makes saveHeat run at most once, even when stopView is reached twice.
     */
    private boolean hasSavedHeat;

    private Handler mainHandler = new Handler(Looper.getMainLooper());//主线程handler


    public HealthSpeedChallengeView(@NonNull Context context) {
        this(context, null);
    }

    public HealthSpeedChallengeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both players are created before the layout is inflated. initView must run before
     * initViewsPosition and initDelegate because both use the found views. The looping wake-up
     * music starts at once, before any game begins.
     */
    public HealthSpeedChallengeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPlayer = new MediaPlayerHelper(context);
        tipsPlayer = new MediaPlayerHelper(context);
        bgPlayer.setPlayerVolume(1f);
        bgPlayer.setLooping(true);
        tipsPlayer.setPlayerVolume(1f);
        LayoutInflater.from(getContext()).inflate(R.layout.chh_speed_challenge_view, this, true);
        initView();
        initViewsPosition();
        initDelegate();
        bgPlayer.playAssetMedia("racerchallenge/wakeup_bg.mp3");
    }

    //开始玩
    public void startPlay(long record, String userImageUrl, RacerChallengeModel model) {
        this.model = model;
        // Double.parseDouble throws if totalFraction is not numeric text, before any other state
        // is changed.
        totalHeat = Double.parseDouble(model.totalFraction);//最后需要多少卡路里
        // With fewer than three axis nodes, the default star thresholds of 1000, 2000 and 3000
        // stay in use.
        if (model.nodeAxis != null && model.nodeAxis.size() >= 3) {
            level1Heat = model.nodeAxis.get(0).fraction;//一星对应卡路里
            level2Heat = model.nodeAxis.get(1).fraction;//二星对应卡路里
            level3Heat = model.nodeAxis.get(2).fraction;//三星对应卡路里
        }
        recordHeat = record;//记录对应卡路里
        // The model's millisecond value is taken here as a count of seconds and seeds both the
        // fixed total and the countdown.
        totalTimeSecconds = (int) model.millisecond;//总共有多少秒
        remainTimeSecconds = (int) model.millisecond;//总共有多少秒
        //以三星所需卡路里除以秒数，计算出判定爆表的发光消耗速度
        baseConsume = level3Heat / remainTimeSecconds;
        this.userImageUrl = userImageUrl;
        if (loadImageListener != null) {
            loadImageListener.loadCircleImage(mIvCurrentPosition, userImageUrl);
            loadImageListener.loadCircleImage(mIvRecordPosition, userImageUrl);
        }

        // Starts body detection; the rest of the game is driven from the wake-up callbacks.
        wakeUpdelegate.start();
    }

    public void setOnPlayExitListener(OnPlayExitListener onPlayExitListener) {
        this.onPlayExitListener = onPlayExitListener;
    }

    public void setShowLoaddingListener(ShowLoaddingListener showLoaddingListener) {
        this.showLoaddingListener = showLoaddingListener;
    }

    public void setLoadImageListener(LoadImageListener loadImageListener) {
        this.loadImageListener = loadImageListener;
    }

    /**
     * Waits for the first global layout, when widths are known, then places each marker along the
     * top bar in proportion to its heat target. The listener removes itself after one run.
     */
    private void initViewsPosition() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Usable track width without padding. Example: with 900 px and totalHeat 5000, a
                // level1Heat of 1000 puts star one at 180 px.
                int total = mPbTop.getWidth() - mPbTop.getPaddingLeft() - mPbTop.getPaddingRight();
                mIvStarLevel1.setTranslationX((float) (level1Heat * total / totalHeat));
                mIvStarLevel2.setTranslationX((float) (level2Heat * total / totalHeat));
                mIvStarLevel3.setTranslationX((float) (level3Heat * total / totalHeat));
                // A record of zero or less means there is no earlier score, so both record markers
                // are hidden.
                if (recordHeat > 0) {
                    mCtlIvRecordPosition.setTranslationX((float) (recordHeat * total / totalHeat));
                    mIvRecordSmall.setTranslationX((float) (recordHeat * total / totalHeat));
                } else {
                    mCtlIvRecordPosition.setVisibility(View.GONE);
                    mIvRecordSmall.setVisibility(View.GONE);
                }

                // Parks the banners 960 design px off to the left so their animations can slide
                // them in.
                mIvRecord.setTranslationX(-DisplayUtils.getDimensionPxFromPxValue(960));
                mIvReadyGo.setTranslationX(-DisplayUtils.getDimensionPxFromPxValue(960));

                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initView() {
        mGlSurface = findViewById(R.id.gl_surface);
        mWakeupProgress = findViewById(R.id.wakeup_progress);
        mFlWakeUp = findViewById(R.id.fl_wake_up);
        mTvDis = findViewById(R.id.tv_dis);
        mPbConsume = findViewById(R.id.pb_consume);
        mPbBarIcon = findViewById(R.id.pb_bar_icon);

        mPbTop = findViewById(R.id.pb_top);
        mPbTopIcon = findViewById(R.id.pb_top_icon);
        mIvStarLevel1 = findViewById(R.id.iv_star_level1);
        mIvStarLevel2 = findViewById(R.id.iv_star_level2);
        mIvStarLevel3 = findViewById(R.id.iv_star_level3);
        mIvCurrentPosition = findViewById(R.id.iv_current_position);
        mCtlIvCurrentPosition = findViewById(R.id.ctl_iv_current_position);
        mIvRecordPosition = findViewById(R.id.iv_record_position);
        mCtlIvRecordPosition = findViewById(R.id.ctl_iv_record_position);

        mTvTime = findViewById(R.id.tv_time);
        mIvReadyGo = findViewById(R.id.iv_ready_go);
        mLottieStar = findViewById(R.id.lottie_star);
        mIvRecordSmall = findViewById(R.id.iv_record_small);
        mIvRecord = findViewById(R.id.iv_record);
        mIvBurning = findViewById(R.id.iv_burning);
    }

    /**
     * Only the wake-up delegate is attached to the renderer at first; the distance delegate is
     * created here but attached in onWakeUpSuccess.
     */
    private void initDelegate() {
        wakeUpdelegate = new WakeUpFrameDelegate(this);
        mGlSurface.getRenderHelper().setDelegate(wakeUpdelegate);
        distanceCalFrameDelegate = new DistanceCalFrameDelegate(this);
    }

    /**
     * Starts the game music and ticks once per second on the main thread. take() caps the ticks at
     * the seconds left, so a countdown restarted after an absence continues from the remaining
     * value.
     */
    private void timeStart() {
        bgPlayer.playAssetMedia("racerchallenge/play_bg.mp3");
        timeDisposable = Flowable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).take(remainTimeSecconds).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long o) throws Exception {
                // At 6 the label drops to 5 on this tick, so the warning cue lines up with five
                // seconds shown.
                if (remainTimeSecconds == 6) {
                    tipsPlayer.playAssetMedia("racerchallenge/last5s.mp3");
                }

                if (remainTimeSecconds >= 1) {
                    if (remainTimeSecconds > 6) {
                        mTvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.color_trans50_white));
                    } else {
                        mTvTime.setTextColor(Color.parseColor("#FF4646"));
                    }
                    // Shows the value after this tick's decrement; with 30 remaining it displays
                    // 29″.
                    mTvTime.setText(String.format("%d″", remainTimeSecconds - 1));
                    remainTimeSecconds--;
                }

                // On reaching zero the timer is disposed and stopView runs; since no time is left,
                // saveHeat takes the upload path.
                if (remainTimeSecconds <= 0) {
                    timeStop();
                    stopView();
                }
            }
        });
    }

    /**
     * Safe to call repeatedly; it only disposes a live subscription.
     */
    private void timeStop() {
        if (timeDisposable != null && !timeDisposable.isDisposed()) {
            timeDisposable.dispose();
        }
    }

    /**
     * Runs for 1000 ms with a linear value from 0 to 1000, so the value equals elapsed
     * milliseconds. Phases: 0–200 the banner slides in while the wake-up panel shrinks and fades;
     * 200–840 it holds; 840–1000 the banner slides out to the right.
     */
    private void readyGoAnim() {
        tipsPlayer.playAssetMedia("racerchallenge/readygo.mp3");
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1000);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                mIvReadyGo.setVisibility(View.VISIBLE);
                float anim = (float) value.getAnimatedValue();
                if (anim <= 200) {
                    mIvReadyGo.setTranslationX(-DisplayUtils.getDimensionPxFromPxValue(960) * (1 - anim / 200));
                    mIvReadyGo.setAlpha(anim / 200);
                    // At 200 the scale is 1 − 0.4/0.9, about 0.556.
                    float scale = 1 - anim * 0.4f / 200 / 0.9f;
                    mFlWakeUp.setScaleY(scale);
                    mWakeupProgress.setScaleX(scale);
                    mWakeupProgress.setAlpha(1 - anim / 200);
                    return;
                }
                if (anim <= 840) {
                    return;
                }
                mIvReadyGo.setTranslationX(DisplayUtils.getDimensionPxFromPxValue(960) * (anim - 840) / 160);
                mIvReadyGo.setAlpha(1 - (anim - 840) / 160);
                mFlWakeUp.setAlpha(1 - (anim - 840) / 160);
            }
        });
        // Restores the wake-up panel's alpha and scale so it shows normally if an absence brings
        // it back, then starts distance tracking and the countdown.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFlWakeUp.setVisibility(GONE);
                mFlWakeUp.setAlpha(1f);
                mFlWakeUp.setScaleY(1f);
                mWakeupProgress.setScaleX(1f);
                mWakeupProgress.setAlpha(1f);
                mIvReadyGo.setVisibility(View.GONE);
                distanceCalFrameDelegate.start();
                timeStart();
            }
        });
        animator.start();
    }

    /**
     * Uses the same 1000 ms timing as the ready-go banner: slide in by 200 ms, hold, then slide
     * out after 840 ms. The small record marker only fades in and stays.
     */
    private void newRecordAnim() {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1000);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                float anim = (float) value.getAnimatedValue();
                if (anim <= 200) {
                    mIvRecordSmall.setAlpha(anim / 200);
                    mIvRecord.setAlpha(anim / 200);
                    mIvRecord.setTranslationX(-DisplayUtils.getDimensionPxFromPxValue(960) * (1 - anim / 200));
                    return;
                }
                if (anim <= 840) {
                    return;
                }
                mIvRecord.setTranslationX(DisplayUtils.getDimensionPxFromPxValue(960) * (anim - 840) / 160);
                mIvRecord.setAlpha(1 - (anim - 840) / 160);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIvRecord.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * 400 ms star pop: 0–80 shrink and fade to half, 80–160 switch to the selected image and grow
     * to 1.2, 160–280 shrink to 0.8, 280–400 settle back at 1.0.
     */
    private void newLevelAnim(final ImageView ivStar) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 400);
        animator.setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                float anim = (float) value.getAnimatedValue();
                if (anim <= 80) {
                    ivStar.setSelected(false);
                    float v = 1 - anim / 80 * 0.5f;
                    ivStar.setAlpha(v);
                    ivStar.setScaleX(v);
                    ivStar.setScaleY(v);
                } else if (anim <= 160) {
                    ivStar.setSelected(true);
                    ivStar.setAlpha(0.5f + (anim - 80) / 80f * 0.5f);
                    ivStar.setScaleX(0.5f + (anim - 80) / 80f * 0.7f);
                    ivStar.setScaleY(0.5f + (anim - 80) / 80f * 0.7f);
                } else if (anim <= 280) {
                    ivStar.setScaleX(1.2f - (anim - 160) / 120f * 0.4f);
                    ivStar.setScaleY(1.2f - (anim - 160) / 120f * 0.4f);
                } else {
                    ivStar.setScaleX(0.8f + (anim - 280) / 120f * 0.2f);
                    ivStar.setScaleY(0.8f + (anim - 280) / 120f * 0.2f);
                }
            }
        });
        animator.start();
    }

    /**
     * Called on every frame at or above baseConsume; the early return keeps a running glow from
     * restarting. A 400 ms fade-in is followed by an endless 800 ms pulse between alpha 1.0 and
     * 0.4. The single AnimatorSet is reused across calls.
     */
    private void burningAnim() {
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 400).setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = (float) animation.getAnimatedValue();
                mIvBurning.setAlpha(anim / 400);
            }
        });
        ValueAnimator animator2 = ValueAnimator.ofFloat(0, 800).setDuration(800);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = (float) animation.getAnimatedValue();
                if (anim < 400) {
                    mIvBurning.setAlpha(1 - anim / 400 * 0.6f);
                } else {
                    mIvBurning.setAlpha(0.4f + (anim - 400) / 400 * 0.6f);
                }
            }
        });
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
        }
        animatorSet.playSequentially(animator, animator2);
        animatorSet.start();
    }

    private void stopBurningAnim() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // Cancelling alone could leave the last alpha showing, so the glow is hidden explicitly.
        mIvBurning.setAlpha(0f);
    }

    //生命周期方法：activity 生命周期调用
    //=====================================生命周期=====================================
    public void onCameraResume() {
        if (mGlSurface != null) {
            mGlSurface.onResume();
        }
    }

    public void onCameraPause() {
        if (mGlSurface != null) {
            mGlSurface.onPause();
        }
    }


    @Override
    public void onWakeUpNobody() {
        long curTime = System.currentTimeMillis();
        if (wakeupNobodyTime == 0) {
            wakeupNobodyTime = curTime;
        } else if (curTime - wakeupNobodyTime > 4 * 1000) {
            wakeupNobodyTime = curTime;
            checkMediaPlaying(() -> tipsPlayer.playAssetMedia("wakeup_nobody_tips.mp3"));
        }
        // Progress and state reset on the main thread, state 0 marking no person detected.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWakeupProgress.setProgress(0);
                mWakeupProgress.setWakeUpState(0);
            }
        });
    }

    @Override
    public void onWakeUpActionError() {
        // Also resets the nobody timer, so a nobody prompt cannot follow within 4 seconds of an
        // action error.
        wakeupNobodyTime = System.currentTimeMillis();
        long curTime = System.currentTimeMillis();
        if (wakeupActionErrorTime == 0) {
            wakeupActionErrorTime = curTime;
        } else if (curTime - wakeupActionErrorTime > 4 * 1000) {
            wakeupActionErrorTime = curTime;
            checkMediaPlaying(() -> tipsPlayer.playAssetMedia("wakeup_tips.mp3"));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWakeupProgress.setProgress(0);
                mWakeupProgress.setWakeUpState(1);
            }
        });
    }

    @Override
    public void onWakeUpProgress(final float wakeUpProgress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The fraction is scaled to percent, so 0.75 becomes 75.
                mWakeupProgress.setProgress((int) (wakeUpProgress * 100));
                mWakeupProgress.setWakeUpState(1);
            }
        });

    }

    @Override
    public void onWakeUpSuccess(HashMap<String, Double> bodyConstants) {
        wakeupNobodyTime = System.currentTimeMillis();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                wakeUpdelegate.stop();
                mWakeupProgress.setProgress(100);
                mWakeupProgress.setWakeUpState(1);

                mGlSurface.getRenderHelper().setDelegate(distanceCalFrameDelegate);
                distanceCalFrameDelegate.setBodyConstants(bodyConstants);

                lastNoBodyTime = System.currentTimeMillis();
                //开始跑了
                if (remainTimeSecconds >= 30) {
                    readyGoAnim();
                } else {
                    mFlWakeUp.setVisibility(GONE);
                    distanceCalFrameDelegate.start();
                    timeStart();
                }
            }
        });

    }

    @Override
    public void onDistance(final double dis, final boolean bodyOnScreen) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: a distance of 10 gives 1.434 × 10 × 0.6 = 8.604.
                double burning = calHeatByDistance(dis);
                if (burning >= baseConsume) {
                    // Samples at or above baseConsume earn a 20% bonus; with base 100, a value of
                    // 120 becomes 144.
                    burning = 1.2f * burning * 1f;
                    burningAnim();
                } else {
                    stopBurningAnim();
                }
                // The speed bar shows the share of baseConsume, clamped to 0–100, so any boosted
                // sample fills it completely.
                int process2 = (int) (burning * 100 / baseConsume);
                process2 = Math.max(0, process2);

                process2 = Math.min(process2, 100);
                mPbConsume.setProgress(process2);

                // Lifts the bar icon by the same share of the bar's height.
                mPbBarIcon.setTranslationY(-(process2 * mPbConsume.getHeight() / 100f));
                lastTotalConsumeHeat = totalConsumeHeat;
                totalConsumeHeat+=burning;
                // Example: 1250 consumed out of a totalHeat of 5000 gives 25.
                int process = (int) (totalConsumeHeat * 100 / totalHeat);
                process = Math.max(0, process);
                process = Math.min(process, 100);
                // The moving icon is hidden near both ends of the bar.
                mPbTopIcon.setVisibility(process > 2 && process < 98 ? View.VISIBLE : View.GONE);
                mPbTop.setProgress(process);
                int total = mPbTop.getWidth() - mPbTop.getPaddingLeft() - mPbTop.getPaddingRight();
                mPbTopIcon.setTranslationX(process * total / 100f);
                mIvRecordSmall.setTranslationX(process * total / 100f);
                // Each threshold is checked separately, so a large sample crossing two stars plays
                // both animations and leaves level at the higher one.
                if (totalConsumeHeat > level1Heat && lastTotalConsumeHeat <= level1Heat) {
                    mLottieStar.playAnimation();
                    newLevelAnim(mIvStarLevel1);
                    level = 1;

                    tipsPlayer.playAssetMedia("racerchallenge/gain_star.mp3");
                }
                if (totalConsumeHeat > level2Heat && lastTotalConsumeHeat <= level2Heat) {
                    mLottieStar.playAnimation();
                    newLevelAnim(mIvStarLevel2);
                    level = 2;
                    tipsPlayer.playAssetMedia("racerchallenge/gain_star.mp3");
                }
                if (totalConsumeHeat > level3Heat && lastTotalConsumeHeat <= level3Heat) {
                    mLottieStar.playAnimation();
                    newLevelAnim(mIvStarLevel3);
                    level = 3;
                    tipsPlayer.playAssetMedia("racerchallenge/gain_star.mp3");
                }
                // Fires only when a positive record exists and this sample passes it; the record
                // marker is then hidden.
                if (recordHeat > 0 && totalConsumeHeat > recordHeat && lastTotalConsumeHeat <= recordHeat) {
                    newRecordAnim();
                    mCtlIvRecordPosition.setVisibility(GONE);
                    tipsPlayer.playAssetMedia("racerchallenge/new_record.mp3");
                }
                mCtlIvCurrentPosition.setTranslationX(process * (mPbTop.getWidth() - mPbTop.getPaddingLeft() - mPbTop.getPaddingRight()) / 100f);
                if (bodyOnScreen) {
                    lastNoBodyTime = System.currentTimeMillis();
                } else {
                    //超过3秒没人，回到唤醒状态并暂停计时
                    if (System.currentTimeMillis() - lastNoBodyTime > 3000) {
                        bgPlayer.playAssetMedia("racerchallenge/wakeup_bg.mp3");
                        mGlSurface.getRenderHelper().setDelegate(wakeUpdelegate);
                        wakeUpdelegate.start();
                        mFlWakeUp.setVisibility(View.VISIBLE);
                        timeStop();
                    }
                }
            }
        });
    }

    /**
     * Runs once. With time left, the game ended early, so it reports result −1 and does not
     * upload. Otherwise it shows loading, uploads the totals, and reports 0 with any achievements
     * on success, or −1 on error.
     */
    private void saveHeat() {
        if (hasSavedHeat) {
            return;
        }
        hasSavedHeat = true;

        if (remainTimeSecconds > 0) {
            //暂停：直接退出
            if (onPlayExitListener != null) {
                onPlayExitListener.onPlayExit((long) totalConsumeHeat, level, null, -1);
            }
            return;
        }
        if (showLoaddingListener != null) {
            showLoaddingListener.shouldShowLoading();
        }

        RacerHeatSaveModel model = new RacerHeatSaveModel();
        model.racerId = this.model.racerId;
        // Heat is truncated to a whole number; for example, 1250.9 is sent as 1250.
        model.consumedKcal = (long) totalConsumeHeat;
        model.fraction = (long) totalConsumeHeat;
        model.level = level;
        // Receives the game length in seconds taken from the model at start.
        model.millisecond = totalTimeSecconds;
        model.recordDate = DateUtil.getFormatDate("yyyyMMdd");
        model.racerConsumeModuleInfo = new RacerHeatSaveModel.ConsumeModuleInfo();
        model.racerConsumeModuleInfo.finish = true;
        model.racerConsumeModuleInfo.moduleId = this.model.moduleId;

        SportPlanApi.saveRacerConsumeKcal(model, new RequestResultListener() {

            @Override
            public void onJsonResData(JSONObject resObj) {
                super.onJsonResData(resObj);
                String achievementLevelInfoList = null;
                if (resObj != null && resObj.containsKey("achievementLevelInfoList")) {
                    // The achievements are passed on as raw JSON text only when the array is
                    // present and non-empty; otherwise null is reported.
                    if (resObj.getJSONArray("achievementLevelInfoList") != null && resObj.getJSONArray("achievementLevelInfoList").size() > 0) {
                        achievementLevelInfoList = resObj.getString("achievementLevelInfoList");
                    }
                }
                if (onPlayExitListener != null) {
                    onPlayExitListener.onPlayExit((long) totalConsumeHeat, level, achievementLevelInfoList, 0);
                }

            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (onPlayExitListener != null) {
                    onPlayExitListener.onPlayExit((long) totalConsumeHeat, level, null, -1);
                }

            }
        });
    }

    /**
     * Public so a host can end the game early. It stops the timer and glow, destroys both media
     * players, releases both delegates and clears them, then runs saveHeat, whose path depends on
     * the time left.
     */
    public void stopView() {
        timeStop();
        stopBurningAnim();
        MediaPlayerHelper.desoroyMedia(bgPlayer.getMediaPlayer(), tipsPlayer.getMediaPlayer());
        if (distanceCalFrameDelegate != null) {
            distanceCalFrameDelegate.release();
            distanceCalFrameDelegate = null;
        }
        if (wakeUpdelegate != null) {
            wakeUpdelegate.release();
            wakeUpdelegate = null;
        }

        saveHeat();
    }

    //提示音正在播放时，等播放完成后再执行
    private void checkMediaPlaying(Runnable action) {
        Observable.create(subscriber -> {
            if (tipsPlayer.isPlaying()) {
                tipsPlayer.setCompleteListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        tipsPlayer.setCompleteListener(null);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            } else {
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object obj) {
                if (action != null) {
                    action.run();
                }
            }
        });

    }


    //消耗卡路里算法
    public double calHeatByDistance(double dis) {
        double a = 1.434;
        double b = 0.6;
        return a * dis * b;
    }

    //=====================================监听器=====================================
    public interface OnPlayExitListener {
        /**
         * result is 0 after a successful upload and −1 after an early exit or an upload error;
         * achievementLevelInfoList is non-null only on success with a non-empty list.
         */
        void onPlayExit(long heat, int level, String achievementLevelInfoList, int result);

    }

    /**
     * Called just before the result upload starts.
     */
    public interface ShowLoaddingListener {
        void shouldShowLoading();
    }

    /**
     * The host supplies the image loading; startPlay calls loadCircleImage for both position
     * markers.
     */
    public interface LoadImageListener {
        void loadCircleImage(ImageView imageView, String userImageUrl);

        void loadImage(ImageView imageView, String url);
    }
}
