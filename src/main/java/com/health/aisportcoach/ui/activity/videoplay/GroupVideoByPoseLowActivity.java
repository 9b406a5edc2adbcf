/*
 * Plays a pose-guided group workout video next to a low-match camera preview, and shows a live
 * count and list of other users exercising. startSelf hands the video info over as a sticky event
 * and the rest as Intent extras; onCreated reads them, wires the video view's listeners, starts
 * playback and starts the user refresh. Once the video is prepared, a one-second RxJava timer
 * polls the view for time, calories and precision. MyHandler runs three self-rescheduling loops on
 * the shared count, position and currentList state: a server refresh, adding listed users one by
 * one, and slowly lowering the count. When the video exits with calories above zero, the result is
 * sent to analytics and the completion screen opens.
 */
package com.health.aisportcoach.ui.activity.videoplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.VideoDownloadTimeStickEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.event.VideoInfoEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.activity.SportsCompletedErrorActionActivity;
import com.health.aisportcoach.ui.adapter.ExercisingUserAdapter;
import com.health.aisportcoach.ui.bean.UserSimpleInfo;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.RandomUtils;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.videoplay.ui.HealthGroupByPoseVideoLowView;
import com.health.videoplay.ui.IGroupVideoListener;
import com.health.videoplay.ui.IVideoPlayListener;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.util.ThreadManager;
import com.health.videoplay.widget.HorizontalProgressBar;
import com.health.videoplay.widget.IconProgressBar;
import com.renlario.opengl.CameraSurfaceView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class GroupVideoByPoseLowActivity extends BaseActivity {

    /**
     * Passed to RandomUtils.nextInt, and the result is multiplied by 1000 to give the delay in ms
     * before the next user is added to the list.
     */
    private static final int[] randomJoin = {3, 5, 7, 9};
    /**
     * Passed to RandomUtils.nextInt to fill the time field of each fetched user.
     */
    private static final int[] randomJoinTime = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * MyHandler message codes. Each case clears queued copies of its own code, does its work and
     * posts itself again, so each code runs as one repeating loop.
     */
    private static final int MSG_MINUS = 1;
    private static final int MSG_ADD_ITEM = 2;
    private static final int MSG_REFRESH_DATA = 3;
    private HorizontalProgressBar mPgbVideo;
    private HealthGroupByPoseVideoLowView mVideoView;
    private String mVideoInfoStr;
    private int mStartPosition;
    /**
     * Shown user count. It is set from the server, raised by one per added list item and lowered
     * by minusCount while above 300.
     */
    private int count;
    private ExercisingUserAdapter exercisingUserAdapter;
    private RecyclerView exercisingUserList;
    private TextView tvUserCount;
    /**
     * Index in currentList of the next user to add. It wraps to 0 after the last entry and is
     * reset to 0 on every refresh.
     */
    private int position;
    private List<UserSimpleInfo> currentList;
    private MyHandler myHandler;
    private Handler videoLoaddingHandler;
    private String className;
    private int classDuration;
    private TextView tvCurrentActionName;
    private TextView tvDiff;
    private IconProgressBar ipbPrecision;
    private IconProgressBar ipbCalories;
    private CameraSurfaceView healCamera;
    private View mVideoIvLoading;
    /**
     * Calories as an int, refreshed on each timer tick. It decides whether videoExit reports and
     * opens the completion screen.
     */
    private int heat;

    /**
     * The video info string is sent as a sticky event rather than an extra. onCreated consumes
     * that event, and the three extras are read there too.
     */
    public static void startSelf(Context context, String videoInfoStr, int startPosition, String className, int classDuration) {
        Intent intent = new Intent(context, GroupVideoByPoseLowActivity.class);
        VideoInfoEvent videoEvent = new VideoInfoEvent(videoInfoStr);
        StickyEventUtil.sendEvent(videoEvent);
        intent.putExtra("startPosition", startPosition);
        intent.putExtra("className", className);
        intent.putExtra("classDuration", classDuration);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_video_pose_low;
    }

    @Override
    protected void findViews() {
        exercisingUserList = findViewById(R.id.exercising_user_list);
        tvUserCount = findViewById(R.id.tv_user_count);
        healCamera = findViewById(R.id.health_camera);
        mVideoView = findViewById(R.id.health_playview);
        mPgbVideo = findViewById(R.id.progress_video);
        tvCurrentActionName = findViewById(R.id.tv_current_action_name);
        tvDiff = findViewById(R.id.tv_diff);

        ipbPrecision = findViewById(R.id.ipb_precision);
        ipbCalories = findViewById(R.id.ipb_calories);
        mVideoIvLoading = findViewById(R.id.video_iv_loading);

        healCamera.setLowMatch(true);
        mVideoView.setCameraSurfaceView(healCamera);

    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // MyHandler is created on the thread running onCreated, so addItem, minusCount and
        // getExercisingUser all run on that thread.
        myHandler = new MyHandler(this);
        videoLoaddingHandler = new Handler(Looper.getMainLooper());
        // The video info travels as a sticky event set in startSelf rather than an Intent extra;
        // opening this activity without startSelf, or recreating it, leaves no event to read here
        // and the page just closes.
        VideoInfoEvent videoInfoEvent = StickyEventUtil.getDisposableEvent(VideoInfoEvent.class);
        if (videoInfoEvent == null) {
            finish();
            return;
        }
        mVideoInfoStr = videoInfoEvent.info;
        // Missing extras default to 0. A duration of 0 makes setTotleTime leave the duration text
        // unchanged.
        mStartPosition = getIntent().getIntExtra("startPosition",0);
        className = getIntent().getStringExtra("className");
        classDuration = getIntent().getIntExtra("classDuration",0);
        setClassName(className);
        setTotleTime(classDuration);
        mVideoView.setVideoPlayListener(new IVideoPlayListener() {
            @Override
            public void videoExit(String completeJson) {
                stopTimer();
                mActivityManager.popActivity();
                if(heat>0) {
                    collectEvent(completeJson);
                    EventBus.getDefault().post(new VideoExitEvent());
                    SportsCompletedErrorActionActivity.startSelf(mContext, completeJson);
                }
                MLog.d(TAG, "videoExit-->" + completeJson);

            }
        });
        mVideoView.setGroupVideoListener(new IGroupVideoListener() {
            @Override
            public void videoPlayError(int errorCode, String errorMsg) {

            }

            @Override
            public void videoShowLoading() {
                showVideoLoading();
            }

            @Override
            public void videoHideLoading() {
                hideVideoLoading();
            }
        });


        mVideoView.setPreparedListener(new HealthGroupByPoseVideoLowView.IOnPreparedListener() {

            @Override
            public void onPrepared(HealthGroupByPoseVideoLowView healthVideoView) {
                //2. 每秒刷新进度、热量和准确率
                secondTimer = Flowable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                if (mVideoView == null) {
                                    stopTimer();
                                    return;
                                }
                                heat = (int) mVideoView.getConsumeKcal();
                                long duration = mVideoView.getVideoTimeLength();
                                long pos = mVideoView.getCurrentPlayTime();
                                String precison = mVideoView.getPrecison();
                                mPgbVideo.setProgress(Math.round(pos));
                                // The max is refreshed on every tick from the view's current video
                                // length, and the progress is then applied again after it.
                                mPgbVideo.setMax((int) duration);
                                mPgbVideo.setProgress((int) pos);
                                ipbCalories.setCurrentValue(String.valueOf(heat));
                                ipbPrecision.setCurrentValue(precison);
                            }
                        });
                //1. 获取总时长
                int duration = (int) mVideoView.getVideoTimeLength();
                mPgbVideo.setMax(duration);
            }
        });

        mVideoView.startVideo(mVideoInfoStr, mStartPosition);

        // reverseLayout is true, so items are laid out from the bottom of the list upward.
        LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, true);
        exercisingUserList.setLayoutManager(manager);
        exercisingUserAdapter = new ExercisingUserAdapter(this);
        exercisingUserList.setAdapter(exercisingUserAdapter);
        // The first refresh is immediate. Handling MSG_REFRESH_DATA then repeats it every five
        // minutes.
        sendMSGRequestData(false);

    }


    /**
     * Runs on a worker thread. The download start time comes from a sticky event that is consumed
     * here, or 0 if none was set. The completion JSON is parsed into CompleteResult and its fields
     * are flattened into a string map for AnalyticsUtil.
     */
    private void collectEvent(String completeJson) {
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run () {
                VideoDownloadTimeStickEvent downloadStartTimeEvent = StickyEventUtil.getDisposableEvent(VideoDownloadTimeStickEvent.class);
                long videoDownloadStartTime = downloadStartTimeEvent == null ? 0 : downloadStartTimeEvent.startTime;
                MLog.d(TAG, "downloadStartTime = " + videoDownloadStartTime);
                CompleteResult completeResult = JSON.parseObject(completeJson, CompleteResult.class);
                Map<String, String> completeParam = new HashMap<>();
                completeParam.put("noMoveCount", String.valueOf(completeResult.noMoveCount));
                completeParam.put("nobodyCount", String.valueOf(completeResult.nobodyCount));
                completeParam.put("incorrectCount", String.valueOf(completeResult.incorrectCount));
                completeParam.put("correctCount", String.valueOf(completeResult.correctCount));
                completeParam.put("actionCount", String.valueOf(completeResult.actionCount));
                completeParam.put("averageAccuracy", String.valueOf(completeResult.averageAccuracy));
                completeParam.put("videoHeat", String.valueOf(completeResult.heat));
                completeParam.put("videoStartTime", String.valueOf(completeResult.videoStartTime));
                completeParam.put("videoEndTime", String.valueOf(completeResult.videoEndTime));
                completeParam.put("downloadStartTime", String.valueOf(videoDownloadStartTime));
                completeParam.put("courseId", completeResult.courseId);
                completeParam.put("categoryId", completeResult.categoryId);
                AnalyticsUtil.addVideoPlayEvent(completeParam);
            }
        });
    }

    private void sendMSGAddItem(boolean isDelayed) {
        if (isDelayed) {
            // The delay is the RandomUtils result in seconds; for example, a result of 5 gives
            // 5000 ms.
            myHandler.sendEmptyMessageDelayed(MSG_ADD_ITEM, RandomUtils.nextInt(randomJoin) * 1000);
        } else {
            myHandler.sendEmptyMessage(MSG_ADD_ITEM);
        }
    }

    private void sendMSGRequestData(boolean isDelayed) {
        if (isDelayed) {
            // 5 * 60 * 1000 = 300000 ms, so the server user list is refreshed every five minutes.
            myHandler.sendEmptyMessageDelayed(MSG_REFRESH_DATA, 5 * 60 * 1000);
        } else {
            myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
        }
    }

    private void sendMSGMinusCount(boolean isDelayed) {
        if (isDelayed) {
            // 30000 ms, so the count can drop by at most one every 30 seconds.
            myHandler.sendEmptyMessageDelayed(MSG_MINUS, 30 * 1000);
        } else {
            myHandler.sendEmptyMessage(MSG_MINUS);
        }
    }

    /**
     * Appends currentList entries in a cycle. With three users, positions go 0, 1, 2, 0, and each
     * add raises count by one. With a null list, or a position beyond the list size, nothing
     * happens, but the handler still reschedules the loop.
     */
    private void addItem() {
        Log.d("zyninterval", "pos-->" + position);
        if (currentList != null && currentList.size() > position) {
            UserSimpleInfo userSimpleInfo = currentList.get(position);
            exercisingUserAdapter.addData(userSimpleInfo);
            count++;
            setUserCount(count);
            if (position == currentList.size() - 1) {
                position = 0;
            } else {
                position++;
            }
        }
    }

    /**
     * The count only falls while it is above 300, so it settles there. For example, 302 becomes
     * 301 and then 300, and then stops. Values of 300 or less stay unchanged.
     */
    private void minusCount() {
        if (count > 300) {
            count--;
            setUserCount(count);
        }
    }

    private void setClassName(String className){
        if(!TextUtils.isEmpty(className))
            tvCurrentActionName.setText(className);
    }

    /**
     * Turns seconds into a minutes-and-seconds label. For example, 150 gives 2 minutes 30 seconds,
     * and 120 gives only "2分钟" because zero seconds are left off. Zero or negative input leaves
     * the text as it was.
     */
    public void setTotleTime(int diff) {
        if (diff>0){
            int minute = diff/60;
            int secondes = diff%60;
            StringBuilder builder=new StringBuilder();
            builder.append("时长：");
            builder.append(minute);
            builder.append("分钟");
            if (secondes>0){
                builder.append(secondes);
                builder.append("秒");
            }
            tvDiff.setText(builder.toString());
        }

    }

    private void setUserCount(int userCount) {
        // The text is built from the count field; the userCount parameter is not read.
        SpannableString spannableString = new SpannableString(count + " 人一起运动");
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(dpx(64));
        // Enlarges only the leading digits. For a count of 512, the span covers the first three
        // characters.
        spannableString.setSpan(span, 0, String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvUserCount.setText(spannableString);
    }

    /**
     * On success, the count is parsed from the response, falling back to 500 when it is not a
     * number. A missing userCount also lands there, since Integer.parseInt(null) throws
     * NumberFormatException. Each listed user then gets a random time, and setDataDelayed restarts
     * the add loop. On failure, the old list and the running loops stay as they were.
     */
    private void getExercisingUser() {
        Log.d("zyninterval", "getExercisingUser");
        UserApi.getExercisingUserCount(mContext)
                .subscribe(new NetWorkObserver() {
                    @Override
                    public void onSusscess(JSONObject result) {
                        super.onSusscess(result);
                        String userCount = result.getString("userCount");
                        try {
                            GroupVideoByPoseLowActivity.this.count = Integer.parseInt(userCount);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            GroupVideoByPoseLowActivity.this.count = 500;
                        }
                        String userInfoJson = result.getString("userInfoList");
                        currentList = JSON.parseArray(userInfoJson, UserSimpleInfo.class);
                        for (UserSimpleInfo simpleInfo : currentList) {
                            simpleInfo.time = RandomUtils.nextInt(randomJoinTime);
                        }
                        GroupVideoByPoseLowActivity.this.setUserCount(GroupVideoByPoseLowActivity.this.count);
                        setDataDelayed();
                    }

                    @Override
                    public void onFail(Throwable throwable, String msg) {
                        super.onFail(throwable, msg);
                    }
                });
    }

    /**
     * Any queued add message is removed so a refresh does not start a second add loop. Adding then
     * starts immediately from position 0. A minus message already queued is not removed here, but
     * when MSG_MINUS fires it clears the other queued copies, so only one minus loop remains.
     */
    private void setDataDelayed() {
        Log.d("zyninterval", "start");
        position = 0;
        currentList.size();
        if (myHandler.hasMessages(MSG_ADD_ITEM)) {
            myHandler.removeMessages(MSG_ADD_ITEM);
        }
        sendMSGAddItem(false);
        sendMSGMinusCount(true);
    }

    @Override
    public boolean isVideoPlaying() {
        return true;
    }

    /**
     * super is not called, so back does not finish the activity here. It stops playback and the
     * camera, and nulls mVideoView, which also makes the next timer tick stop the timer.
     */
    @Override
    public void onBackPressed() {
        stopTimer();
        healCamera.onPause();
        if (null != mVideoView) {
            mVideoView.stopVideo();
            mVideoView = null;
        }
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        healCamera.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        healCamera.onPause();
    }

    /**
     * Same teardown as back. onResume only resumes the camera, so the video is not restarted after
     * this.
     */
    @Override
    protected void onStop() {
        stopTimer();
        healCamera.onPause();
        if (null != mVideoView) {
            mVideoView.stopVideo();
            mVideoView = null;
        }
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The indicator appears only if loading still lasts after one second. hideVideoLoading cancels
     * the pending runnable, so short buffering never shows it.
     */
    private void showVideoLoading() {
        if (videoLoaddingHandler == null) {
            return;
        }
        videoLoaddingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoIvLoading.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    private void hideVideoLoading() {
        if (videoLoaddingHandler == null) {
            return;
        }
        // This handler only carries the loading runnable, so clearing all of its callbacks cancels
        // just that pending show.
        videoLoaddingHandler.removeCallbacksAndMessages(null);
        mVideoIvLoading.setVisibility(View.GONE);
    }

    /**
     * Subscription for the one-second UI refresh. It is created in onPrepared and is null once
     * stopped.
     */
    Disposable secondTimer;

    /**
     * Calling this again after disposal does nothing, so the exit, back, stop and destroy paths
     * can all call it.
     */
    private void stopTimer() {
        if (null != secondTimer && !secondTimer.isDisposed()) {
            secondTimer.dispose();
            secondTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the queue ends the add, minus and refresh loops, since each loop only continues
        // by reposting from its own handler case.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        stopTimer();
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        // Once the base class has handled returning from settings, the app is exited.
        exitApp();
    }

    /**
     * Holds the activity through a WeakReference, so delayed messages do not keep it reachable. If
     * it has been collected, the message is dropped and that loop ends.
     */
    static class MyHandler extends Handler {
        WeakReference<GroupVideoByPoseLowActivity> weakReference;

        MyHandler(GroupVideoByPoseLowActivity context) {
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GroupVideoByPoseLowActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ADD_ITEM:
                    this.removeMessages(MSG_ADD_ITEM);
                    activity.addItem();
                    activity.sendMSGAddItem(true);
                    break;
                case MSG_MINUS:
                    this.removeMessages(MSG_MINUS);
                    activity.minusCount();
                    activity.sendMSGMinusCount(true);
                    break;
                case MSG_REFRESH_DATA:
                    this.removeMessages(MSG_REFRESH_DATA);
                    activity.getExercisingUser();
                    activity.sendMSGRequestData(true);
                    break;
                default:
                    break;
            }
        }
    }

}
