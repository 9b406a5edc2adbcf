/*
 * Plays one health-plan exercise video described by a JSON string and reports the calories burned
 * to the health-plan endpoint when playback completes or is stopped. startVideo parses the JSON
 * into the model and starts the embedded player, whose event listener updates the loading
 * callbacks, the isPause flag and the completion state. Both completion and stopVideo call
 * saveRecordHeat, which works out minutes and calories via evalHeat and forwards the server reply
 * or error as JSON to the video-play listener. stopVideo, onPause and onDestroy return quietly
 * once the player has been released and cleared.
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
 * 健康计划（HealthPlan）的视频播放view，播放结束或停止时上报热量消耗
 */
public class HealthPlanVideoView extends RelativeLayout {
    private IOnInfoListener mInfoListener;
    private IOnErrorListener mErrorListener;
    private IOnPreparedListener mPreparedListener;
    private IVideoPlayListener mVideoPlayListener;

    /**
     * In milliseconds, because evalHeat divides it by 1000; calories before this position are not
     * counted.
     */
    private int mStartPosition; // 开始计算热量的位置

    private PlayerVideoView mPlayerView;
    private IGroupVideoListener mGroupVideoListener;//组数的回调
    private OnlineVideoInfoModel mSportExecuteModel;
    public long videoStartTime;//视频开始播放的事件，用于计算时间
    public long videoEndTime;//视频结束的事件，用于计算时间
    /**
     * Duration in milliseconds, cached on PLAYER_PREPARED; reported as the play time once the
     * video completes.
     */
    private long totalDuration;
    /**
     * Cleared on prepare, set on the first completion event; it stops a repeated completion from
     * reporting twice and makes stopVideo skip its report.
     */
    private boolean isCompleted;
    protected FrameLayout layoutVideo;
    /**
     * Set while the loading bar shows and on pause, stop or detach; cleared when loading ends or
     * on resume; isPlaying returns its negation.
     */
    private boolean isPause;
    /**
     * Shown when a report starts; isShowEndLoading reads its visibility.
     */
    private View loadingView;
    protected ImageView ivAnim;

    private PlayerEventListener<Integer, Object> mPlayerEventListener = new PlayerEventListener<Integer, Object>() {
        @Override
        public void onPlayerEvent(Integer eventCode, Object obj) {
            // A fresh prepare re-arms completion reporting and stores the duration that
            // getCurrentPlayTime and the report use.
            if (eventCode == PlayerEvent.PLAYER_PREPARED) {
                isCompleted = false;
                if (mPlayerView != null) {
                    totalDuration = mPlayerView.getDuration();
                }
                hideLoadingBar();
            } else if (eventCode == PlayerEvent.PLAYER_COMPLETION) {
                // Only the first completion event after a prepare triggers playComplete and its
                // report.
                if (!isCompleted) {
                    isCompleted = true;
                    hideLoadingBar();
                    Log.d("testIs", "finish");
                    playComplete();
                }
            } else if (eventCode == PlayerEvent.PLAYER_ON_LOAD_START) {
                // Buffering start and end toggle the group listener's loading callbacks and the
                // isPause flag.
                showLoadbar();
            } else if (eventCode == PlayerEvent.PLAYER_ON_LOAD_END) {
                hideLoadingBar();
            }
        }
    };

    public HealthPlanVideoView(Context context) {
        this(context, null);
    }

