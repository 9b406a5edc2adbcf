/*
 * Hosts a pose-guided exercise player: a video view plus count, timer, rest, countdown and wake-up
 * overlays. startVideo parses a JSON workout into a SportExecuteModel and picks a presenter from
 * its moduleType. From then on the presenter drives the view through the IVideoPlayView callbacks:
 * which file to play, counts, timer, rest and wake-up progress. Camera frames are read from the
 * CameraSurfaceView and handed to the presenter's getBody, and its answers (getBitmapForCamera,
 * showNobodyView, setNobodyWakeupProgress) schedule the next frame, forming a loop.
 * setCameraSurfaceView must come before startVideo or no frames are sent, and most getters need a
 * successful startVideo first.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.health.media.PlayerConfig;
import com.health.media.PlayerEvent;
import com.health.media.player.PlayerVideoView;
import com.health.media.playercallback.PlayerEventListener;
import com.health.player.util.PlayerConfigUtil;
import com.health.videoplay.R;
import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.SportExecuteModel;
import com.health.videoplay.util.AnimationActionUtils;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.imageframe.ImageFrameHandler;
import com.health.videoplay.widget.CircularProgressView;
import com.health.videoplay.widget.WakeUpProgressView;
import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.RenderHelper;

import java.util.List;

/**
 * Besides its own overlays, the view forwards side and combo-animation events to an external
 * ISingleCallback and reports exit and completion through IVideoPlayListener.
 */
public class HealthByPoseVideoLowView extends RelativeLayout implements IVideoPlayView {
    private IVideoPlayPresenter mPresenter;
    /**
     * Values 0 to 4 are the wake-up states stored in currentWakeupState and handled by
     * setWakeupState.
     */
    public static final int WAKEUP_STATE_NOBODY = 0;
    public static final int WAKEUP_STATE_ACTION_ERROR = 1;
    public static final int WAKEUP_STATE_ACTION_RIGHT = 2;
    public static final int WAKEUP_STATE_SUCESS = 3;
    public static final int WAKEUP_STATE_HIDE = 4;
    /**
     * SET_SIDE and SET_ACTION_ANIM are not wake-up states; they are event codes passed to
     * mSingleCallback.
     */
    public static final int SET_SIDE = 5;

    public static final int SET_ACTION_ANIM = 6;
    /**
     * Starts at 0, which equals WAKEUP_STATE_NOBODY, so a first NOBODY request returns early and
     * does not show the mask.
     */
    private int currentWakeupState;
    private CameraSurfaceView mCameraSurfaceView;

    private PlayerVideoView mPlayerVideoView;
    private String mVideoPath;
    private LinearLayout mRestLayout;
    private CircularProgressView mCircleRestView;
    protected TextView countText;
    protected TextView totalCountText;
    protected Chronometer timeText;
    private LinearLayout mLayoutCount;
    private TextView currentActionNameTV;
    private TextView currentActionDiffTV;

    protected TextView tvCurrentAction;
    private TextView mTxtActionErrorTips;
    protected FrameLayout layoutVideo;

    protected View flLoading;
    private Animation animInRight;
    private IVideoPlayListener mVideoPlayListener;
    private Handler mainHandler;
    private IOnInfoListener mInfoListener;
    private IOnPreparedListener mPreparedListener;
    private IOnErrorListener mErrorListener;
    /**
     * Only PLAYER_PREPARED is handled, and only while the count layout is GONE and a prepared
     * listener is set; the layout is kept GONE and the listener is told this view is ready.
     */
    private PlayerEventListener<Integer, Object> mPlayerEventListener = new PlayerEventListener<Integer, Object>() {
        @Override
        public void onPlayerEvent(Integer eventCode, Object bundle) {
            if (eventCode == PlayerEvent.PLAYER_PREPARED && mPreparedListener != null && mLayoutCount.getVisibility() == View.GONE) {
                mLayoutCount.setVisibility(View.GONE);
                mPreparedListener.onPrepared(HealthByPoseVideoLowView.this);
            }
        }
    };
    private SportExecuteModel mSportExecuteModel;
    /**
     * Last jump position and pose request time received in getBitmapForCamera, reused by the
     * delayed wake-up uploads in requestWakeUp.
     */
    private long mills = 0;
    private long poseTimeMills = 0;

