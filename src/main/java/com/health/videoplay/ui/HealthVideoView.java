/*
 * A RelativeLayout that inflates its own exercise-video screen and serves as the IVideoPlayView
 * for a JZPlayPresenter. startVideo parses the JSON course into a SportExecuteModel, configures
 * the embedded PlayerVideoView and creates the presenter. The presenter then calls back here to
 * play clips, update the rep count and progress ring, run the elapsed-time Chronometer, and show
 * rest, tips, the 3-2-1 countdown and end loading. Timer and overlay work is posted to a
 * main-looper Handler, and stopVideo, playEnd or playComplete end the session. The public getters
 * read from the presenter, so they need startVideo first.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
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
import com.health.videoplay.widget.CircleRestView;
import com.health.videoplay.widget.CircularProgressView;

import java.util.List;

public class HealthVideoView extends RelativeLayout implements IVideoPlayView {
    private PlayerVideoView mPlayerVideoView;
    private IVideoPlayPresenter mPresenter;
    private String mVideoPath;

    private SportExecuteModel mSportExecuteModel;
    protected Chronometer timeText;
    /**
     * Chronometer offset in milliseconds, taken as the base minus the clock at pause, which is
     * minus the time shown; startTimer adds it back to a fresh clock reading and timerZero clears
     * it.
     */
    private long timeWhenStopped;
    protected TextView tvCurrentAction;
    protected TextView countText;
    protected TextView totalCountText;
    private CircularProgressView currentActionProgress;
    private TextView mTxtActionErrorTips;
    protected FrameLayout layoutVideo;
    protected ImageView ivAnim;
    protected View flLoading;
    private Animation animInRight;
    private LinearLayout mRestLayout;
    private CircleRestView mCircleRestView;
    private IVideoPlayListener mVideoPlayListener;
    private View mLayoutCount;
    private FrameLayout mIvCountAnim;
    /**
     * Handler on the main looper; timer, countdown and loading updates go through it so they touch
     * views on the UI thread, and playComplete clears everything still queued on it.
     */
    private Handler mainHandler;
    private IOnInfoListener mInfoListener;
    private IOnErrorListener mErrorListener;
    private IOnPreparedListener mPreparedListener;



    public HealthVideoView(Context context) {
        this(context, null);
    }

    public HealthVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs first so the child views exist; the handler is created afterwards and only
        // later calls use it.
        initView();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void initView() {
        // attachToRoot is true, so the layout's views become children of this layout and the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.chh_health_video_view_low, this, true);

        mPlayerVideoView = (PlayerVideoView) findViewById(R.id.play_view);
        mRestLayout = (LinearLayout) findViewById(R.id.restLayout);
        mCircleRestView = (CircleRestView) findViewById(R.id.rest_progress);
        currentActionProgress = (CircularProgressView) findViewById(R.id.pgb_action);
        countText = (TextView) findViewById(R.id.count_text);
        totalCountText = (TextView) findViewById(R.id.total_count_text);
        timeText = (Chronometer) findViewById(R.id.time_text);
        tvCurrentAction = (TextView) findViewById(R.id.tv_current_action);
        mTxtActionErrorTips = (TextView) findViewById(R.id.txt_action_error_tips);
        layoutVideo = (FrameLayout) findViewById(R.id.layout_video);
        ivAnim = (ImageView) findViewById(R.id.iv_anim);
        flLoading = findViewById(R.id.fl_loading);
        mLayoutCount = findViewById(R.id.layout_count);

        animInRight = AnimationUtils.loadAnimation(getContext(), R.anim.chh_slide_in_right);
        mIvCountAnim = (FrameLayout) findViewById(R.id.iv_count_anim);
    }

    /**
     * Parsing happens first, and the player is configured even when the JSON yields no model; a
     * null model then returns before any presenter exists, so on a first call mPresenter stays
     * null. pageType goes to the presenter unchanged.
     */
    public void startVideo(final String sportExecuteModel, int pageType) {
        mSportExecuteModel = JSON.parseObject(sportExecuteModel, SportExecuteModel.class);

        initializePlayer();
        if (mSportExecuteModel == null) {
            return;
        }
        mPresenter = new JZPlayPresenter(this);
        mPresenter.init(getContext(), mSportExecuteModel, pageType);
        mPresenter.startPlay();
        // Resets the Chronometer base to the current clock so it reads zero until startTimer sets
        // the base again.
        timeText.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Pauses the player and the presenter, and for node type 2 also saves the Chronometer offset.
     * Example: base 10000 and clock 25000 give -15000, and a later startTimer at clock 40000 sets
     * base 25000, so the display resumes at 15 s.
     */
    @Override
    public void internalPauseVideo() {
        mPlayerVideoView.pause();
        mPresenter.handlerPause();
        if (mPresenter.getCurrentNodeType() == 2) {
            timeWhenStopped = timeText.getBase() - SystemClock.elapsedRealtime();
            timeText.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        }
    }

    /**
     * The Chronometer is not touched here; only startTimer restarts it.
     */
    @Override
    public void internalResumeVideo() {
        mPlayerVideoView.start();
        mPresenter.handlerResume();
    }

    /**
     * With a presenter it pauses and exits through it; without one it reports videoExit(null) to
     * the listener directly, matching the listener's null-result rule. The player is then paused,
     * released and its reference dropped, so the later null checks skip it.
     */
    public void stopVideo() {
        MLog.d("VideoView","_______stopVideo");
        if (mPresenter != null) {
            mPresenter.handlerPause();
            mPresenter.exitPlay();
        } else {
          if (mVideoPlayListener != null) {
              mVideoPlayListener.videoExit(null);
          }
        }
        if (mPlayerVideoView != null) {
            mPlayerVideoView.pause();
        }
        if (mPlayerVideoView != null) {
            mPlayerVideoView.release();
            mPlayerVideoView = null;
        }
    }

    /**
     * False before startVideo has created a presenter.
     */
    public boolean isPlaying() {
        if (mPresenter != null) {
            return mPresenter.isPlaying();
        }
        return false;
    }

    /**
     * seekTo and the getters below delegate to the presenter, so they need a prior startVideo with
     * a non-null model.
     */
    public void seekTo(int progress) {
        mPresenter.playVideoByPosition(progress);
    }

    public double getConsumeKcal() {
        return mPresenter.getActinConsumeKcal();
    }

    public double getTotalConsumeKcal() {
        return mPresenter.getTotalHeat();
    }

    public long getVideoTimeLength() {
        return mPresenter.getTotalMilliens();
    }

    public long getCurrentPlayTime() {
        return mPresenter.getProgressTime();
    }

    public float getCorrectPercent() {
        return mPresenter.getActionCorrect();
    }


    /**
     * Builds the config from PlayerConfigUtil's player and render types with looping set, then
     * registers the event listener; field initializers run before the constructor body, so that
     * listener is already non-null here.
     */
    private void initializePlayer() {
        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .setUsePlayerType(PlayerConfigUtil.getPlayerType())
                .setRenderType(PlayerConfigUtil.getSurfaceType())
                .setLooping()
                .build();
        mPlayerVideoView.setPlayerConfig(playerConfig);
        mPlayerVideoView.setPlayerEventListener(mPlayerEventListener);

    }

    /**
     * Reacts only to PLAYER_PREPARED. onPrepared fires only while mLayoutCount is GONE, and the
     * count layout is shown right after; nothing in this class hides it again, so onPrepared runs
     * at most on the first prepared event of this view.
     */
    private PlayerEventListener<Integer, Object> mPlayerEventListener = new PlayerEventListener<Integer, Object>() {


        @Override
        public void onPlayerEvent(Integer eventCode, Object bundle) {
            if (eventCode.intValue() == PlayerEvent.PLAYER_PREPARED) {
                if (mPreparedListener != null) {
                    if(mLayoutCount.getVisibility() == View.GONE){
                        mPreparedListener.onPrepared(HealthVideoView.this);
                    }
                }
                mLayoutCount.setVisibility(VISIBLE);
            }
        }
    };


    /**
     * Plays the countdown clip with no file-existence check and records it as the current path.
     */
    @Override
    public void playCoutDown(String videoPath) {
        MLog.d("path:___" + videoPath);
        mVideoPath = videoPath;
        mPlayerVideoView.startPlay(Uri.parse(mVideoPath), 0L);
    }

    /**
     * Does nothing once stopVideo or playEnd has released the player.
     */
    @Override
    public void playWithPath(String videoPath, int actionRepeatTimes) {
        if (mPlayerVideoView == null) return;
        // A missing file asks the presenter to move to the next clip, and the missing path is
        // not handed to the player.
        if (!FileUtils.fileExists(videoPath)) {
            mPresenter.playNextVideo();
            return;
        }
        // Only an existing file becomes mVideoPath, so getVideoPath keeps the last path actually
        // handed to the player.
        mVideoPath = videoPath;
        mPlayerVideoView.startPlay(Uri.parse(mVideoPath), 0L);
    }

    @Override
    public void setVideoActionProgress(float progress) {
        // The cast truncates toward zero, so 66.7 becomes 66.
        currentActionProgress.setProgress((int) progress);
    }

    @Override
    public void setCurrentCount(int currentCount, int countTotal) {
        // The ring percentage is current * 100 / total in float, so 3 of 12 gives 25. With
        // countTotal 0 the division gives NaN or Infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        setVideoActionProgress(currentCount * 100f / countTotal);
        countText.setText(String.valueOf(currentCount));
        totalCountText.setText(String.valueOf(countTotal));
    }

    @Override
    public void setActionNames(String actionCode, String actionName, String actionModle, String videoTag) {
        tvCurrentAction.setText(actionName);
        MLog.d("actionName____" + actionName);
    }

    @Override
    public void startTimer() {
        // The base becomes the current clock plus the saved offset, so the display continues from
        // the pause, or from zero after timerZero.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                timeText.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                timeText.start();
            }
        });
    }

    @Override
    public void stopTimer() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                timeText.stop();
            }
        });
    }

    @Override
    public void timerZero() {
        // Clears the saved offset and sets the base to now, so the next startTimer counts from
        // zero; being posted, it runs after any earlier posted timer change.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                timeWhenStopped = 0;
                timeText.setBase(SystemClock.elapsedRealtime());
            }
        });
    }




    @Override
    public void showRestDialog() {
        mRestLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hideRestDialog() {
        mRestLayout.setVisibility(GONE);
    }

    @Override
    public void setRestCircleProgress(int progressTime) {
        // Animates the rest ring to progressTime, passing 1000 as the duration argument.
        mCircleRestView.setProgressWithAnimation(progressTime, 1000);
    }

    @Override
    public void setRestCircleMaxProgress(int maxTime) {
        // A new maximum also resets the ring to 0, so each rest period starts empty.
        mCircleRestView.setMaxProgress(maxTime);
        mCircleRestView.setProgress(0);
    }


    /**
     * Stops, releases and drops the player; because of the null check, repeat calls and calls
     * after stopVideo do nothing.
     */
    @Override
    public void playEnd() {
        if(mPlayerVideoView != null){
            mPlayerVideoView.stop();
            mPlayerVideoView.release();
            mPlayerVideoView = null;
        }
    }

    public void setVideoPlayListener(IVideoPlayListener listener) {
        mVideoPlayListener = listener;
    }

    public IVideoPlayListener getVideoPlayListener(){
        return mVideoPlayListener;
    }

    @Override
    public void showErrorTips(String errro, String tag) {
        // A tip is shown only while none is visible: it sets the text, slides in and schedules its
        // own hide 2000 ms later, so errors arriving during those 2 s are dropped.
        if (mTxtActionErrorTips.getVisibility() == GONE) {
            mTxtActionErrorTips.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTxtActionErrorTips.setVisibility(GONE);
                }
            }, 2000);
            mTxtActionErrorTips.setText(errro);
            mTxtActionErrorTips.setVisibility(VISIBLE);
            mTxtActionErrorTips.startAnimation(animInRight);
        }
    }

    /**
     * Hands the result JSON to the listener, then removes every pending main-handler runnable so
     * queued timer or overlay updates do not run after completion, and finally destroys the
     * presenter.
     */
    @Override
    public void playComplete(CompleteResult completeResult) {
        if (mVideoPlayListener != null) {
            mVideoPlayListener.videoExit(JSON.toJSONString(completeResult));
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (mPresenter != null) {
            mPresenter.onDestory();
        }
    }

    @Override
    public void setAnimation(int code, String log) {

    }

    @Override
    public void setLog(String info) {

    }

    @Override
    public void getBitmapForCamera(String actionCode, long serverTime, long tranUsetime, List<SportExecuteModel.HumanBodyLabelInfo> poseData) {

    }

    @Override
    public void getBitmapForVideo(String filePath) {

    }

    @Override
    public boolean getPeopleSkeleton(PointF[][] pointFMap) {
        return false;
    }

    @Override
    public void setSide(String side) {

    }

    @Override
    public boolean isMove() {
        return false;
    }

    @Override
    public boolean isJump() {
        return false;
    }

    @Override
    public void showBodyPart(List<String> body) {

    }

    @Override
    public void showNobodyView(boolean show) {

    }

    @Override
    public void setNobodyWakeupProgress(int progress) {

    }

    @Override
    public void showComboCount(int comboCount) {

    }

    @Override
    public void showCourseImage() {

    }

    /**
     * Last path given to the player by playCoutDown or playWithPath; null before either has run.
     */
    @Override
    public String getVideoPath() {
        return mVideoPath;
    }

    /**
     * Both branches are posted so they run in order with other queued UI updates. Showing runs the
     * 3, 2, 1, GO animation, then hides the overlay and runs onAnimEnd, which may be null.
     */
    @Override
    public void show321View(boolean show, Runnable onAnimEnd) {
        if (show) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvCountAnim.setVisibility(VISIBLE);
                    AnimationActionUtils.startCountDownAnim(mIvCountAnim, new AnimationActionUtils.OnCountDownFinish() {
                        @Override
                        public void onFinish() {
                            mIvCountAnim.setVisibility(GONE);
                            if (onAnimEnd != null) {
                                onAnimEnd.run();
                            }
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
     * The visibility change is posted, so isShowEndLoading reports false until this runnable has
     * run.
     */
    @Override
    public void showEndLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 是否正在显示结束Loading
     */
    @Override
    public boolean isShowEndLoading() {
        return flLoading.getVisibility() == View.VISIBLE;
    }


    public IOnPreparedListener getPreparedListener() {
        return mPreparedListener;
    }

    public IOnInfoListener getInfoListener() {
        return mInfoListener;
    }

    public IOnErrorListener getErrorListener(){
        return mErrorListener;
    }

    public void setPreparedListener(IOnPreparedListener mPreparedListener) {
        this.mPreparedListener = mPreparedListener;
    }

    public void setInfoListener(IOnInfoListener mInfoListener) {
        this.mInfoListener = mInfoListener;
    }

    public void setErrorListener(IOnErrorListener errorListener){
        this.mErrorListener = errorListener;
    }

    /**
     * Called from the player event listener on the first PLAYER_PREPARED while the count layout is
     * still hidden.
     */
    public interface IOnPreparedListener {

        void onPrepared(HealthVideoView mp);
    }

    public interface IOnInfoListener {

        void onInfo(HealthVideoView mp, int what, int extra);
    }

    public interface IOnErrorListener {

        void onError(HealthVideoView view, int what, int extra, String msg);
    }

}