    public HealthPlanVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthPlanVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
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
     * Relies on startVideo having parsed the model, since it reads videoUrl; player and render
     * types come from PlayerConfigUtil.
     */
    private void initializePlayer() {
        mPlayerView.setPlayerConfig(new PlayerConfig.Builder()
                .setUsePlayerType(PlayerConfigUtil.getPlayerType())
                .setRenderType(PlayerConfigUtil.getSurfaceType())
                .build());

        mPlayerView.setPlayerEventListener(mPlayerEventListener);
        // Playback starts at 0 ms whatever mStartPosition is; that value only shifts where calorie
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
        // Taken before parsing, so the start time is recorded even when the JSON gives no model.
        videoStartTime = System.currentTimeMillis();
        mStartPosition = startPositon;

        // A null parse result skips initializePlayer, which dereferences the model.
        mSportExecuteModel = JSON.parseObject(jsonStr, OnlineVideoInfoModel.class);
        if (mSportExecuteModel != null) {
            MLog.d("showloading");
            // The loader is shown first, leaving isPause true until prepare or load end clears it.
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
        // The null check makes a second stopVideo a no-op, so it sends no second report.
        if (mPlayerView == null) {
            return;
        }
        isPause = true;
        // A playback that has not completed is reported as unfinished; this must run before
        // release because saveRecordHeat reads the current position from the player.
        if (!isCompleted) {
            saveRecordHeat(false);
        }
        mPlayerView.release();
        // Later calls needing mPlayerView, other than another stopVideo, onPause and onDestroy, throw from here on.
        mPlayerView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only marks the view paused for isPlaying; the player is not paused or released on
        // detach.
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
        // Follows the flag rather than the player: true after prepare, load end or resume until a
        // pause, stop, detach or load start.
        return !isPause;
    }

    /**
     * 获取当前运动的能量消耗
     */
    public double getConsumeKcal() {
        // From mStartPosition to the current position in milliseconds; evalHeat rounds to whole
        // kilocalories, so the result has no fraction.
        return evalHeat(mStartPosition, (int) getCurrentPlayTime());
    }

    /**
     * 获取当前视频的总能量消耗
     */
    public double getTotalConsumeKcal() {
        // Requires a parsed model from startVideo.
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
        // Once completed, the cached duration stands in for the player position, so a finished
        // video counts in full.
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
        // Nothing in this class hides the loading view again, so isShowEndLoading stays true after
        // a report begins.
        this.loadingView.setVisibility(VISIBLE);
        this.videoEndTime = System.currentTimeMillis();
        // Milliseconds become minutes, rounded half up to four decimals: 90000 ms gives "1.5".
        double d = this.getCurrentPlayTime() / 1000f / 60f;//换成会送给后台的分钟数
        final String durationStr = String.valueOf(new BigDecimal(d).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        final CompleteResult completeResult = new CompleteResult();
        // The model's courseId goes out as categoryId and its moduleId as courseId.
        completeResult.categoryId = this.mSportExecuteModel.courseId;
        completeResult.courseId = this.mSportExecuteModel.moduleId;
        completeResult.videoStartTime = this.videoStartTime;
        completeResult.videoEndTime = this.videoEndTime;
        completeResult.actionCount = 1;
        // Calories are computed again for the API call, each time from the player position at that
        // moment.
        completeResult.heat = (int) this.getConsumeKcal();
        completeResult.isFinish = isFinish;
        completeResult.timeLength = String.valueOf(this.getCurrentPlayTime());
        completeResult.timeTotalLength = String.valueOf(this.getVideoTimeLength());

        // Either outcome sends the same CompleteResult as JSON to videoExit, carrying errInfo on
        // failure or the server's prompt on success; without a play listener nothing is forwarded.
        SportPlanApi.saveHealthPlanConsumeKcal(this.mSportExecuteModel, (int) this.getConsumeKcal(), durationStr, isFinish, new RequestResultListener() {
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
        // No calories until the position passes the start, and none before playback.
        if (startPosition >= endPosition) {
            return 0;
        }

        // Truncated to whole seconds: 5999 ms becomes 5.
        int start = startPosition / 1000;//秒
        int end = endPosition / 1000;
        MLog.d("start time:" + start + "_____end:" + end);
        Log.d("testEnd", "--->" + end);
        double allHeat = 0;
        // With no per-second list, the total kilocalorie is spread evenly over videoTimeLen and
        // capped at that total: start 0, end 30, kilocalorie 100, videoTimeLen 60 give 50.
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
            // Segments are taken in list order; those ending at or before start are skipped and
            // the loop stops at the segment holding end. Segments 0–10 at 2/s and 10–20 at 3/s
            // with start 5 and end 15 add 10 and 15 for 25.
            for (int i = 0; i < size; i++) {


                OnlineVideoInfoModel.HeatDistribute heat = mSportExecuteModel.secondHeatList.get(i);
                long msec = heat.endTime - heat.startTime;//秒
                double perSecondHeat = heat.secondHeat;

                MLog.d(heat.startTime + "___" + heat.endTime + "___" + msec + "___" + perSecondHeat);
                boolean isBreak = true;
                double onceHeat = 0;
                // Start falls in this segment: count to end if end is also here, else to the
                // segment end and continue.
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
                    // The segment starts after start: count to end if end falls before its end,
                    // else count the whole segment and continue.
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

        // Adding 0.5 before truncating rounds half up, so 24.5 gives 25; a negative total gives 0.
        return allHeat < 0 ? 0 : (int) (allHeat + 0.5);
    }

    public void onResume() {
        mPlayerView.onResume();
    }

    public void onPause() {
        // The null checks let onPause and onDestroy run after stopVideo has cleared the player.
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    public void onDestroy() {
        if (mPlayerView != null) {
            mPlayerView.release();
        }

    }

    /**
     * Callback types that receive this view; the class only stores them through the getters and
     * setters above.
     */
    public interface IOnInfoListener {
        void onInfo(HealthPlanVideoView mp, int what, int extra);
    }

    public interface IOnErrorListener {
        void onError(HealthPlanVideoView mp, int what, int extra, String message);
    }

    public interface IOnPreparedListener {
        void onPrepared(HealthPlanVideoView mp);
    }
}