    // for wake up
    private WakeUpProgressView mWakeupProgress;
    private RelativeLayout mIvVideoMask;
    private ImageFrameHandler imgFrameHandler;

    private FrameLayout mIvCountAnim;
    private ImageView mIvCourse;

    public HealthByPoseVideoLowView(Context context) {
        this(context, null);
    }

    public HealthByPoseVideoLowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated before the main-thread handler exists, so nothing in initView may
     * post through mainHandler.
     */
    public HealthByPoseVideoLowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Inflates into this layout with attachToRoot true, then caches every child view the callbacks
     * touch.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chh_health_pose_video_view_new, this, true);

        mPlayerVideoView = (PlayerVideoView) findViewById(R.id.play_view);
        mRestLayout = (LinearLayout) findViewById(R.id.restLayout);
        mCircleRestView = (CircularProgressView) findViewById(R.id.rest_progress);
        countText = (TextView) findViewById(R.id.count_text);
        totalCountText = (TextView) findViewById(R.id.total_count_text);
        timeText = (Chronometer) findViewById(R.id.time_text);
        mLayoutCount = (LinearLayout) findViewById(R.id.layout_count);
        currentActionNameTV = (TextView) findViewById(R.id.tv_current_action_name);
        tvCurrentAction = (TextView) findViewById(R.id.tv_current_action);
        mTxtActionErrorTips = (TextView) findViewById(R.id.txt_action_error_tips);
        layoutVideo = (FrameLayout) findViewById(R.id.layout_video);
        flLoading = findViewById(R.id.fl_loading);
        animInRight = AnimationUtils.loadAnimation(getContext(), R.anim.chh_slide_in_right);
        mWakeupProgress = (WakeUpProgressView) findViewById(R.id.wakeup_progress);
        mIvVideoMask = (RelativeLayout) findViewById(R.id.wakeup_bg);
        mIvCountAnim = (FrameLayout) findViewById(R.id.iv_count_anim);
        mIvCourse = (ImageView) findViewById(R.id.iv_course);
    }


    /**
     * Rebuilt on each startVideo: the player type and render type come from PlayerConfigUtil,
     * looping is on, and the prepared-event listener is registered.
     */
    private void initializePlayer() {
            mPlayerVideoView.setPlayerConfig(new PlayerConfig.Builder()
                    .setUsePlayerType(PlayerConfigUtil.getPlayerType())
                    .setRenderType(PlayerConfigUtil.getSurfaceType())
                    .setLooping()
                    .build());
        mPlayerVideoView.setPlayerEventListener(mPlayerEventListener);
    }

    /**
     * If the JSON parses to null, nothing starts and mPresenter stays as it was, so getters that
     * dereference it can throw NullPointerException on a first call.
     */
    public void startVideo(String content, int startIndex) {
        mSportExecuteModel = JSON.parseObject(content, SportExecuteModel.class);
        if (mSportExecuteModel == null) {
            return;
        }
        initializePlayer();
        // moduleType "3" selects ZhPlayPresenter; any other value, including null, selects
        // JZPlayPresenter.
        if ("3".equals(mSportExecuteModel.moduleType)) {
            mPresenter = new ZhPlayPresenter(this);
        } else {
            mPresenter = new JZPlayPresenter(this);
        }

        mPresenter.init(getContext(), mSportExecuteModel, startIndex);
        // The cast holds because the same moduleType check chose JZPlayPresenter above.
        if (!"3".equals(mSportExecuteModel.moduleType)) {
            ((JZPlayPresenter) mPresenter).playWakeupBg();
        }
        // Sends the first camera frame with the fixed id "9998", starting the frame loop; on a
        // first start mills and poseTimeMills are both 0.
        upLoadBitmap("9998", mills, poseTimeMills);
        // Sets the chronometer base to now so it reads zero.
        timeText.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Queues one upload one second later on the player view's message queue, using whatever mills
     * and poseTimeMills were last stored.
     */
    public void requestWakeUp() {
        mPlayerVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                upLoadBitmap("9998", mills, poseTimeMills);
            }
        }, 1000);
    }

    /**
     * The player pause is posted to the UI thread, but the presenter pause runs at once on the
     * caller's thread.
     */
    @Override
    public void internalPauseVideo() {
        mPlayerVideoView.post(new Runnable() {
            @Override
            public void run() {
                mPlayerVideoView.pause();
            }
        });

        mPresenter.handlerPause();
        // Only for node type 2: stores base minus now, a non-positive offset. With base 1000 and
        // now 6000 the offset is -5000; startTimer later sets base to the new now minus 5000, so
        // the chronometer resumes at 5 s.
        if (mPresenter.getCurrentNodeType() == 2) {
            //先保存 时差
            timeWhenStopped = timeText.getBase() - SystemClock.elapsedRealtime();
            timeText.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        }
    }

    @Override
    public void internalResumeVideo() {
        mPlayerVideoView.post(new Runnable() {
            @Override
            public void run() {
                mPlayerVideoView.start();
            }
        });
        mPresenter.handlerResume();
    }

    /**
     * Notifies the listener with a null result and stops playback without releasing the player or
     * telling the presenter to exit.
     */
    public void pauseVideo() {
        if (imgFrameHandler != null) {
            imgFrameHandler.stop();
        }
        MLog.d("VideoView", "_______stopVideo");
        if (mPresenter != null) {
            mPresenter.handlerPause();
        }
        if (mVideoPlayListener != null) {
            mVideoPlayListener.videoExit(null);
        }
        mPlayerVideoView.stop();
    }

    /**
     * With a presenter, exit goes through exitPlay; the listener is called directly only when no
     * presenter exists. The player is stopped and then released.
     */
    public void stopVideo() {
        if (imgFrameHandler != null) {
            imgFrameHandler.stop();
        }
        MLog.d("VideoView", "_______stopVideo");
        if (mPresenter != null) {
            mPresenter.handlerPause();
            mPresenter.exitPlay();
        } else if (mVideoPlayListener != null) {
            mVideoPlayListener.videoExit(null);
        }
        mPlayerVideoView.stop();
        mPlayerVideoView.release();
    }

    /**
     * Reports false when no presenter exists.
     */
    public boolean isPlaying() {
        return mPresenter != null ? mPresenter.isPlaying() : false;
    }

    /**
     * This and the getters up to getCorrectPercent dereference mPresenter directly and need a
     * prior successful startVideo.
     */
    public void seekTo(int actionInfoId) {
        mPresenter.playVideoByPosition(actionInfoId);
    }

    /**
     * 获取消耗的热量
     */
    public double getConsumeKcal() {
        return mPresenter.getActinConsumeKcal();
    }

    /**
     * 获取消耗的总热量
     */
    public double getTotalConsumeKcal() {
        return mPresenter.getTotalHeat();
    }

    /**
     * 获取视频播放总时长
     */
    public long getVideoTimeLength() {
        return mPresenter.getTotalMilliens();
    }

    /**
     * 获取视频当前已播放时长
     */
    public long getCurrentPlayTime() {
        return mPresenter.getProgressTime();
    }

    /**
     * 获取当前动作精度
     */
    public float getCorrectPercent() {
        return mPresenter.getActionCorrect();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setCameraSurfaceView(CameraSurfaceView cameraSurfaceView) {
        mCameraSurfaceView = cameraSurfaceView;
    }

    /**
     * 获取动作分数
     */
    public String getCurrentActionScore() {
        return mPresenter != null ? mPresenter.getCurrentActionScore() : "0.0";
    }

    /**
     * 获取动作精度
     */
    public String getPrecison() {
        // Zero, including -0.0f, gives "0.0"; otherwise String.valueOf is used, so 0.85f gives
        // "0.85".
        if (mPresenter != null) {
            float percision = mPresenter.getActionCorrect();
            if (percision == 0) {
                return "0.0";
            }
            String str = String.valueOf(percision);
            return str;
        }
        return "0.0";
    }

    /**
     * start count down
     */
    @Override
    public void playCoutDown(String mVideoPath) {
        // Unlike playWithPath, the file is not checked for existence before playing.
        MLog.d("path:___" + mVideoPath);
        this.mVideoPath = mVideoPath;
        mPlayerVideoView.startPlay(Uri.parse(mVideoPath), 0L);
    }

    @Override
    public void playWithPath(String mVideoPath, int nextActionRepeatTime) {
        // A missing file moves the presenter to the next video and this path is not played.
        if (!FileUtils.fileExists(mVideoPath)) {
            mPresenter.playNextVideo();
            return;
        }
        this.mVideoPath = mVideoPath;
        MLog.d("path:___" + mVideoPath);
        mPlayerVideoView.startPlay(Uri.parse(mVideoPath), 0L);
    }

    @Override
    public void setCurrentCount(int count, int actionCount) {
        countText.setText(String.valueOf(count));
        totalCountText.setText(String.valueOf(actionCount));
    }

    /**
     * currentAction is not used; a null or empty nextName shows the last-group message instead of
     * the next action.
     */
    @Override
    public void setActionNames(String currentAction, String currentName, String nextName, String currentActionDiff) {
        if (!TextUtils.isEmpty(nextName)) {
            tvCurrentAction.setText("下一组动作：" + nextName);
        } else {
            tvCurrentAction.setText("最后一组，加油！");
        }
        // Each label is updated only when its field is non-null.
        if (currentActionNameTV != null) {
            currentActionNameTV.setText(currentName);
        }
        if (currentActionDiffTV != null) {
            currentActionDiffTV.setText("动作难度：" + currentActionDiff);
        }
    }

    /**
     * Scales and fades the view in over 250 ms, then after a 790 ms delay fades it out while
     * moving up 300 px; the end action adds 300 back so the next run starts from the original
     * position.
     */
    private void startAnimType1(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().setDuration(250).alpha(1f).scaleX(1f).scaleY(1f).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().setStartDelay(790).alpha(0f).translationY(-300f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setTranslationY(view.getTranslationY() + 300f);
                    }
                });
            }
        }).start();
    }

    /**
     * Slides in from 390 px right over 250 ms, then after 790 ms fades out to 390 px left, and
     * resets translationX to 0 for the next run.
     */
    private void startAnimType2(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationX(390f);
        view.animate().setDuration(250).alpha(1f).translationX(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().setStartDelay(790).alpha(0f).translationX(-390f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setTranslationX(0f);
                    }
                });
            }
        }).start();
    }

    /**
     * Non-positive millisecond offset added to the current time when the chronometer restarts; 0
     * means start from zero.
     */
    private long timeWhenStopped;

    /**
     * 开启计时器
     */
    @Override
    public void startTimer() {
        // Posted so it can be called off the UI thread; the base is now plus the saved offset, so
        // elapsed time continues from the pause.
        mPlayerVideoView.post(new Runnable() {
            @Override
            public void run() {
                timeText.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                timeText.start();
            }
        });
    }

    /**
     * 停止计时器
     */
    @Override
    public void stopTimer() {
        mPlayerVideoView.post(new Runnable() {
            @Override
            public void run() {
                timeText.stop();
            }
        });
    }

    /**
     * Clears the offset and resets the base on the UI thread so the next startTimer counts from
     * zero.
     */
    @Override
    public void timerZero() {
        mPlayerVideoView.post(new Runnable() {
            @Override
            public void run() {
                timeWhenStopped = 0;
                timeText.setBase(SystemClock.elapsedRealtime());
            }
        });
    }

    /**
     * 设置唤醒状态
     */
    public synchronized void setWakeupState(int state, int progressTips) {
        switch (state) {
            case WAKEUP_STATE_NOBODY:
                if (currentWakeupState == WAKEUP_STATE_NOBODY)
                    return;
                if (currentWakeupState == WAKEUP_STATE_SUCESS) {
                    return;
                }
                currentWakeupState = WAKEUP_STATE_NOBODY;
                mIvVideoMask.setVisibility(View.VISIBLE);
                mWakeupProgress.setProgress(0);
                // The progress view gets state 0 for NOBODY and HIDE and state 1 for the other
                // three.
                mWakeupProgress.setWakeUpState(0);
                break;
            case WAKEUP_STATE_ACTION_ERROR:
                if (currentWakeupState == WAKEUP_STATE_ACTION_ERROR)
                    return;
                if (currentWakeupState == WAKEUP_STATE_SUCESS) {
                    return;
                }
                currentWakeupState = WAKEUP_STATE_ACTION_ERROR;
                mIvVideoMask.setVisibility(View.VISIBLE);
                mWakeupProgress.setProgress(0);
                mWakeupProgress.setWakeUpState(1);

                break;
            case WAKEUP_STATE_ACTION_RIGHT:
                if (currentWakeupState == WAKEUP_STATE_ACTION_RIGHT) {
                    mWakeupProgress.setProgress(progressTips);
                    return;
                }
                if (currentWakeupState == WAKEUP_STATE_SUCESS) {
                    return;
                }
                currentWakeupState = WAKEUP_STATE_ACTION_RIGHT;
                mIvVideoMask.setVisibility(View.VISIBLE);
                mWakeupProgress.setProgress(progressTips);
                mWakeupProgress.setWakeUpState(1);
                break;
            case WAKEUP_STATE_SUCESS:
                if (currentWakeupState == WAKEUP_STATE_SUCESS)
                    return;
                currentWakeupState = WAKEUP_STATE_SUCESS;
                mIvVideoMask.setVisibility(View.VISIBLE);
                mWakeupProgress.setProgress(100);
                mWakeupProgress.setWakeUpState(1);
                break;
            case WAKEUP_STATE_HIDE:
                if (currentWakeupState == WAKEUP_STATE_HIDE)
                    return;
                currentWakeupState = WAKEUP_STATE_HIDE;
                mIvVideoMask.setVisibility(View.GONE);
                mWakeupProgress.setProgress(0);
                mWakeupProgress.setWakeUpState(0);
                break;
        }
    }

    /**
     * 显示休息
     */
    @Override
    public void showRestDialog() {
        mRestLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏休息
     */
    @Override
    public void hideRestDialog() {
        mRestLayout.setVisibility(View.GONE);
    }

    @Override
    public void setRestCircleProgress(int second) {
        // Passes the seconds together with a fixed 1000 to the circular view.
        mCircleRestView.setProgress(second, 1000);
    }

    @Override
    public void setRestCircleMaxProgress(int second) {
        // Setting a new maximum also resets progress to 0, so each rest starts empty.
        mCircleRestView.setMaxProgress(second);
        mCircleRestView.setProgress(0);
    }

    @Override
    public void playEnd() {
        // Only releases the player; the presenter and listeners are left as they are.
        mPlayerVideoView.release();
    }

    public void setVideoPlayListener(IVideoPlayListener videoPlayListener) {
        mVideoPlayListener = videoPlayListener;
    }

    public IVideoPlayListener getVideoPlayListener() {
        return mVideoPlayListener;
    }


    @Override
    public void getBitmapForVideo(String base64Img) {

    }

    @Override
    public void showBodyPart(List<String> imageList) {

    }

    @Override
    public void setVideoActionProgress(float percent) {

    }

    @Override
    public void showComboCount(int count) {

    }

    /**
     * Null or empty tips are ignored, and while a tip is visible new tips are dropped. The 2000 ms
     * hide is queued before the tip is shown, so each tip stays for about two seconds.
     */
    @Override
    public void showErrorTips(String tips, String hideLearnTips) {
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        if (mTxtActionErrorTips.getVisibility() == View.GONE) {
            mTxtActionErrorTips.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTxtActionErrorTips.setVisibility(View.GONE);
                }
            }, 2000);
            mTxtActionErrorTips.setText(tips);
            mTxtActionErrorTips.setVisibility(View.VISIBLE);
            mTxtActionErrorTips.startAnimation(animInRight);
        }
    }

    /**
     * 姿势比对结果的回调
     *
     * @param actionId    当前动作id
     * @param milleValue  动作开始的跳帧位置
     * @param poseRqtMill 姿势请求时间
     */
    @Override
    public void getBitmapForCamera(String actionId, long milleValue, long poseRqtMill,
            List<SportExecuteModel.HumanBodyLabelInfo> list) {
        mills = milleValue;
        poseTimeMills = poseRqtMill;
        upLoadBitmap(actionId, milleValue, poseTimeMills);
    }

    /**
     * Does nothing until setCameraSurfaceView has been called. The pixel read's result is posted
     * to the camera view's queue before the presenter sees it, and the skeleton points are
     * serialized to JSON.
     */
    private void upLoadBitmap(final String actionId, final long milleValue, final long poseRqtMill) {
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.readPixel(new RenderHelper.IReadPixelListener() {
                @Override
                public void onReadPixelCallback(final Bitmap bmp, final PointF[][] pointFS) {
                    MLog.d("actionid:" + actionId + "_mills:" + milleValue + "_posetime:" + poseRqtMill);
                    Log.d("zzqqaayy", "onReadPixelCallback");
                    mCameraSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The wake-up state is read when the posted runnable runs. While
                            // nobody is seen or the pose is wrong, the frame is sent as "9998"
                            // instead of the given actionId.
                            if (currentWakeupState == WAKEUP_STATE_NOBODY || currentWakeupState == WAKEUP_STATE_ACTION_ERROR) {
                                mPresenter.getBody(bmp, "9998", milleValue, poseRqtMill, JSON.toJSONString(pointFS));
                            } else {
                                mPresenter.getBody(bmp, actionId, milleValue, poseRqtMill, JSON.toJSONString(pointFS));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 是否有人在画面中
     */
    @Override
    public void showNobodyView(boolean isNobody) {
        if (isNobody) {
            setWakeupState(WAKEUP_STATE_NOBODY, 0);
        } else {
            setWakeupState(WAKEUP_STATE_ACTION_ERROR, 0);

        }
        requestWakeUp();
    }

    @Override
    public void showCourseImage() {

    }

    /**
     * The listener gets the result as JSON; then all callbacks and messages pending on the player
     * view's handler are removed, and the presenter is destroyed.
     */
    @Override
    public void playComplete(CompleteResult completeResult) {
        if (mVideoPlayListener != null) {
            mVideoPlayListener.videoExit(JSON.toJSONString(completeResult));
        }
        mPlayerVideoView.getHandler().removeCallbacksAndMessages(null);
        if (mPresenter != null) {
            mPresenter.onDestory();
        }
    }

    @Override
    public String getVideoPath() {
        return mVideoPath;
    }


    @Override
    public void setAnimation(int second, String animType) {
    }

    @Override
    public void setLog(String log) {

    }

    /**
     * Falls back to "1" before a presenter exists.
     */
    public String getFaceSide() {
        if (mPresenter == null) {
            return "1";
        }
        return mPresenter.getFaceSide();
    }

    /**
     * Forwards the side as a String with code SET_SIDE; nothing happens without a callback.
     */
    @Override
    public void setSide(String side) {
        if (mSingleCallback != null) {
            mSingleCallback.onSingleCallback(SET_SIDE, side);
        }
    }

    /**
     * Both branches post to the UI thread. When shown, the overlay plays "3", "2", "1", "GO", then
     * hides itself and runs animEndRunnable if one was given; when not shown, it is only hidden.
     */
    @Override
    public void show321View(boolean isShow, final Runnable animEndRunnable) {
        if (isShow) {
            mPlayerVideoView.post(new Runnable() {
                @Override
                public void run() {
                    mIvCountAnim.setVisibility(View.VISIBLE);
                    AnimationActionUtils.startCountDownAnim(mIvCountAnim, new AnimationActionUtils.OnCountDownFinish() {
                        @Override
                        public void onFinish() {
                            mIvCountAnim.setVisibility(View.GONE);
                            if (animEndRunnable != null) {
                                animEndRunnable.run();
                            }
                        }
                    }, "3", "2", "1", "GO");
                }
            });
        } else {
            mPlayerVideoView.post(new Runnable() {
                @Override
                public void run() {
                    mIvCountAnim.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Forwards next as an Integer with code SET_ACTION_ANIM when a callback is set.
     */
    public void setPerfectComboAnim(int next) {
        if (mSingleCallback != null) {
            mSingleCallback.onSingleCallback(SET_ACTION_ANIM, next);
        }
    }

    /**
     * Progress above 3 hides the wake-up overlay. Otherwise it becomes a percentage of 3: 2 gives
     * (2/3.0f)*100 = 66.67, truncated to 66, and 3 gives 100. Another frame is then requested.
     */
    @Override
    public void setNobodyWakeupProgress(int progress) {
        if (progress > 3) {
            setWakeupState(WAKEUP_STATE_HIDE, progress);
        } else {
            setWakeupState(WAKEUP_STATE_ACTION_RIGHT, (int) ((progress / 3.0f) * 100));
            requestWakeUp();
        }
    }

    @Override
    public boolean getPeopleSkeleton(PointF[][] pointFS) {
        return false;
    }

    //是否是在跳动
    @Override
    public boolean isJump() {
        return false;
    }

    @Override
    public boolean isMove() {
        return false;
    }

    /**
     * Posted through the main-looper handler so it can be called from any thread.
     */
    @Override
    public void showEndLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public boolean isShowEndLoading() {
        // Reads visibility directly, so a showEndLoading still waiting in the queue reads as
        // false.
        return flLoading.getVisibility() == VISIBLE;
    }


    public IOnPreparedListener getPreparedListener() {
        return mPreparedListener;
    }

    public void setPreparedListener(IOnPreparedListener preparedListener) {
        this.mPreparedListener = preparedListener;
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
        this.mErrorListener = errorListener;
    }

    public static interface IOnInfoListener {

        void onInfo(HealthByPoseVideoLowView videoView, int what, int extra);
    }

    public static interface IOnPreparedListener {

        void onPrepared(HealthByPoseVideoLowView playVideoView);
    }

    public static interface IOnErrorListener {
        void onError(HealthByPoseVideoLowView playVideoView, int what, int extra, String msg);
    }

    /**
     * Receives SET_SIDE with a String payload and SET_ACTION_ANIM with an Integer payload.
     */
    private ISingleCallback<Integer, Object> mSingleCallback;

    public void setSingleCallback(ISingleCallback<Integer, Object> singleCallback) {
        mSingleCallback = singleCallback;
    }

    /**
     * onResume and onPause forward the host's lifecycle to the player view.
     */
    public void onResume() {
        mPlayerVideoView.onResume();
    }

    public void onPause() {
        mPlayerVideoView.onPause();
    }
    /**
     * Releases only the player; it does not stop the presenter or remove pending posts.
     */
    public void onDestroy() {
        mPlayerVideoView.release();
    }
}
