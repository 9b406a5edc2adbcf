/*
 * Runs a camera-scored follow-along workout: it plays a course video while the camera surface view
 * delivers body keypoints on every frame, checks the user's pose inside per-action time windows,
 * and shows star, calorie, combo and tip animations. startVideo parses the course JSON, queues its
 * frame models, prepares the player paused, shows the face cover, and after five seconds starts
 * the wakeup check. The scoring delegate calls back with wakeup progress, and when that progress
 * reaches 1 the video resumes. Each camera frame runs the absence timer, moves the check window
 * along the queued models, and feeds the delegate, whose results update the score fields.
 * Completion or stopVideo tears everything down and sends a heat record whose JSON goes to
 * videoExit; view changes are posted to the main-looper handler so callbacks can trigger them.
 */
package com.health.videoplay.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.health.media.PlayerConfig;
import com.health.media.PlayerEvent;
import com.health.media.player.PlayerVideoView;
import com.health.media.playercallback.PlayerEventListener;
import com.health.player.util.PlayerConfigUtil;
import com.health.videoplay.R;
import com.health.videoplay.api.CommonApi;
import com.health.videoplay.api.SportPlanApi;
import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.IncrrectActionListModel;
import com.health.videoplay.ui.bean.JWCourseModel;
import com.health.videoplay.ui.bean.JWFrameInfoModel;
import com.health.videoplay.ui.bean.JWHeatSaveModel;
import com.health.videoplay.ui.bean.StandardConditonsModel;
import com.health.videoplay.ui.bean.UploadInfo;
import com.health.aisportcoach.util.DateUtil;
import com.health.videoplay.util.AnimationActionUtils;
import com.health.videoplay.util.DisplayUtils;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.IResultListener;
import com.health.videoplay.util.JWCalFrameDelegate;
import com.health.videoplay.util.ParticleAnimUtils;
import com.health.videoplay.util.RequestResultListener;
import com.health.videoplay.util.SoundPoolHelper;
import com.health.videoplay.util.StringUtils;
import com.health.videoplay.util.ThreadManager;
import com.health.videoplay.util.imageframe.ImageFrameHandler;
import com.health.videoplay.widget.StarsLayout;
import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.OnFrameListener;
import com.renlario.opengl.RenderHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class HealthJWVideoView extends RelativeLayout {

    private static final boolean test = false;

    private ILoadImageHelper mLoadImageHelper;
    private IOnErrorListener mErrorListener;
    private IOnInfoListener mInfoListener;
    private IVideoPlayListener mVideoPlayListener;
    private IOnPreparedListener mPreparedListener;
    private IGroupVideoListener mGroupVideoListener;
    private IOnShowPageLoadingListener mOnShowPageLoadingListener;


    private PlayerVideoView mVideoView;

    /**
     * Starts true and only resumeVideo clears it; the frame callback uses it to hold the absence
     * timer while playback is stopped, and isPlaying reports it rather than the player's own
     * state.
     */
    private boolean isPause = true;//是否暂停

    private String currentActionScore = "0.0";//当前动作评分

    /**
     * Routes player events into the view: PREPARED sets the progress bar maximum to the duration;
     * load start and end toggle the host's loading indicator; COMPLETION ends the session.
     */
    private PlayerEventListener<Integer, Object> mPlayerEventListener = new PlayerEventListener<Integer, Object>() {
        @Override
        public void onPlayerEvent(Integer event, Object arg1) {
            if (event == PlayerEvent.PLAYER_PREPARED) {
                setMaxProgress((int) mVideoView.getDuration());
                hideLoadingBar();
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(HealthJWVideoView.this);
                }
            } else if (event == PlayerEvent.PLAYER_COMPLETION) {
                // Must be set before playComplete, because saveRecordHeat reads it to mark the run
                // finished and to report the full course length as the quantity.
                isVideoPlayComplete = true;
                hideLoadingBar();

                if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
                    mDidaSub.unsubscribe();
                }


                playComplete();
            } else if (event == PlayerEvent.PLAYER_ON_LOAD_START) {
                showLoadbar();
            } else if (event == PlayerEvent.PLAYER_ON_LOAD_END) {
                hideLoadingBar();
            }
        }
    };
    /**
     * True when the wakeup was triggered by the user leaving the frame; onWakeUpProcess then
     * leaves the face cover alone, since only the first wakeup of a session has to remove it.
     */
    private boolean isNobodyWakeup = false;

    private CameraSurfaceView mCameraSurfaceView;
    private ImageFrameHandler imgFrameHandler;
    private View flPose;
    protected ImageView ivAnim;
    SoundPoolHelper mSoundPoolHelper;
    private JWCalFrameDelegate mJwCalFrameDelegate;
    private JWCourseModel mJwCourseModel;
    private StarsLayout mStarsLayout;
    private ImageView mIvProgress;
    private FrameLayout mFlWakeUp;
    private TextView mTvCal;
    private FrameLayout mFlFaceWakeup;
    private LottieAnimationView mLottieGainStar;
    private ImageView mIvStarProgress;
    private LinearLayout mLlInfo;
    private TextView mTvDiff;
    private TextView mTvLength;
    private TextView mTvHeat;
    private ImageView mTipAnim;
    private ImageView mIvWakeupAnim;
    private ImageView mIvFaceWakeupAnim;
    private TextView mResult;
    private TextView mConditons;
    private TextView mConstants;
    private View mVMid;
    private ImageView mIvComboAnim;
    private View mVBgGuang;
    private ConstraintLayout mCtlCoachBg;
    private ImageView mIvCoach;
    private ConstraintLayout mCtlCoachInfo;
    private TextView mTvCoachName;
    private TextView mTvCourseName;
    private TextView mTvDiffValue;
    private TextView mTvLengthValue;
    private TextView mTvHeatValue;

    private FrameLayout mIvCountAnim;
    private ImageView mIvVideoCover;
    private ProgressBar mPgbVideo;
    private int mStartPosition;


    /**
     * Upload keys of the follow screenshots, appended as each upload completes, so their order
     * follows completion rather than video time; sent as followScreenshots.
     */
    private List<String> saveFiles = new ArrayList<>();
    private boolean isVideoPlayComplete = false;

    private ImageView mIvCal;
    private long lastRecognMills;
    private String mLastPostion;
    public long videoStartTime;

    public long videoEndTime;

    public int noMoveCount;
    private boolean hasStoped;
    /**
     * Wall-clock millis when the current upload token was fetched; checkToken treats 0 as no
     * token.
     */
    private long tokenStartTime;
    /**
     * Token lifetime as the "expires" value from the token response, in seconds; checkToken
     * multiplies it by 1000 before comparing with elapsed millis.
     */
    private long tokenExpiresTime;
    private String uploadToken;
    public int nobodyCount;
    private int checkCount;
    public String averageAccuracy;
    public int correctCount;
    public int incorrectCount;
    /**
     * Stream id of the last sound started; 0 means nothing has played yet, so there is nothing to
     * stop.
     */
    private int lastVoiceId;
    private LottieAnimationView mLottieCal;
    private Subscription mDidaSub;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Example: a distance result worth 7.5 cal gives floor(7.5 / 3.0) = 2 hit particles; anything
     * under 3.0 gives none.
     */
    private double heatPerHit = 3.0d;//多少个热量值产生一次击打效果
    /**
     * Caps the particles per result; a heat worth 7 hits still emits only 5.
     */
    private int maxHitCount = 5;//最多击打次数
    /**
     * Running total of action points for the whole session; divided by scroePerStar it gives the
     * star level, and over totalStarScore it gives proficiency.
     */
    private int starScore;
    /**
     * Points gathered toward the next star; reset to 0 (not to the remainder) whenever a star is
     * gained, and also drives the star progress drawable.
     */
    private int toGainStarScore;
    /**
     * Calories accumulated from the delegate's distance results; shown truncated and saved rounded
     * up.
     */
    private double currentConsumeHeat;
    private double remainHeatAfterEmit;
    private int totalStarScore;//总共要得到的分数值
    private int scroePerStar;//多少分升一级星级
    private int maxStarsNum = 5;
    /**
     * Points per result class: perfect (result 0) adds 3, ok (result -1 or 1) adds 1, and any
     * other result adds nothing.
     */
    private int perfectScore = 3;
    private int okScore = 1;
    private int errorScore = 0;
    /**
     * Video position in ms at which checking of the current action may start; taken from
     * beforeValidFrameMillisecond of the current model.
     */
    private long startCheckTime;
    /**
     * Video position in ms at which the current action's window closes and the next model is
     * loaded.
     */
    private long endCheckTime;
    private int perfectCount;
    private long standardTime;//标准帧时间，到达时保存截图
    /**
     * Wall-clock millis of the last frame that saw a body, or of any frame while paused; absence
     * is measured from here.
     */
    private long noBodyOnScreenTime;
    /**
     * Once unpaused playback has gone this many ms without a body on screen, the video pauses and
     * the wakeup check starts again.
     */
    private long noBodyLimiteTime = 5000;//离开5s就暂停
    /**
     * The course's frame models in video order; filled once in startVideo and walked by iterator.
     */
    private LinkedList<JWFrameInfoModel> infoModels = new LinkedList<JWFrameInfoModel>();
    /**
     * Denominator and numerator of the error ratio used by getCorrectPercent and getScore; when
     * actionCountList is empty both return 0.
     */
    private List<String> actionCountList = new ArrayList<>();
    private List<String> actionErrorList = new ArrayList<>();
    List<IncrrectActionListModel> actions = new ArrayList<>();
    private ValueAnimator comboAnim;
    private ValueAnimator faceWakeupAnim;
    private ValueAnimator wakeupAnim;
    private ValueAnimator oAnim;
    private ValueAnimator pAnim;
    private ValueAnimator eAnim;
    private ScaleDrawable starProgressDrawable;
    /**
     * Single pass over infoModels; currentInfoModel is the model whose window is open or next, and
     * its conditions are reloaded after a wakeup.
     */
    Iterator<JWFrameInfoModel> iterator;
    private JWFrameInfoModel currentInfoModel;

    protected FrameLayout layoutVideo;

    protected FrameLayout flVideoTimeLayout;

    /**
     * Writes a heap dump named test.hprof into the app's storage cache directory; an IOException
     * is only printed.
     */
    private void collectHprof() {
        try {
            Debug.dumpHprofData(FileUtils.getStorageCacheDir(getContext()) + File.separator + "test.hprof");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public HealthJWVideoView(Context context) {
        this(context, null);
    }

    public HealthJWVideoView(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run first, because resizeWidth registers its listener on mVideoView, which
     * initView looks up.
     */
    public HealthJWVideoView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
        resizeWidth();
    }

    /**
     * Keys follow the same "POINT_POINT_type" shape that transConstantsNameToCh splits.
     */
    private static HashMap<String, Double> constants = new HashMap<>();
    /**
     * Maps joint codes to the Chinese labels shown in the debug panel; a code missing here is
     * appended by StringBuilder as the text "null".
     */
    private static HashMap<String, String> pointChNames = new HashMap<>();

    static {
        constants.put("OH_NK_1", -65.36);
        constants.put("LK_LA_1", -76.64);
        constants.put("RK_RA_1", -69.72);
        constants.put("LP_LK_1", -75.49);
        constants.put("RP_RK_1", -82.85);
        constants.put("LS_RS_2", -80.90);
        constants.put("LS_RS_3", 80.91);
    }

    static {
        pointChNames.put("RK", "右膝");
        pointChNames.put("LK", "左膝");
        pointChNames.put("RA", "右踝");
        pointChNames.put("LA", "左踝");
        pointChNames.put("LW", "左腕");
        pointChNames.put("RW", "右腕");
        pointChNames.put("LE", "左耳");
        pointChNames.put("RE", "右耳");
        pointChNames.put("LS", "左肩");
        pointChNames.put("RS", "右肩");
        pointChNames.put("LL", "左水平");
        pointChNames.put("RL", "右水平");
        pointChNames.put("LP", "左髋");
        pointChNames.put("RP", "右髋");
        pointChNames.put("LEW", "左肘");
        pointChNames.put("REW", "右肘");
        pointChNames.put("OH", "头顶");
        pointChNames.put("NK", "脖子");
    }


    public void setLoadImageHelper(ILoadImageHelper loadImageHelper) {
        mLoadImageHelper = loadImageHelper;
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Attaches the inflated layout directly to this RelativeLayout, so every findViewById
        // below searches it.
        LayoutInflater.from(getContext()).inflate(R.layout.chh_jw_video_view_test, this, true);
        mCameraSurfaceView = findViewById(R.id.gl_surface);
        layoutVideo = findViewById(R.id.layout_video);
        ivAnim = findViewById(R.id.iv_anim);
        flPose = findViewById(R.id.fl_pose);
        mSoundPoolHelper = SoundPoolHelper.Companion.getInstance();

        mIvProgress = (ImageView) findViewById(R.id.iv_progress);
        mFlWakeUp = (FrameLayout) findViewById(R.id.fl_wake_up);
        mTvCal = (TextView) findViewById(R.id.tv_cal);
        mFlFaceWakeup = (FrameLayout) findViewById(R.id.fl_face_wakeup);
        mStarsLayout = (StarsLayout) findViewById(R.id.stars_layout);
        mLottieGainStar = (LottieAnimationView) findViewById(R.id.lottie_gain_star);
        mIvStarProgress = (ImageView) findViewById(R.id.iv_star_progress);
        mIvCountAnim = (FrameLayout) findViewById(R.id.iv_count_anim);
        mIvVideoCover = (ImageView) findViewById(R.id.iv_video_cover);
        mPgbVideo = (ProgressBar) findViewById(R.id.pgb_video);
        mTvDiffValue = (TextView) findViewById(R.id.tv_diff_value);
        mTvLengthValue = (TextView) findViewById(R.id.tv_length_value);
        mTvHeatValue = (TextView) findViewById(R.id.tv_heat_value);

        mCtlCoachInfo = (ConstraintLayout) findViewById(R.id.ctl_coach_info);
        mTvCoachName = (TextView) findViewById(R.id.tv_coach_name);
        mTvCourseName = (TextView) findViewById(R.id.tv_course_name);
        mTvDiff = (TextView) findViewById(R.id.tv_diff);
        mTvLength = (TextView) findViewById(R.id.tv_length);
        mTvHeat = (TextView) findViewById(R.id.tv_heat);
        mIvCoach = (ImageView) findViewById(R.id.iv_coach);


        mTipAnim = (ImageView) findViewById(R.id.tip_anim);
        mIvWakeupAnim = (ImageView) findViewById(R.id.iv_wakeup_anim);
        mIvFaceWakeupAnim = (ImageView) findViewById(R.id.iv_face_wakeup_anim);
        mVMid = findViewById(R.id.v_mid);
        mIvComboAnim = (ImageView) findViewById(R.id.iv_combo_anim);
        mVBgGuang = findViewById(R.id.v_bg_guang);
        mCtlCoachBg = (ConstraintLayout) findViewById(R.id.ctl_coach_bg);
        mVideoView = (PlayerVideoView) findViewById(R.id.videoview);

        mIvCal = (ImageView) findViewById(R.id.iv_cal);
        mConstants = (TextView) findViewById(R.id.constants);
        mConditons = (TextView) findViewById(R.id.conditons);
        mResult = (TextView) findViewById(R.id.result);
        mLlInfo = (LinearLayout) findViewById(R.id.ll_info);


        // The debug info panel (constants, conditions and result text) is hidden by default,
        // although MInfoLisenter keeps writing to its text views.
        mLlInfo.setVisibility(View.GONE);
    }

    /**
     * 初始化视频view的宽高
     */
    private void resizeWidth() {
        // Runs on the first layout pass only, because the listener removes itself; at that point
        // getHeight() is known, and the video view is given a 16:9 width from it, for example
        // height 1080 gives width 1920.
        mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                String skinName = SkinManager.getInstance().getResourceManager().getSkinName();
                LayoutParams layoutParams = (LayoutParams) mTvCal.getLayoutParams();
                LayoutParams layoutParams1 = (LayoutParams) mIvCal.getLayoutParams();
                // The calorie text and icon margins depend on the active skin: "skin_t20" uses
                // wider right margins than every other skin.
                if (TextUtils.equals(skinName, "skin_t20")) {
                    layoutParams.rightMargin = DisplayUtils.getDimensionPxFromPxValue(178);
                    layoutParams1.rightMargin = DisplayUtils.getDimensionPxFromPxValue(99);
                } else {
                    layoutParams.rightMargin = DisplayUtils.getDimensionPxFromPxValue(88);
                    layoutParams1.rightMargin = DisplayUtils.getDimensionPxFromPxValue(56);
                }
                mVideoView.getLayoutParams().width = (int) (getHeight() * 16.f / 9.f);
                mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


    }

    public IGroupVideoListener getGroupVideoListener() {
        return mGroupVideoListener;
    }

    public void setGroupVideoListener(IGroupVideoListener groupVideoListener) {
        mGroupVideoListener = groupVideoListener;
    }


    /**
     * Loops the wakeup background music (loop -1, whereas single tips use 0), resets the progress
     * ring, and switches the delegate to wakeup checking; the delegate is null before startVideo,
     * in which case only the view is shown.
     */
    public void showWakeUpView() {
        playFileSound("wakeup_bg.mp3", -1);
        setWakeUpProgress(0f);
        if (mJwCalFrameDelegate != null) {
            mJwCalFrameDelegate.setCheckType(JWCalFrameDelegate.TYPE_WAKEUP_CHECK);
            mJwCalFrameDelegate.startWakeupCheck();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mFlWakeUp.setVisibility(VISIBLE);
                startWakeupAnim();
            }
        });
    }

    /**
     * The animator's value runs 0 to 1000 over 1000 ms, so it equals the ms into each repeat: the
     * icon grows from 1.0 to 1.2 over the first 240 ms, shrinks back to 1.0 by 440 ms and rests
     * for the rest of the cycle; for example, at 340 ms the scale is 1.2 - 0.2 * 100 / 200 = 1.1.
     */
    private void startWakeupAnim() {
        mIvWakeupAnim.setScaleX(1);
        mIvWakeupAnim.setScaleY(1);
        // Built once and reused, so later calls only reset the scale and restart it.
        if (wakeupAnim == null) {
            wakeupAnim = ValueAnimator.ofFloat(0, 1000);
            wakeupAnim.setDuration(1000);
            wakeupAnim.setRepeatCount(ValueAnimator.INFINITE);
            wakeupAnim.setInterpolator(new LinearInterpolator());
            wakeupAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (value <= 240) {
                        mIvWakeupAnim.setScaleX(1f + 0.2f * value / 240);
                        mIvWakeupAnim.setScaleY(1f + 0.2f * value / 240);
                    } else if (value < 440) {
                        mIvWakeupAnim.setScaleX(1.2f - 0.2f * (value - 240) / 200);
                        mIvWakeupAnim.setScaleY(1.2f - 0.2f * (value - 240) / 200);
                    }
                }
            });
        }
        wakeupAnim.start();
    }

    /**
     * Stops the wakeup music and puts the delegate back into action checking before the overlay is
     * hidden.
     */
    public void hideWakeUpView() {
        //停止播放唤醒音乐
        stopPlayFileSound();
        if (mJwCalFrameDelegate != null) {
            mJwCalFrameDelegate.setCheckType(JWCalFrameDelegate.TYPE_ACTION_CHECK);
            mJwCalFrameDelegate.stopWakeupCheck();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mFlWakeUp.setVisibility(GONE);
                cancelWakeupAnim();
            }
        });
    }

    private void cancelWakeupAnim() {
        mIvWakeupAnim.setScaleX(1f);
        mIvWakeupAnim.setScaleY(1f);
        if (wakeupAnim != null) {
            wakeupAnim.cancel();
        }
    }


    /**
     * Clears isNobodyWakeup so that the next completed wakeup hides this cover too.
     */
    public void showFaceWakeUpView() {
        isNobodyWakeup = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mFlFaceWakeup.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Value equals ms into a 2000 ms cycle: it holds for 600 ms, grows to 1.04 by 1000 ms, shrinks
     * back to 1.0 by 1400 ms, then holds; for example, at 800 ms the scale is 1 + 0.04 * 200 / 400
     * = 1.02.
     */
    private void startFaceWakeupAnim() {
        mIvFaceWakeupAnim.setScaleX(1);
        mIvFaceWakeupAnim.setScaleY(1);
        if (faceWakeupAnim == null) {
            faceWakeupAnim = ValueAnimator.ofFloat(0, 2000);
            faceWakeupAnim.setRepeatCount(ValueAnimator.INFINITE);
            faceWakeupAnim.setDuration(2000);
            faceWakeupAnim.setInterpolator(new LinearInterpolator());
            faceWakeupAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (value > 600) {
                        if (value <= 1000) {
                            mIvFaceWakeupAnim.setScaleX(1f + 0.04f * (value - 600) / 400);
                            mIvFaceWakeupAnim.setScaleY(1f + 0.04f * (value - 600) / 400);
                        } else if (value <= 1400) {
                            mIvFaceWakeupAnim.setScaleX(1.04f - 0.04f * (value - 1000) / 400);
                            mIvFaceWakeupAnim.setScaleY(1.04f - 0.04f * (value - 1000) / 400);
                        }
                    }
                }
            });
        }
        faceWakeupAnim.start();
    }


    /**
     * Besides hiding the cover, it lets the image helper clear the cover's images; this is skipped
     * when no helper was set.
     */
    public void hideFaceWakeUpView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mFlFaceWakeup.setVisibility(GONE);
                cancelFaceupAnim();
                if (mLoadImageHelper != null) {
                    mLoadImageHelper.clearView(mFlFaceWakeup, mVBgGuang, mIvCoach, mIvFaceWakeupAnim);
                }
            }

        });
    }

    private void cancelFaceupAnim() {
        if (faceWakeupAnim != null) {
            faceWakeupAnim.cancel();
        }
    }


    /**
     * Recycles the bitmap behind a BitmapDrawable but leaves the drawable set on the view, so the
     * view must not be drawn again with it; other drawable types are left untouched.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Same as above for a view's background drawable.
     */
    public static void releaseViewBgResouce(View view) {
        if (view == null) return;
        Drawable drawable = view.getBackground();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    int incrrectComboCount;

    /**
     * Each session needs a new call; the course JSON must hold videoUrl, coachInfo and a non-empty
     * danceFrames list, because the first model is read with iterator.next(), which throws on an
     * empty list.
     */
    public void startVideo(String courseJson, int startPosition) {
        mCameraSurfaceView.getRenderHelper().setCircle(false);
        videoStartTime = System.currentTimeMillis();//视频开始播放的时间
        mStartPosition = startPosition;
        // Cleared so a replay does not carry the previous run's recognition time.
        lastRecognMills = 0;//视频重播放的时候，应该把检测识别时间重置
        mJwCourseModel = JSON.parseObject(courseJson, JWCourseModel.class);
        if (mJwCourseModel != null) {
            showLoadbar();
            MLog.d("setVideoPath success,path:" + mJwCourseModel.videoUrl);
        }
        // Needs mLoadImageHelper already set for the coach image to load.
        setCourseCoverInfo();

        // Fetches an upload token up front so the first screenshot can usually upload without
        // waiting.
        initToken(null);

        for (int i = 0; i < mJwCourseModel.danceFrames.size(); i++) {
            infoModels.add(mJwCourseModel.danceFrames.get(i));
        }
        // Each action can give at most perfectScore points, so the full score is models × 3.
        // Example: 20 models give totalStarScore 60 and scroePerStar 60 / 5 = 12. With fewer than
        // 5 models, it is raised to 1.
        totalStarScore = infoModels.size() * perfectScore;
        // Integer division, so the remainder is dropped: 22 models give 66 / 5 = 13 points per
        // star.
        scroePerStar = Math.max(1, totalStarScore / maxStarsNum);

        // Prepares playback paused at 0; nothing plays until resumeVideo runs after the wakeup or
        // the countdown.
        initializePlayer();

        showFaceWakeUpView();
        initStarsLayout(maxStarsNum);

        // The wakeup check starts 5 s after the face cover appears; stopVideo removes this post if
        // the session ends first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWakeUpView();
            }
        }, 5000);

        // Created before any callback can reach it: the delayed wakeup call and the frame listener
        // both run only after this line.
        mJwCalFrameDelegate = new JWCalFrameDelegate();
        mJwCalFrameDelegate.setInfoListener(new MInfoLisenter());

        iterator = infoModels.iterator();
        JWFrameInfoModel infoModel = iterator.next();
        currentInfoModel = infoModel;
        // Opens the first action's window: checking from beforeValidFrameMillisecond, screenshot
        // at currentFrameMillisecond, close at afterValidFrameMillisecond.
        startCheckTime = infoModel.beforeValidFrameMillisecond;
        endCheckTime = infoModel.afterValidFrameMillisecond;
        standardTime = infoModel.currentFrameMillisecond;

        mJwCalFrameDelegate.setActionCheckConditions(infoModels.get(0).standardConditions);
        mJwCalFrameDelegate.setGainResultListener(new JWCalFrameDelegate.OnGainResultListener() {
            @Override
            public void onResult(StandardConditonsModel model, final byte result) {
                MLog.d("HealthJWVideoView", "mJwCalFrameDelegate.onResult:" + result);
                // Perfect result: extends the combo, adds 3 points and plays the perfect tip.
                // Three perfects in a row fire the combo burst and restart the count.
                if (result == 0) {
                    comboCount++;
                    if (comboCount >= 3) {
                        comboCount = 0;
                        emitComboAnim();
                    }
                    starScore += perfectScore;
                    toGainStarScore += perfectScore;
                    perfectCount++;
                    MLog.d("HealthJWVideoView", "perfectCount:" + perfectCount + ",models size=" + infoModels.size());

                    // Example with 12 points per star: the fourth perfect brings toGainStarScore
                    // to 12, so updateStars(starScore / 12) sets the level and the counter
                    // restarts at 0.
                    if (toGainStarScore >= scroePerStar) {//攒够一颗星的分数就升一级星级
                        updateStars(starScore / scroePerStar);
                        toGainStarScore = 0;
                    }
                    setStarProgress(toGainStarScore);//评分进度条

                    setAnimation(3, "tips_profect.mp3");
                } else if (result == -1 || result == 1) {
                    comboCount = 0;
                    starScore += okScore;
                    toGainStarScore += okScore;
                    if (toGainStarScore >= scroePerStar) {//攒够一颗星的分数就升一级星级
                        updateStars(starScore / scroePerStar);
                        toGainStarScore = 0;
                    }
                    setStarProgress(toGainStarScore);//评分进度条
                    setAnimation(1, "tips_ok.mp3");
                } else {
                    comboCount = 0;
                    setAnimation(5, "tips_error.mp3");

                }
            }

            @Override
            public void onResult(StandardConditonsModel model, double dis) {
                MLog.d("HealthJWVideoView", "mJwCalFrameDelegate.dis:" + dis);
                double heat = calHeatByDistance(dis);
                MLog.d("HealthJWVideoView", "mJwCalFrameDelegate.cal:" + heat);
                //热量对应的击打次数
                int hitCount = (int) Math.floor(heat / heatPerHit);
                currentConsumeHeat += heat;
                setCurrentConsumeHeat();//热量消耗进度条
                if (hitCount > 0) {
                    emitConsumeAnim(hitCount);
                }
            }

            @Override
            public void onWakeUpProcess(float process) {
                setWakeUpProgress(process);//唤醒进度条
                if (process == 1) {
                    // The current model's conditions are loaded into the delegate again before
                    // resuming. Wakeup checking ran in check type 1 and may have left other
                    // conditions in place.
                    mJwCalFrameDelegate.setActionCheckConditions(currentInfoModel.standardConditions);
                    hideWakeUpView();
                    if (!isNobodyWakeup) {
                        hideFaceWakeUpView();
                        // The first wakeup also resets the progress maximum, because the duration
                        // may not have been known when PREPARED fired.
                        setMaxProgress((int) mVideoView.getDuration());
                    }
                    resumeVideo();
                    stopPlayFileSound();
                }
            }
        });
        // Per camera frame: the absence timer, then a main-thread step that moves the action
        // window along with the video position, then the progress bar and the delegate feed.
        mCameraSurfaceView.getRenderHelper().setOnFrameListener(new OnFrameListener() {
            @Override
            public void onFrame(final PointF[] points) {

                boolean isBodyOn = mCameraSurfaceView.getRenderHelper().isBodyOnScreen(points);
                // While paused the timestamp keeps moving, so after a resume the 5 s count starts
                // fresh instead of firing at once.
                if (isPause) {
                    noBodyOnScreenTime = System.currentTimeMillis();
                } else {
                    if (!isBodyOn) {
                        // After more than 5000 ms without a body, the video pauses and the wakeup
                        // reappears; pauseVideo sets isPause at once, so the following frames stop
                        // re-triggering.
                        if (System.currentTimeMillis() - noBodyOnScreenTime > noBodyLimiteTime) {
                            isNobodyWakeup = true;
                            pauseVideo();//暂停视频
                            showWakeUpView();//然后达到5秒后出现唤醒提示
                        }
                    } else {
                        noBodyOnScreenTime = System.currentTimeMillis();
                    }
                }

                // Reads the player position on the main thread. Because this is posted, it runs
                // after mJwCalFrameDelegate.onFrame below, so the current frame is judged with the
                // check flag as it stood before.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        long videoTime = mVideoView.getCurrentPosition();
                        MLog.d("HealthJWVideoView", "videoTime:" + videoTime + ",startCheckTime=" + startCheckTime + ",endCheckTime=" + endCheckTime);

                        // Example window with before 10000, standard 10500 and after 11000:
                        // checking turns on from 10000 ms, the screenshot is taken at the first
                        // tick at or past 10500 ms, and the window closes at 11000 ms.
                        if (videoTime >= startCheckTime) {
                            mJwCalFrameDelegate.setCanCheck(true);
                            if (videoTime >= standardTime) {
                                saveBitmapAndUpload(videoTime);//保存跟踪截图
                                // Twice the window end can never be reached inside this window, so
                                // exactly one screenshot is taken per action; the next model
                                // overwrites it.
                                standardTime = endCheckTime * 2;//设置为一个绝对不会达到的时间，保证唯一的标准截图
                            }
                        }
                        if (videoTime >= endCheckTime) {//当前动作检测区间结束
                            checkCount++;
                            MLog.d("HealthJWVideoView", "endcheck count:" + checkCount + ",endCheckTime is " + endCheckTime);

                            mJwCalFrameDelegate.setCanCheck(false);
                            // Moves to at most one model per tick, loading its three times and its
                            // conditions into the delegate.
                            if (iterator.hasNext()) {
                                JWFrameInfoModel nextModel = iterator.next();
                                currentInfoModel = nextModel;
                                startCheckTime = nextModel.beforeValidFrameMillisecond;
                                endCheckTime = nextModel.afterValidFrameMillisecond;
                                standardTime = nextModel.currentFrameMillisecond;
                                mJwCalFrameDelegate.setActionCheckConditions(nextModel.standardConditions);
                            } else {
                                // When no models are left, both bounds are pushed to twice the
                                // duration so that checking never turns on again.
                                startCheckTime = mVideoView.getDuration() * 2;
                                endCheckTime = mVideoView.getDuration() * 2;
                            }

                        }
                    }
                });

                setVideoProgress();//视频播放进度条
                mJwCalFrameDelegate.onFrame(points, isBodyOn);

            }
        });
    }

    /**
     * 初始化token
     */
    private void initToken(final Runnable runnable) {
        // Requests an upload token; on success it stores the token, its lifetime and the fetch
        // time before running the runnable, and on error nothing is stored and the runnable is not
        // run.
        CommonApi.getQiniuToken(1, new IResultListener() {
            @Override
            public void onComplete(String result) {
                JSONObject object = JSONObject.parseObject(result);
                uploadToken = object.getString("uploadToken");
                tokenExpiresTime = object.getLongValue("expires");
                tokenStartTime = System.currentTimeMillis();
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onError(String errorResult) {

            }
        });
    }


    /**
     * Valid only when a token exists, both timestamps are set, and elapsed time is under the
     * lifetime; for example, expires 3600 means valid for 3,600,000 ms after the fetch.
     */
    private boolean checkToken() {
        if (TextUtils.isEmpty(uploadToken)) return false;
        if (tokenStartTime == 0 || tokenExpiresTime == 0) {
            return false;
        }
        if (System.currentTimeMillis() - tokenStartTime < tokenExpiresTime * 1000) {
            return true;
        }
        return false;
    }

    private void setCourseCoverInfo() {
        final JWCourseModel.CoachInfoModel info = mJwCourseModel.coachInfo;
        if (info != null) {
            mTvCoachName.setText(info.coachName);
            if (mLoadImageHelper != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadImageHelper.loadImage(info.coachBgImageKey, mIvCoach);
                    }
                });
            }
        }
        mTvCourseName.setText(mJwCourseModel.moduleName);
        mTvHeatValue.setText(String.format("%scal", mJwCourseModel.calorie));
        String diff = mJwCourseModel.moduleDifficulty;
        // Difficulty "1" shows 初级 and "2" shows 中级; any other value, null included, shows 高级.
        mTvDiffValue.setText("1".equals(diff) ? "初级" : ("2".equals(diff) ? "中级" : "高级"));
        mTvLengthValue.setText(String.format("%smin", mJwCourseModel.videoMinute));
    }

    /**
     * Auto-play is off, so startPlay only prepares from position 0; isPause stays true until
     * resumeVideo.
     */
    private void initializePlayer() {

        mVideoView.setPlayerConfig(new PlayerConfig.Builder().setUsePlayerType(PlayerConfigUtil.getPlayerType()).setRenderType(PlayerConfigUtil.getSurfaceType()).setAutoPlay(false).build());
        mVideoView.setPlayerEventListener(mPlayerEventListener);
        isVideoPlayComplete = false;//重置播放完成标志
        mVideoView.startPlay(Uri.parse(mJwCourseModel.videoUrl), 0L);
        isPause = true;
    }


    /**
     * Posted so it can be called from any thread; sets how many stars the layout shows.
     */
    public void initStarsLayout(final int starsNum) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mStarsLayout.setStarsNum(starsNum);
            }
        });
    }


    /**
     * 只会增加星级
     */
    public void updateStars(final int stars) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mStarsLayout.setLevel(stars);
            }
        });
        setAnimation(6, "");//播放获得星星的动画
    }


    private ValueAnimator valueAnimator;

    /**
     * The drawable level runs 0 to 10000, and the target adds one point so an empty bar still
     * shows a sliver: toGainScore 6 with 12 per star gives (6 + 1) * 10000 / 12 = 5833, and a
     * reset to 0 gives 833. Each call animates over 200 ms from the current level.
     */
    public void setStarProgress(int toGainScore) {
        starProgressDrawable = (ScaleDrawable) mIvStarProgress.getDrawable();
        ValueAnimator anim = ValueAnimator.ofInt(starProgressDrawable.getLevel(), (int) ((toGainScore + 1) * 10000.f / scroePerStar));
        anim.setDuration(200).setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int level = (int) animation.getAnimatedValue();
                starProgressDrawable.setLevel(level);
            }
        });

        anim.start();
    }

    /**
     * Mirrors the player position into the progress bar, whose maximum is the duration in ms.
     */
    public void setVideoProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPgbVideo != null && mVideoView != null) {
                    int progress = (int) mVideoView.getCurrentPosition();
                    MLog.d("setVideoProgress:" + progress);
                    mPgbVideo.setProgress(progress);
                }
            }
        });
    }

    public void setMaxProgress(final int maxProgress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPgbVideo != null) {
                    MLog.d("setMaxProgress:" + maxProgress);
                    mPgbVideo.setMax(maxProgress);
                }
            }
        });
    }

    /**
     * Maps progress 0..1 onto drawable level 0..10000, so 0.5 becomes 5000.
     */
    public void setWakeUpProgress(final float progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIvProgress != null) {
                    Drawable wakeupDrawable = mIvProgress.getDrawable();
                    if (wakeupDrawable != null) {
                        wakeupDrawable.setLevel((int) (progress * 10000));
                    }
                }
            }
        });
    }

    /**
     * Shows the heat truncated toward zero, so 4.9 cal reads "4".
     */
    public void setCurrentConsumeHeat() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvCal.setText("" + (int) currentConsumeHeat);

            }
        });
    }

    /**
     * Emits min(hitCount, 5) particles spaced 100 ms apart; for example, 7 gives five at 0, 100,
     * 200, 300 and 400 ms. The view's context must be an Activity for the cast.
     */
    public void emitConsumeAnim(int hitCount) {
        for (int i = 0; i < (hitCount > maxHitCount ? maxHitCount : hitCount); i++) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ParticleAnimUtils.emitKcalAnim((Activity) getContext(), mIvCal, SkinManager.getInstance().getResourceManager().getDrawableByName("icon_cal"));
                }
            }, i * 100);
        }
    }

    /**
     * Fades the combo image in over 300 ms, dips to 0.6 by 400 ms, returns to 1 by 500 ms, holds,
     * and fades out between 1800 and 2000 ms, alongside a particle burst from the middle marker.
     */
    public void emitComboAnim() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mIvComboAnim.setVisibility(VISIBLE);
                mIvComboAnim.setAlpha(0f);
                if (comboAnim == null) {
                    comboAnim = ValueAnimator.ofFloat(0, 2000);
                    comboAnim.setDuration(2000);
                    comboAnim.setInterpolator(new LinearInterpolator());
                    comboAnim.setRepeatCount(0);
                    comboAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            if (value <= 300) {
                                mIvComboAnim.setAlpha(1f * value / 300);
                            } else if (value <= 400) {
                                mIvComboAnim.setAlpha(1.f - 0.4f * (value - 300) / 100);
                            } else if (value <= 500) {
                                mIvComboAnim.setAlpha(0.6f + 0.4f * (value - 400) / 100);
                            } else if (value > 1800) {
                                mIvComboAnim.setAlpha(1 - (value - 1800) / 200);
                            }
                        }
                    });
                }
                comboAnim.start();
                ParticleAnimUtils.boomAnim((Activity) getContext(), mVMid, R.drawable.lz1, R.drawable.lz2);
            }
        });

    }

    /**
     * 获取帧计算实例
     */
    public JWCalFrameDelegate getCalFrameDelegate() {
        return mJwCalFrameDelegate;
    }

    /**
     * isPause is set immediately so the frame callback stops timing absence; only the player call
     * is posted to the main thread.
     */
    public void pauseVideo() {
        isPause = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.onPause();
            }
        });
    }


    /**
     * Cancels the reused animators and strips their listeners, then stops both Lottie views.
     */
    private void releaseAnims() {
        if (comboAnim != null) {
            comboAnim.cancel();
            comboAnim.removeAllListeners();
            comboAnim.removeAllUpdateListeners();
        }
        if (faceWakeupAnim != null) {
            faceWakeupAnim.cancel();
            faceWakeupAnim.removeAllListeners();
            faceWakeupAnim.removeAllUpdateListeners();
        }
        if (wakeupAnim != null) {
            wakeupAnim.cancel();
            wakeupAnim.removeAllListeners();
            wakeupAnim.removeAllUpdateListeners();
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
        }
        if (mLottieCal != null) {
            mLottieCal.cancelAnimation();
            mLottieCal.clearAnimation();
        }
        if (mLottieGainStar != null) {
            mLottieGainStar.cancelAnimation();
            mLottieGainStar.clearAnimation();
        }
    }

    /**
     * Tears the session down and reports it. Pending posts are removed so the delayed wakeup and
     * queued UI steps do not run afterwards. saveRecordHeat reads the player position, so
     * mVideoView.release() has to stay last.
     */
    public void stopVideo() {
        if (mOnShowPageLoadingListener != null) {
            mOnShowPageLoadingListener.onShowLoading();
        }
        if (mJwCalFrameDelegate != null) {
            mJwCalFrameDelegate.destroy();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (imgFrameHandler != null) {
            imgFrameHandler.stop();
        }
        releaseAnims();
        hasStoped = true;
        isPause = true;
        mCameraSurfaceView.onPause();
        FileUtils.clearCache();
        saveRecordHeat();
        // Cleared again after saveRecordHeat, so that nothing posted by the steps above survives.
        mainHandler.removeCallbacksAndMessages(null);
        if (mDidaSub != null && !mDidaSub.isUnsubscribed()) {
            mDidaSub.unsubscribe();
        }
        stopPlayFileSound();
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.release();
        }
        mVideoView.release();
    }

    /**
     * Only marks the view paused; the player and the camera are released by stopVideo and
     * onCameraPause.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isPause = true;
    }

    public void seekTo(int msec) {
        mVideoView.seekTo(msec);
    }

    /**
     * All three tips share mTipAnim, so a result arriving while any of them is running shows no
     * tip and plays no sound.
     */
    private boolean isTipsAnimRunning() {
        return (pAnim != null && pAnim.isRunning())
                || (oAnim != null && oAnim.isRunning())
                || (eAnim != null && eAnim.isRunning());
    }

    /**
     * Timeline over 1200 ms: fade in while scaling 0 to 1.1 by 280 ms, dip to 0.9 by 360 ms, back
     * to 1.1 by 440 ms, hold, then from 1000 ms fade out while rising 300 design pixels; at 1100
     * ms alpha is 0.5 and the offset is half of that.
     */
    private synchronized void perfectAnim() {
        if (isTipsAnimRunning()) return;
        playFileSound("tips_profect.mp3", 0);
        mTipAnim.setAlpha(0f);
        mTipAnim.setScaleX(1f);
        mTipAnim.setScaleY(1f);
        mTipAnim.setTranslationY(0f);
        mTipAnim.setImageDrawable(SkinManager.getInstance().getResourceManager().getDrawableByName("jw_img_prefect"));
        if (pAnim == null) {
            pAnim = ValueAnimator.ofFloat(0, 1200);
            pAnim.setDuration(1200);
            pAnim.setInterpolator(new LinearInterpolator());
            pAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (value <= 280) {
                        mTipAnim.setAlpha(value / 280);
                        mTipAnim.setScaleX(1.1f * value / 280);
                        mTipAnim.setScaleY(1.1f * value / 280);
                    } else if (value <= 360) {
                        mTipAnim.setScaleX(1.1f - 0.2f * (value - 280) / 80);
                        mTipAnim.setScaleY(1.1f - 0.2f * (value - 280) / 80);
                    } else if (value <= 440) {
                        mTipAnim.setScaleX(0.9f + 0.2f * (value - 360) / 80);
                        mTipAnim.setScaleY(0.9f + 0.2f * (value - 360) / 80);
                    } else if (value > 1000) {
                        mTipAnim.setAlpha(1 - (value - 1000) / 200);
                        mTipAnim.setTranslationY(-DisplayUtils.getDimensionPxFromPxValue(300) * (value - 1000) / 200);
                    }
                }
            });
        }
        pAnim.start();
    }

    /**
     * Same timeline as perfectAnim, but with the ok image and sound.
     */
    private synchronized void okAnim() {
        if (isTipsAnimRunning()) return;
        playFileSound("tips_ok.mp3", 0);
        mTipAnim.setAlpha(0f);
        mTipAnim.setScaleX(1f);
        mTipAnim.setScaleY(1f);
        mTipAnim.setTranslationY(0f);
        mTipAnim.setImageDrawable(SkinManager.getInstance().getResourceManager().getDrawableByName("jw_img_ok"));
        if (oAnim == null) {
            oAnim = ValueAnimator.ofFloat(0, 1200);
            oAnim.setDuration(1200);
            oAnim.setInterpolator(new LinearInterpolator());
            oAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (value <= 280) {
                        mTipAnim.setAlpha(value / 280);
                        mTipAnim.setScaleX(1.1f * value / 280);
                        mTipAnim.setScaleY(1.1f * value / 280);
                    } else if (value <= 360) {
                        mTipAnim.setScaleX(1.1f - 0.2f * (value - 280) / 80);
                        mTipAnim.setScaleY(1.1f - 0.2f * (value - 280) / 80);
                    } else if (value <= 440) {
                        mTipAnim.setScaleX(0.9f + 0.2f * (value - 360) / 80);
                        mTipAnim.setScaleY(0.9f + 0.2f * (value - 360) / 80);
                    } else if (value > 1000) {
                        mTipAnim.setAlpha(1 - (value - 1000) / 200);
                        mTipAnim.setTranslationY(-DisplayUtils.getDimensionPxFromPxValue(300) * (value - 1000) / 200);
                    }

                }
            });
        }
        oAnim.start();
    }

    /**
     * Faster bounce: 0 to 1.2 by 120 ms, 0.9 by 200 ms, 1.2 by 280 ms, 1.0 by 360 ms, about 1.1 by
     * 440 ms, then the same fade and rise after 1000 ms.
     */
    private synchronized void errorAnim() {
        if (isTipsAnimRunning()) return;
        playFileSound("tips_error.mp3", 0);
        mTipAnim.setAlpha(0f);
        mTipAnim.setScaleX(1f);
        mTipAnim.setScaleY(1f);
        mTipAnim.setTranslationY(0f);
        mTipAnim.setImageDrawable(SkinManager.getInstance().getResourceManager().getDrawableByName("jw_img_cw"));
        if (eAnim == null) {
            eAnim = ValueAnimator.ofFloat(0, 1200);
            eAnim.setDuration(1200);
            eAnim.setInterpolator(new LinearInterpolator());
            eAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (value <= 120) {
                        mTipAnim.setAlpha(value / 120);
                        mTipAnim.setScaleX(1.2f * value / 120);
                        mTipAnim.setScaleY(1.2f * value / 120);
                    } else if (value <= 200) {
                        mTipAnim.setScaleX(1.2f - 0.3f * (value - 120) / 80);
                        mTipAnim.setScaleY(1.2f - 0.3f * (value - 120) / 80);
                    } else if (value <= 280) {
                        mTipAnim.setScaleX(0.9f + 0.3f * (value - 200) / 80);
                        mTipAnim.setScaleY(0.9f + 0.3f * (value - 200) / 80);
                    } else if (value <= 360) {
                        mTipAnim.setScaleX(1.2f - 0.2f * (value - 280) / 80);
                        mTipAnim.setScaleY(1.2f - 0.2f * (value - 280) / 80);
                    } else if (value < 440) {
                        mTipAnim.setScaleX(1f + 0.1f * (value - 360) / 80);
                        mTipAnim.setScaleY(1f + 0.1f * (value - 360) / 80);
                    } else if (value > 1000) {
                        mTipAnim.setAlpha(1 - (value - 1000) / 200);
                        mTipAnim.setTranslationY(-DisplayUtils.getDimensionPxFromPxValue(300) * (value - 1000) / 200);
                    }
                }
            });
        }
        eAnim.start();
    }

    /**
     * Type 3 is perfect, 1 is ok and 5 is error; every other type plays the gained-star Lottie.
     * The sound comes from each tip method, not from fileName.
     */
    public void setAnimation(final int typeId, String fileName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                switch (typeId) {
                    case 3:
                        perfectAnim();
                        break;
                    case 1:
                        okAnim();
                        break;
                    case 5:
                        errorAnim();
                        break;
                    default:
                        mLottieGainStar.setVisibility(VISIBLE);
                        mLottieGainStar.playAnimation();
                        break;
                }


            }
        });
    }


    /**
     * true plays the count sound and runs the 3, 2, 1, GO countdown, then resumes the video and
     * resets the progress maximum; false just hides the countdown view.
     */
    public void show321View(boolean is) {
        if (is) {
            playFileSound("1zhuan.mp3", 0);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvCountAnim.setVisibility(VISIBLE);
                    AnimationActionUtils.startCountDownAnim(mIvCountAnim, new AnimationActionUtils.OnCountDownFinish() {
                        @Override
                        public void onFinish() {
                            mIvCountAnim.setVisibility(GONE);
                            resumeVideo();
                            setMaxProgress((int) mVideoView.getDuration());
                        }
                    }, "3", "2", "1", "GO");
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvCountAnim.setVisibility(GONE);
                }
            });
        }

    }

    /**
     * Clears isPause at once; hiding the cover and starting the player are posted to the main
     * thread.
     */
    public void resumeVideo() {
        isPause = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mIvVideoCover.setVisibility(GONE);
                mVideoView.start();
            }
        });
    }

    public void onCameraResume() {
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.onResume();
        }
    }

    public void onCameraPause() {
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.onPause();
        }
    }

    public boolean isPlaying() {
        return !isPause;
    }

    public double getConsumeKcal() {
        return currentConsumeHeat;
    }

    public double getTotalConsumeKcal() {
        if (mJwCourseModel == null) return 0;
        return mJwCourseModel.calorie;
    }

    public long getVideoTimeLength() {
        return mVideoView.getDuration();
    }

    public long getCurrentPlayTime() {
        return mVideoView.getCurrentPosition();
    }

    /**
     * 获取正确度
     *
     * @return 小于10的直接等于10
     */
    public float getCorrectPercent() {
        if (actionCountList.isEmpty()) return 0;
        float errorPercent = actionErrorList.size() * 1.f / actionCountList.size();
        float percent = 1f - errorPercent;
        percent *= 100f;
        BigDecimal b = new BigDecimal(percent);
        float result = b.setScale(1, 4).floatValue();
        if (Math.round(result) <= 10) {
            return 10;
        } else {
            return result;
        }
    }

    private void saveBitmapAndUpload(long videoTime) {
        // Named from the module name and the video time, so each action's standard frame gets its
        // own file.
        final String saveFileName = FileUtils.getStorageCacheDir(GlobalUtils.getContext()) + mJwCourseModel.moduleName + "_" + videoTime + ".jpg";
        MLog.d("saveBitmapAndUpload saveFileName = " + saveFileName);
        mCameraSurfaceView.getRenderHelper().savePic(saveFileName, new RenderHelper.OnPicSaveListener() {
            @Override
            public void onPivSave(String savePath) {
                final File toUploadFile = new File(saveFileName);
                // Uploads at once with a valid token; otherwise it fetches a new token and uploads
                // from that callback. Either way a successful upload's key is appended to
                // saveFiles.
                if (checkToken()) {
                    CommonApi.uploadFile(uploadToken, 1, toUploadFile, new IResultListener() {
                        @Override
                        public void onComplete(String result) {
                            MLog.d("uploadFile>>>>>>::" + result);
                            UploadInfo uploadInfo = JSON.parseObject(result, UploadInfo.class);
                            saveFiles.add(uploadInfo.getUploadString());
                        }

                        @Override
                        public void onError(String errorResult) {
                            MLog.d("uploadFile>>>>>>error:" + errorResult);
                        }
                    });
                } else {
                    initToken(new Runnable() {
                        @Override
                        public void run() {
                            CommonApi.uploadFile(uploadToken, 1, toUploadFile, new IResultListener() {
                                @Override
                                public void onComplete(String result) {
                                    UploadInfo uploadInfo = JSON.parseObject(result, UploadInfo.class);
                                    saveFiles.add(uploadInfo.getUploadString());
                                }

                                @Override
                                public void onError(String errorResult) {

                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void showLoadbar() {
        if (mGroupVideoListener != null) {
            mGroupVideoListener.videoShowLoading();
        }
    }

    private void hideLoadingBar() {
        if (mGroupVideoListener != null) {
            mGroupVideoListener.videoHideLoading();
        }
    }


    public String getCurrentActionScore() {
        return currentActionScore;
    }

    /**
     * Weights play progress 0.4 and correctness 0.6: 60 s of a 120 s video with 80% correct gives
     * 0.5 * 0.4 + 0.8 * 0.6 = 0.68.
     */
    public double getScore() {
        if (actionCountList.isEmpty()) return 0;
        float errorPercent = actionErrorList.size() * 1.f / actionCountList.size();
        float percent = 1f - errorPercent;
        long plyTime = getCurrentPlayTime();
        long videoTime = getVideoTimeLength();
        double finishPercent = plyTime * 1.0 / videoTime * 0.4f;
        return finishPercent + percent * 0.6;
    }

    /**
     * Completion goes through the same teardown as a manual stop, which also saves the record.
     */
    private void playComplete() {//视频播放完成时调用
        stopVideo();
    }

    /**
     * 播放对应的音频文件
     *
     * @param audioPath assets中的音频文件名
     */
    private void playFileSound(String audioPath, int loop) {
        if (lastVoiceId != 0) {
            //停止之前的音乐
            mSoundPoolHelper.stop(lastVoiceId);
        }
        lastVoiceId = mSoundPoolHelper.playAssets(audioPath, 1, loop, 0.8f);

    }

    private void stopPlayFileSound() {
        if (lastVoiceId != 0) {
            mSoundPoolHelper.stop(lastVoiceId);
        }
    }

    private void saveRecordHeat() {
        // Position 0 means nothing was played: the host gets videoExit(null) and no record is
        // sent.
        if (mVideoView.getCurrentPosition() == 0) {//没播放直接走
            if (mVideoPlayListener != null) {
                mVideoPlayListener.videoExit(null);
            }
            return;
        }
        final JWHeatSaveModel heatSaveModel = new JWHeatSaveModel();
        heatSaveModel.totalCal = mJwCourseModel.calorie;
        heatSaveModel.totalTimeLength = mJwCourseModel.videoMinute;
        heatSaveModel.courseId = mJwCourseModel.courseId;
        heatSaveModel.userId = GlobalUtils.getUserId();
        heatSaveModel.recordDate = DateUtil.getFormatDate("yyyyMMdd");
        heatSaveModel.consumedCal = (int) Math.ceil(currentConsumeHeat);
        heatSaveModel.quantity = StringUtils.secondsTransToMin((int) (mVideoView.getCurrentPosition() / 1000), 2);

        // Proficiency is the star points as a percentage of the maximum; for example, 30 of 60
        // gives "50".
        heatSaveModel.proficiency = StringUtils.formatNum(starScore * 100f / totalStarScore, 0);
        // The finish part has two capped halves: heat share × 0.2 (at most 0.2) and minutes share
        // × 0.2. Example: 50 of 100 cal gives 0.1, 5 of 10 min gives 0.1, and 30 of 60 star points
        // adds 0.3, for a total of 0.5.
        double finish = Math.min(currentConsumeHeat * 0.2 / mJwCourseModel.calorie, 0.2) + heatSaveModel.quantity * 0.2 / mJwCourseModel.videoMinute;
        heatSaveModel.finallyScore = finish + starScore * 0.6 / totalStarScore;

        heatSaveModel.finallyScore = Double.valueOf(StringUtils.formatNum(heatSaveModel.finallyScore, 1));

        // The rounded score is graded: 0.7 and up is A, 0.5 is B, 0.2 is C, and below that is D;
        // the 0.5 above grades B.
        if (heatSaveModel.finallyScore >= .7) {
            heatSaveModel.finallyLevel = "A";
        } else if (heatSaveModel.finallyScore >= .5) {
            heatSaveModel.finallyLevel = "B";
        } else if (heatSaveModel.finallyScore >= .2) {
            heatSaveModel.finallyLevel = "C";
        } else {
            heatSaveModel.finallyLevel = "D";
        }

        heatSaveModel.followScreenshots = saveFiles;
        heatSaveModel.streetDanceConsume = new JWHeatSaveModel.DanceInfo();
        heatSaveModel.streetDanceConsume.moduleId = mJwCourseModel.moduleId;
        heatSaveModel.streetDanceConsume.moduleType = "7";
        heatSaveModel.streetDanceConsume.finish = isVideoPlayComplete;
        // quantity is overwritten only after the score has used the minutes actually played, so a
        // finished run reports the full course length.
        if (heatSaveModel.streetDanceConsume.finish) {
            heatSaveModel.quantity = mJwCourseModel.videoMinute;
        }
        // The host always receives the record's JSON: on success with qrCodeUrl and prompt added,
        // on error without them.
        SportPlanApi.saveJWConsumeKcal(heatSaveModel, new RequestResultListener() {
            @Override
            public void onJsonResData(JSONObject resJsonObj) {
                super.onJsonResData(resJsonObj);
                if (resJsonObj != null) {
                    heatSaveModel.qrCodeUrl = resJsonObj.getString("qrCodeUrl");
                    heatSaveModel.prompt = resJsonObj.getString("prompt");
                }
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.videoExit(JSON.toJSONString(heatSaveModel));
                }
            }

            @Override
            public void onError(String onError) {
                super.onError(onError);
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.videoExit(JSON.toJSONString(heatSaveModel));
                }
            }
        });
    }


    /**
     * Writes the delegate's debug values into the info panel text views, posting each update to
     * the main thread.
     */
    public class MInfoLisenter implements JWCalFrameDelegate.OnInfoListener {


        @Override
        public void onConstantInfo(Map<String, Double> calConstantsValue) {
            final StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, Double> entry : calConstantsValue.entrySet()) {
                stringBuilder.append(transConstantsNameToCh(entry.getKey()) + ":" + StringUtils.formatNum(entry.getValue(), 1));
                stringBuilder.append("\n");
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConstants.setText(stringBuilder.toString());
                }
            });
        }

        @Override
        public void onCondition(String ctId, List<String> calPoints, double ax, double a, double b, double by) {
            // An empty condition id shows the "no annotation" text and skips the rest.
            if (TextUtils.isEmpty(ctId)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConditons.setText("无标注信息");
                    }
                });
                return;
            }
            final StringBuilder stringBuilder = new StringBuilder();
            // "0" is an angle, "1" a height difference and "2" a horizontal difference; any other
            // id is labelled as a distance.
            if ("0".equals(ctId)) {
                stringBuilder.append("角度");
                stringBuilder.append("\n");
            } else if ("1".equals(ctId)) {
                stringBuilder.append("高差");
                stringBuilder.append("\n");
            } else if ("2".equals(ctId)) {
                stringBuilder.append("水平差");
                stringBuilder.append("\n");
            } else {
                stringBuilder.append("距离");
                stringBuilder.append("\n");
            }
            stringBuilder.append("calPoints:");
            // Joins the translated point labels with "_" and puts no separator after the last one.
            for (int i = 0; i < calPoints.size(); i++) {
                if (i < calPoints.size() - 1) {
                    stringBuilder.append(pointChNames.get(calPoints.get(i)));
                    stringBuilder.append("_");
                } else {
                    stringBuilder.append(pointChNames.get(calPoints.get(i)));
                }
            }
            stringBuilder.append("\n");
            stringBuilder.append("ax=" + StringUtils.formatNum(ax, 1)).append("\n");
            stringBuilder.append("a=" + StringUtils.formatNum(a, 1)).append("\n");
            stringBuilder.append("b=" + StringUtils.formatNum(b, 1)).append("\n");
            stringBuilder.append("by=" + StringUtils.formatNum(by, 1));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConditons.setText(stringBuilder.toString());
                }
            });
        }

        @Override
        public void onCalInfo(double calResult) {
            // NaN and infinite results are shown as 0, so the formatter only receives finite
            // numbers.
            final double finalCalResult = Double.isNaN(calResult) || Double.isInfinite(calResult) ? 0 : calResult;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResult.setText("calResult:\n" + StringUtils.formatNum(finalCalResult, 1));
                }
            });

        }
    }

    public IOnInfoListener getInfoListener() {
        return mInfoListener;
    }

    public void setInfoListener(IOnInfoListener infoListener) {
        this.mInfoListener = infoListener;
    }

    public IOnErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(IOnErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public IOnPreparedListener getPreparedListener() {
        return mPreparedListener;
    }

    public void setPreparedListener(IOnPreparedListener preparedListener) {
        mPreparedListener = preparedListener;
    }

    public void setVideoPlayListener(IVideoPlayListener videoPlayListener) {
        mVideoPlayListener = videoPlayListener;
    }

    public void setShowPageLoadingListener(IOnShowPageLoadingListener onShowPageLoadingListener) {
        mOnShowPageLoadingListener = onShowPageLoadingListener;
    }

    public IVideoPlayListener getVideoPlayListener() {
        return mVideoPlayListener;
    }


    /**
     * Example: a distance of 10 gives 10 * 1.434 * 0.6 = 8.604 cal.
     */
    public double calHeatByDistance(double distance) {
        return distance * 1.434d * 0.6;
    }

    /**
     * Maps a 0..1 score to 2 to 5 stars: up to 0.3 gives 2, up to 0.5 gives 3, up to 0.7 gives 4,
     * and above that 5; for example, 0.6 gives 4.
     */
    public int getStars(double score) {
        int rate;
        if (score <= 0.3f) {
            rate = 2;
        } else if (score > 0.3f && score <= 0.5f) {
            rate = 3;
        } else if (score > 0.5f && score <= 0.7f) {
            rate = 4;
        } else {
            rate = 5;
        }
        return rate;
    }


    public interface IOnInfoListener {
        void onInfo(HealthJWVideoView mp, int whatInfo, int extra);
    }

    public interface IOnErrorListener {
        void onError(HealthJWVideoView mp, int what, int extra, String message);
    }

    public interface IOnPreparedListener {

        void onPrepared(HealthJWVideoView mp);
    }

    /**
     * Called at the start of stopVideo so the host can show its loading page during teardown.
     */
    public interface IOnShowPageLoadingListener {
        void onShowLoading();
    }

    /**
     * The name must have at least three "_" parts: "LK_LA_1" becomes 左膝_左踝_高差. Type "0" is an
     * angle, "1" a height difference, "2" a horizontal difference, and anything else a distance.
     */
    public static String transConstantsNameToCh(String constantsName) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] split = constantsName.split("_");
        stringBuilder.append(pointChNames.get(split[0]));
        stringBuilder.append("_");
        stringBuilder.append(pointChNames.get(split[1]));
        stringBuilder.append("_");
        if ("0".equals(split[2])) {
            stringBuilder.append("角度");
        } else if ("1".equals(split[2])) {
            stringBuilder.append("高差");
        } else if ("2".equals(split[2])) {
            stringBuilder.append("水平差");
        } else {
            stringBuilder.append("距离");
        }
        return stringBuilder.toString();
    }


    /**
     * Downloads to path with two automatic retries; a null url returns at once, and the result is
     * only logged.
     */
    private void downImgFile(String url, String path) {
        if (url == null) return;
        FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setAutoRetryTimes(2)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(url)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        MLog.d("down error\n" + task.getUrl() + "\n" + e.getMessage());

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        MLog.d("down complete\n" + task.getUrl() + "\n" + task.getPath());

                    }

                })
                .start();
    }


    /**
     * Consecutive perfect results; any non-perfect result resets it, and so does reaching 3, which
     * fires the combo burst.
     */
    private int comboCount;
}
