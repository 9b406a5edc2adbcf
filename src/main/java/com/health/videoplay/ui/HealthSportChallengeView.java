/*
 * Drives the on-screen side of a pose-checked exercise challenge: it inflates the layout, sets up
 * a looping video player and hands itself to a SportChallengePresenter, which then calls back
 * through ISportChallengeView to update countdowns, progress, tips, level labels and video
 * playback. Almost every callback posts its UI work to a main-looper Handler, so the presenter can
 * call in from any thread and updates run in the order they were posted. The host must call
 * initPresenter before pauseCourse or resumeCourse do anything, and stopVideo ends the session by
 * exiting the presenter and releasing the player. Final results reach the host through the
 * listener set with setVideoPlayListener.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.health.media.PlayerConfig;
import com.health.media.player.PlayerVideoView;
import com.health.player.util.PlayerConfigUtil;
import com.health.videoplay.R;
import com.health.videoplay.common.MLog;
import com.health.videoplay.util.AnimationActionUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.widget.ChallengeProgressBar;
import com.health.videoplay.widget.CircularProgressView;
import com.health.videoplay.widget.HorizontalProgressBar;
import com.health.videoplay.widget.TopProgressStepView;
import com.renlario.opengl.CameraSurfaceView;
import com.renlario.opengl.CircleView;

import java.util.List;

public class HealthSportChallengeView extends ConstraintLayout implements ISportChallengeView {

    private static final String TAG = "HealthSportChallengeView";

    // Chinese numerals used for the level label
    private static final String[] CH_NUMS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private ChallengeProgressBar mPbCurrentAction;
    private TextView mTvActionIndex, mTvActionName;
    private ConstraintLayout mCtlProgress;

    private PlayerVideoView mVideoView;
    private FrameLayout mFlVideo;

    private View mMaskVideo;
    private CameraSurfaceView mGlSurface;
    private CircleView circleView;

    private TextView mTvTrainTime;

    private LinearLayout mLlTrainTime;

    private HorizontalProgressBar mHpbWakeUp;

    private FrameLayout mFlWakeUp;

    private TextView mTvExplainTime;

    private CircularProgressView mCpvExplainPose;

    private FrameLayout mFlExplainPoseSkip, mFlPose;

    private TextView mTvTitle;

    private LinearLayout mLlTips;

    private FrameLayout mFlExplainTips;

    private View mVMid;


    private Group mGroup321, mGroupPause,mGroupExplain;

    private ImageView mIvCorrectCountAnim;

    private FrameLayout mIvCountAnim;

    private TopProgressStepView mTpsvStep;

    private TextView mTvSide, mTvRightCount, mTvTotalCount;

    private View flLoading;

    /**
     * Null until initPresenter runs; pauseCourse, resumeCourse and stopVideo check for this.
     */
    private SportChallengePresenter mPresenter;

    private IChallengeVideoPlayListener mVideoPlayListener;

    /**
     * Bound to the main looper so the runnables posted by the setters below touch views on the UI
     * thread, one after another in post order.
     */
    private Handler mainHandler;

    public HealthSportChallengeView(Context context) {
        this(context, null);
    }

    public HealthSportChallengeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the handler must exist before anything posts, and the layout must be
     * inflated before initView looks up children and before initializePlayer configures the video
     * view found there.
     */
    public HealthSportChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turning off clipping lets children such as the count animations draw outside their
        // parent's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        mainHandler = new Handler(Looper.getMainLooper());
        inflate(getContext(), R.layout.chh_challenge_video_view, this);
        initView();
        initializePlayer();
    }

    private void initView() {
        mPbCurrentAction = findViewById(R.id.pb_current_action);
        mTvActionIndex = findViewById(R.id.tv_action_index);
        mTvActionName = findViewById(R.id.tv_action_name);
        mCtlProgress = findViewById(R.id.ctl_progress);
        mVMid = findViewById(R.id.v_mid);
        mVideoView = findViewById(R.id.exo_play_view);
        mFlVideo = findViewById(R.id.fl_video);
        mMaskVideo = findViewById(R.id.mask_video);
        mGlSurface = findViewById(R.id.gl_surface);
        mTvTrainTime = findViewById(R.id.tv_train_time);
        mLlTrainTime = findViewById(R.id.ll_train_time);
        mFlPose = findViewById(R.id.fl_pose);
        mHpbWakeUp = findViewById(R.id.hpb_wake_up);
        mFlWakeUp = findViewById(R.id.fl_wake_up);
        mTvExplainTime = findViewById(R.id.tv_explain_time);
        mCpvExplainPose = findViewById(R.id.cpv_explain_pose);
        mFlExplainPoseSkip = findViewById(R.id.fl_explain_pose_skip);
        mTvTitle = findViewById(R.id.tv_title);
        mLlTips = findViewById(R.id.ll_tips);
        mFlExplainTips = findViewById(R.id.fl_explain_tips);
        mGroup321 = findViewById(R.id.group_321);
        mGroupPause = findViewById(R.id.group_pause);
        mGroupExplain = findViewById(R.id.group_explain);
        mIvCorrectCountAnim = findViewById(R.id.iv_correct_count_anim);
        mIvCountAnim = findViewById(R.id.iv_count_anim);
        mTpsvStep = findViewById(R.id.tpsv_step);
        mTvSide = findViewById(R.id.tv_side);
        mTvRightCount = findViewById(R.id.tv_right_count);
        mTvTotalCount = findViewById(R.id.tv_total_count);
        flLoading = findViewById(R.id.fl_loading);

        // Only in circle mode is a CircleView built and added to fill the pose frame; otherwise
        // circleView stays null and getCircleView returns null.
        if (GlobalUtils.getCircleMode()) {
            circleView = new CircleView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            circleView.setLayoutParams(params);
            mFlPose.addView(circleView);
        }
    }

    private void initializePlayer() {
        // Player and render types come from PlayerConfigUtil, and looping is turned on, so a clip
        // started by startVideo repeats until paused or released.
        mVideoView.setPlayerConfig(new PlayerConfig.Builder().
                setUsePlayerType(PlayerConfigUtil.getPlayerType()).
                setRenderType(PlayerConfigUtil.getSurfaceType())
                .setLooping().build());
    }

    /**
     * Each call builds a new presenter bound to this view and starts it; the field keeps only the
     * latest one.
     */
    public void initPresenter(String exerciseModule, int part) {

        mPresenter = new SportChallengePresenter(this, exerciseModule, part);
        mPresenter.start();
    }


    /**
     * Forwards resume and pause to the camera GL surface, if it was found in the layout.
     */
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
    public CameraSurfaceView getSurfaceView() {
        return mGlSurface;
    }

    @Override
    public CircleView getCircleView() {
        return circleView;
    }

    @Override
    public void showPauseView(boolean isShow) {
        // The progress reset is posted before the visibility change, so the bar is already at zero
        // when the pause group appears.
        setNoBodyWakeUpProgress(0);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mGroupPause.setVisibility(isShow ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public void showExplainView(boolean isShow) {
        setExplainWakeUpProgress(0);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mGroupExplain.setVisibility(isShow ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public void show321View(boolean show, Runnable runnable) {
        // When shown, the three drawables play as a 3, 2, 1 countdown; on finish the group is
        // hidden and runnable runs on the main thread, so runnable must not be null in this
        // branch.
        if (show) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGroup321.setVisibility(VISIBLE);
                    AnimationActionUtils.startCountDown(mIvCountAnim, new AnimationActionUtils.OnCountDownFinish() {
                        @Override
                        public void onFinish() {
                            mGroup321.setVisibility(GONE);
                            runnable.run();
                        }
                    }, R.drawable.challenge_img_training_countdown_3
                            , R.drawable.challenge_img_training_countdown_2
                            , R.drawable.challenge_img_training_countdown_1);
                }
            });

        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGroup321.setVisibility(GONE);
                }
            });

        }
    }

    @Override
    public void setExplainRemainTime(int second) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shown with a trailing unit, for example 12 becomes "12s", while
                // setActionRemainTime shows the bare number.
                mTvExplainTime.setText(second + "s");
            }
        });
    }

    @Override
    public void setActionRemainTime(int second) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvTrainTime.setText(second + "");
            }
        });
    }

    @Override
    public void setExplainWakeUpProgress(int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mCpvExplainPose.setProgress(progress);
            }
        });
    }

    @Override
    public void setNoBodyWakeUpProgress(int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mHpbWakeUp.setProgress(progress);
            }
        });
    }

    @Override
    public void setCompleteActionProgress(int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The same value drives the progress bar and the correct-count text; with the max
                // from setActionIndexMax set to 10, a progress of 4 shows 4 of 10.
                mPbCurrentAction.setProgress(progress);
                mTvRightCount.setText(progress + "");
            }
        });
    }



    @Override
    public void setActionIndex(int actionIndex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Zero-based index shown one-based: 0 picks CH_NUMS[1] and gives the first-level
                // label. Values above 8 run past the end of the table and throw inside the posted
                // runnable.
                mTvActionIndex.setText("第" + CH_NUMS[actionIndex + 1] + "关");
                mTpsvStep.setIndexStep(actionIndex);
            }
        });
    }


    @Override
    public void setActionName(String actionName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvActionName.setText(actionName);
            }
        });
    }




    @Override
    public void setExplainTitle(String explainTitle) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvTitle.setText(explainTitle);
            }
        });
    }

    @Override
    public void setExplainTips(List<String> explainTips) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Old rows are cleared first, so a null or empty list leaves the tips area empty
                // rather than showing the previous tips.
                mLlTips.removeAllViews();
                if (explainTips == null || explainTips.size() == 0) return;

                for (int i = 0; i < explainTips.size(); i++) {
                    // Each tip gets its own inflated row numbered from 1, so a list of three tips
                    // shows rows 1, 2 and 3 in list order.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.chh_challenge_explain_item, null);
                    TextView tvIndex = view.findViewById(R.id.tv_index);
                    TextView tvContent = view.findViewById(R.id.tv_content);
                    tvIndex.setText(String.valueOf(i + 1));
                    tvContent.setText(explainTips.get(i));
                    mLlTips.addView(view);
                }
            }
        });
    }

    @Override
    public void setActionCorrectAnim(final int count, final String tip) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Plays the add-one animation on the correct-count image; count and tip are not
                // used here.
                AnimationActionUtils.startAdd1(mIvCorrectCountAnim);
            }
        });
    }

    @Override
    public void pauseVideo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check matters because stopVideo clears mVideoView, and this runnable
                // may run after that.
                if (mVideoView != null)
                    mVideoView.onPause();
            }
        });
    }

    @Override
    public void resumeVideo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null)
                    mVideoView.onResume();
            }
        });
    }

    @Override
    public void startVideo(String videoPath,int actionIndex) {
        MLog.d(TAG, "startVideo:videoPath=" + videoPath);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Playback always starts at position 0; the path is parsed as a Uri, so it can be
                // a file path or a URI string.
                if (mVideoView != null)
                    mVideoView.startPlay(Uri.parse(videoPath), 0L);
            }
        });
    }

    @Override
    public void stopVideo() {
        // Runs on the caller's thread, not through the handler: the presenter exits first, then
        // the circle view and player are released and the field is cleared so later posted video
        // calls do nothing.
        if (mPresenter != null)
            mPresenter.exit();

        if (circleView != null) {
            circleView.release();
        }

        mVideoView.pause();
        mVideoView.release();
        mVideoView = null;
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void initTopStepView(int currentStep, int totalStep) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passes the current and total step counts to the step bar; setActionIndex later
                // moves its highlighted step.
                mTpsvStep.setInfo(currentStep, totalStep);
            }
        });
    }

    @Override
    public void setActionIndexMax(int max) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sets the progress bar's max and the total-count text to the same value, giving
                // the denominator for setCompleteActionProgress.
                mPbCurrentAction.setMax(max);
                mTvTotalCount.setText(max + "");
            }
        });
    }

    @Override
    public void complete(String resultJson, int thisDuration, int totalDuration, int thisAction, int totalAction, double thisConsumption, double totalConsumption) {
        // Forwards the session results straight to the host listener on the caller's thread; with
        // no listener set, the results are dropped.
        if (mVideoPlayListener != null)
            mVideoPlayListener.videoExit(resultJson, thisDuration, totalDuration, thisAction, totalAction, thisConsumption, totalConsumption);
    }

    @Override
    public void setSide(String side) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The side label starts hidden in the layout state and becomes visible only once a
                // side is given.
                mTvSide.setVisibility(VISIBLE);
                mTvSide.setText(side);
            }
        });
    }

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
        // Reads visibility right away rather than through the handler, so a showEndLoading still
        // waiting in the queue is not yet reflected here.
        return flLoading.getVisibility() == VISIBLE;
    }

    public void setVideoPlayListener(IChallengeVideoPlayListener listener) {
        mVideoPlayListener = listener;
    }


    /**
     * Back-press pause and resume go to the presenter and do nothing before initPresenter has been
     * called.
     */
    public void pauseCourse() {
        if (mPresenter != null)
            mPresenter.pauseByBackPressed();
    }

    public void resumeCourse() {
        if (mPresenter != null)
            mPresenter.resumeByBackPressed();
    }
}
