/*
 * Plays one exercise video described by a JSON string and, when playback completes or is stopped,
 * reports the calories burned to the server. startVideo parses the JSON into the model and starts
 * the embedded player; the player event listener then drives the loading callbacks, the isPause
 * flag and completion. Both completion and stopVideo go through saveRecordHeat, which works out
 * minutes played and calories via evalHeat and hands the server's reply, or its error, to the
 * video-play listener as JSON. stopVideo reports only when completion has not already done so.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.media.PlayerConfig;
import com.health.media.PlayerEvent;
import com.health.media.player.PlayerVideoView;
import com.health.media.playercallback.PlayerEventListener;
import com.health.player.util.PlayerConfigUtil;
import com.health.videoplay.R;
import com.health.videoplay.api.SportPlanApi;
import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.OnlineVideoInfoModel;
import com.health.videoplay.util.RequestResultListener;

import java.math.BigDecimal;

/**
 * 播放一个运动视频的view，播放结束或停止时上报热量消耗
 */
public class HealthGroupVideoView extends RelativeLayout {
    private IOnInfoListener mInfoListener;
    private IOnErrorListener mErrorListener;
    private IOnPreparedListener mPreparedListener;
    private IVideoPlayListener mVideoPlayListener;

    /**
     * Given in milliseconds, since evalHeat divides it by 1000; calories are counted only from
     * this position on.
     */
    private int mStartPosition; // 开始计算热量的位置

    private PlayerVideoView mPlayerView;
    private IGroupVideoListener mGroupVideoListener;//组数的回调
    private OnlineVideoInfoModel mSportExecuteModel;
    public long videoStartTime;//视频开始播放的事件，用于计算时间
    public long videoEndTime;//视频结束的事件，用于计算时间
    /**
     * Player duration in milliseconds, read on PLAYER_PREPARED and returned as the play time once
     * the video has completed.
     */
    private long totalDuration;
    /**
     * Cleared on prepare and set on the first completion event, so repeated completion events
     * report once and stopVideo skips its own report after completion.
     */
    private boolean isCompleted;
    protected FrameLayout layoutVideo;
    /**
     * 作为外部播放器切后台的一个标志变量
     */
    private boolean isPause;
    /**
     * Made visible by saveRecordHeat and read by isShowEndLoading to tell whether a report has
     * started.
     */
    private View loadingView;
    protected ImageView ivAnim;
    private PlayerEventListener<Integer, Object> mPlayerEventListener = new PlayerEventListener<Integer, Object>() {
        @Override
        public void onPlayerEvent(Integer eventCode, Object obj) {
            // Prepare resets completion so a new playback can report again, and caches the
            // duration used by getCurrentPlayTime and the report.
            if (eventCode == PlayerEvent.PLAYER_PREPARED) {
                isCompleted = false;
                if (mPlayerView != null) {
                    totalDuration = mPlayerView.getDuration();
                }
                hideLoadingBar();
            } else if (eventCode == PlayerEvent.PLAYER_COMPLETION) {
                // The guard keeps a second completion event from sending a second calorie report.
                if (!isCompleted) {
                    isCompleted = true;
                    hideLoadingBar();
                    Log.d("testIs", "finish");
                    playComplete();
                }
            } else if (eventCode == PlayerEvent.PLAYER_ON_LOAD_START) {
                // Load start and end map onto the group listener's loading callbacks and the
                // isPause flag.
                showLoadbar();
            } else if (eventCode == PlayerEvent.PLAYER_ON_LOAD_END) {
                hideLoadingBar();
            }
        }
    };

    public HealthGroupVideoView(Context context) {
        this(context, null);
    }

    public HealthGroupVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthGroupVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chh_health_group_video_view_by_low, this, true);
        layoutVideo = (FrameLayout) findViewById(R.id.layout_video);
        ivAnim = (ImageView) findViewById(R.id.iv_anim);
        mPlayerView = (PlayerVideoView) findViewById(R.id.play_view);
        loadingView = findViewById(R.id.fl_loading);

    }

    /**
     * Needs mSportExecuteModel to be parsed first, because it reads videoUrl; the config picks
     * player and render types from PlayerConfigUtil.
     */
    private void initializePlayer() {

        mPlayerView.setPlayerConfig(new PlayerConfig.Builder()
                .setUsePlayerType(PlayerConfigUtil.getPlayerType())
                .setRenderType(PlayerConfigUtil.getSurfaceType())
                .build());

        mPlayerView.setPlayerEventListener(mPlayerEventListener);
        // Playback always starts at 0 ms; mStartPosition only moves the point where calorie
        // counting begins.
        mPlayerView.startPlay(Uri.parse(mSportExecuteModel.videoUrl.trim()), 0L);

    }

    public void setGroupVideoListener(IGroupVideoListener videoGroupListenerIn) {
        mGroupVideoListener = videoGroupListenerIn;
    }

    /**
     * 设置播放视频参数
     */
    public void startVideo(String jsonStr, int startPositon) {
        // The wall-clock start is taken before parsing, so it is set even when the JSON gives no
        // model and nothing plays.
        videoStartTime = System.currentTimeMillis();
        mStartPosition = startPositon;

        // A parse that yields null skips initializePlayer, which dereferences the model.
        mSportExecuteModel = JSON.parseObject(jsonStr, OnlineVideoInfoModel.class);
        if (mSportExecuteModel != null) {
            MLog.d("showloading");
            // Showing the loader first leaves isPause true until the player reports prepared or
            // load end.
            showLoadbar();
            MLog.d("setVideoPath success");
            initializePlayer();
        }
    }

    /**
     * 暂停视频
     */
    public void pauseVideo() {
        isPause = true;
        mPlayerView.pause();
    }

    /**
     * 播放器彻底停止
     */
    public void stopVideo() {
        // An uncompleted playback is reported as unfinished before release, because saveRecordHeat
        // asks mPlayerView for the current position.
        isPause = true;
        if (!isCompleted) {
            saveRecordHeat(false);
        }
        mPlayerView.release();
        // Clearing the reference means later calls that use the player cannot reach the released
        // instance.
        mPlayerView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching only marks the view paused for isPlaying; the player itself is neither paused
        // nor released here.
        isPause = true;
    }

    public void seekTo(int currentPlayTimne) {
        mPlayerView.seekTo(currentPlayTimne);
    }

    /**
     * 恢复播放视频
     */
    public void resumeVideo() {
        isPause = false;
        mPlayerView.onResume();
    }

    public boolean isPlaying() {
        // Reports the flag, not the player's state: true after prepare, load end or resume until a
        // pause, stop, detach or load start.
        return !isPause;
    }

    /**
     * 获取当前运动的能量消耗
     */
    public double getConsumeKcal() {
        // Counts from mStartPosition to the current position in milliseconds; evalHeat returns
        // whole kilocalories, so the double never has a fraction.
        return evalHeat(mStartPosition, (int) getCurrentPlayTime());
    }

    /**
     * 获取当前视频的总能量消耗
     */
    public double getTotalConsumeKcal() {
        // Reads the parsed model, so startVideo must have produced one.
        return mSportExecuteModel.kilocalorie;

    }

    /**
     * @return 当前视频时长, 单位为毫秒
     */
    public long getVideoTimeLength() {
        return totalDuration;
    }

    /**
     * @return 获取当前播放时长，单位为毫秒
     */
    public long getCurrentPlayTime() {
        // After completion the cached duration is used instead of querying the player, so a
        // finished video counts in full.
        if (isCompleted) {
            return totalDuration;
        } else {
            return mPlayerView.getCurrentPosition();
        }
    }


    private void showLoadbar() {
        if (mGroupVideoListener != null) {
            mGroupVideoListener.videoShowLoading();
        }
        isPause = true;
    }

    private void hideLoadingBar() {
        if (mGroupVideoListener != null) {
            mGroupVideoListener.videoHideLoading();
        }
        isPause = false;

    }


    /**
     * 播放完成回调
     */
    private void playComplete() {
        saveRecordHeat(true);
    }

    /**
     * 是否正在显示结束框
     */
    public boolean isShowEndLoading() {
        return loadingView.getVisibility() == VISIBLE;
    }

    private void saveRecordHeat(final boolean isFinish) {
        // Once shown, the loading view stays visible, since nothing in this class hides it again.
        this.loadingView.setVisibility(VISIBLE);
        this.videoEndTime = System.currentTimeMillis();
        // Milliseconds to minutes, then rounded half up to four decimals: 90000 ms gives 1.5
        // minutes and the string "1.5".
        double d = this.getCurrentPlayTime() / 1000f / 60f;//换成会送给后台的分钟数
        final String durationStr = String.valueOf(new BigDecimal(d).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        final CompleteResult completeResult = new CompleteResult();
        // The model's courseId is sent as categoryId and its materialId as courseId.
        completeResult.categoryId = this.mSportExecuteModel.courseId;
        completeResult.courseId = this.mSportExecuteModel.materialId;
        completeResult.videoStartTime = this.videoStartTime;
        completeResult.videoEndTime = this.videoEndTime;
        completeResult.actionCount = 1;
        // getConsumeKcal is evaluated again for the API call below, each time from the player's
        // position at that moment.
        completeResult.heat = (int) this.getConsumeKcal();
        completeResult.isFinish = isFinish;
        completeResult.timeLength = String.valueOf(this.getCurrentPlayTime());
        completeResult.timeTotalLength = String.valueOf(this.getVideoTimeLength());

        // Both outcomes send the same CompleteResult as JSON to videoExit, with errInfo filled on
        // error and the server's prompt on success; nothing is sent when no play listener is set.
        SportPlanApi.saveT20ConsumeKcal(this.mSportExecuteModel, (int) this.getConsumeKcal(), durationStr, "", isFinish, new RequestResultListener() {
            @Override
            public void onError(String errInfo) {
                super.onError(errInfo);
                if (mVideoPlayListener != null) {
                    completeResult.errInfo = errInfo;
                    mVideoPlayListener.videoExit(JSON.toJSONString(completeResult));
                }
            }

            @Override
            public void onJsonResData(JSONObject resData) {
                super.onJsonResData(resData);
                if (mVideoPlayListener != null) {
                    completeResult.propmtTxt = resData.getString("prompt");
                    mVideoPlayListener.videoExit(JSON.toJSONString(completeResult));
                }
            }
        });

    }


    public IOnInfoListener getInfoListener() {
        return mInfoListener;
    }

    public void setInfoListener(IOnInfoListener mInfoListener) {
        this.mInfoListener = mInfoListener;
    }

    public IOnErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(IOnErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }

    public IOnPreparedListener getPreparedListener() {
        return mPreparedListener;
    }

    public void setPreparedListener(IOnPreparedListener mPreparedListener) {
        this.mPreparedListener = mPreparedListener;
    }

    public void setVideoPlayListener(IVideoPlayListener mVideoPlayListener) {
        this.mVideoPlayListener = mVideoPlayListener;
    }

    public IVideoPlayListener getVideoPlayListener() {
        return mVideoPlayListener;
    }

    /**
     * 计算一次运动的能量消耗
     *
     * @param startPosition 始点
     * @param endPosition   终点
     */
    private int evalHeat(int startPosition, int endPosition) {
        // Returns 0 when the current position has not passed the start, including before any
        // playback.
        if (startPosition >= endPosition) {
            return 0;
        }

        // Positions are truncated to whole seconds, so 5999 ms counts as 5.
        int start = startPosition / 1000;//秒
        int end = endPosition / 1000;
        MLog.d("start time:" + start + "_____end:" + end);
        Log.d("testEnd", "--->" + end);
        double allHeat = 0;
        // Without a per-second list, the total kilocalorie is spread evenly over videoTimeLen and
        // capped at the total: start 0, end 30, kilocalorie 100 and videoTimeLen 60 give 50.
        if (mSportExecuteModel.secondHeatList == null || mSportExecuteModel.secondHeatList.size() <= 0) {
            MLog.d("size:" + 0);
            allHeat = (double) ((end - start) * mSportExecuteModel.kilocalorie)
                    / mSportExecuteModel.videoTimeLen;
            if (allHeat > mSportExecuteModel.kilocalorie) {
                allHeat = mSportExecuteModel.kilocalorie;
            }
        } else {

            int size = mSportExecuteModel.secondHeatList.size();
            MLog.d("size:" + size);
            // Walks the segments in list order, skipping those that end by start and stopping at
            // the one that contains end. Segments 0–10 at 2/s and 10–20 at 3/s with start 5 and
            // end 15 give 2×5 plus 3×5, which is 25.
            for (int i = 0; i < size; i++) {


                OnlineVideoInfoModel.HeatDistribute heat = mSportExecuteModel.secondHeatList.get(i);
                long msec = heat.endTime - heat.startTime;//秒
                double perSecondHeat = heat.secondHeat;

                MLog.d(heat.startTime + "___" + heat.endTime + "___" + msec + "___" + perSecondHeat);
                boolean isBreak = true;
                double onceHeat = 0;
                // Start lies in this segment: count up to end if end is here too, otherwise up to
                // the segment end and keep going.
                if (start >= heat.startTime && start < heat.endTime) {
                    if (end <= heat.endTime) {
                        onceHeat = perSecondHeat * (end - start);
                    } else {
                        onceHeat = perSecondHeat * (heat.endTime - start);
                        isBreak = false;
                    }
                } else {
                    if (start >= heat.endTime) {
                        continue;
                    }
                    // The segment begins after start: count up to end if end falls before its end,
                    // otherwise count the whole segment and keep going.
                    if (end < heat.endTime) {
                        if (end < heat.endTime) {
                            onceHeat = perSecondHeat * (end - heat.startTime);
                        }
                    } else {
                        onceHeat = perSecondHeat * msec;
                        isBreak = false;
                    }
                }

                allHeat += onceHeat;
                if (isBreak) {
                    break;
                }
            }
        }
        MLog.d("total heat:" + allHeat);

        // Rounds half up by adding 0.5 before truncating, so 24.5 becomes 25; negative totals
        // become 0.
        return allHeat < 0 ? 0 : (int) (allHeat + 0.5);
    }

    public void onResume() {
        mPlayerView.onResume();
    }

    public void onPause() {
        mPlayerView.onPause();
    }

    public void onDestroy() {
        // Releases the player but keeps the reference, unlike stopVideo, and sends no calorie
        // report.
        mPlayerView.release();

    }

    /**
     * Callback types that receive this view; the class stores them through the getters and setters
     * above.
     */
    public interface IOnInfoListener {
        void onInfo(HealthGroupVideoView mp, int what, int extra);
    }

    public interface IOnErrorListener {
        void onError(HealthGroupVideoView mp, int what, int extra, String message);
    }

    public interface IOnPreparedListener {
        void onPrepared(HealthGroupVideoView mp);
    }
}
