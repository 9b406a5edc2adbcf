/*
 * Shows the challenge's action list and background image, then waits for the user to complete the
 * pose wake-up that HealthPoseWakeUpView detects, mirroring its progress on a horizontal bar. An
 * audio file from the video cache folder plays one second after setup and then every 10 s through
 * an RxJava interval. On wake-up success the audio pauses, this screen is popped and
 * ChallengeVideoPlayActivity is launched with the same JSON. onDestroy releases the wake-up view,
 * the interval subscription and the media player.
 */
package com.health.aisportcoach.ui.activity.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.videoplay.ui.HealthPoseWakeUpView;
import com.health.videoplay.ui.bean.SportChallengeExcuteModel;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.MediaPlayerHelper;
import com.health.videoplay.widget.HorizontalProgressBar;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChallengeWakeUpActivity extends BaseActivity {

    private ImageView mIvCourseImg;
    private HealthPoseWakeUpView mWakeUpView;
    private HorizontalProgressBar mHpbWakeUp;
    private LinearLayout mLlActions;
    private ScrollView mScrollViewActions;

    @Override
    protected void findViews() {
        mIvCourseImg = findViewById(R.id.iv_course_img);
        mWakeUpView = findViewById(R.id.wake_up_view);
        mHpbWakeUp = findViewById(R.id.hpb_wake_up);
        mLlActions = findViewById(R.id.ll_actions);
        mScrollViewActions = findViewById(R.id.scrollView_actions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenge_wake_up;
    }

    /**
     * The raw JSON is kept so it can be forwarded unchanged to the video screen.
     */
    private String challengeJson;

    private SportChallengeExcuteModel model;

    public static void startSelf(Context context, String challengeJson) {
        Intent intent = new Intent(context, ChallengeWakeUpActivity.class);
        intent.putExtra("challengeJson", challengeJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        challengeJson = getIntent().getStringExtra("challengeJson");

        //解析数据
        model = JSON.parseObject(challengeJson, SportChallengeExcuteModel.class);

        adActionItems();

        ImageLoadHelper.loadImage(mIvCourseImg, model.moduleBgImageUrl);

        mWakeUpView.setOnWakeUpProgressListener(new HealthPoseWakeUpView.OnWakeUpProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Progress is treated as a fraction and scaled to a percentage, so 0.42 becomes
                // 42.
                mHpbWakeUp.setProgress((int) (progress * 100));
            }

            @Override
            public void onWakeUpSuccess() {
                // The bar is forced to 100 so it shows as full, whatever the last reported
                // fraction was.
                mHpbWakeUp.setProgress(100);
                mPlayer.pause();

                mActivityManager.popActivity();
                ChallengeVideoPlayActivity.startSelf(mContext, challengeJson);
            }
        });

        // The constructor argument 2 is passed as is. Full volume is set before the first
        // playback.
        mPlayer = new MediaPlayerHelper(2);
        mPlayer.setPlayerVolume(1.0f);

        // The first playback waits 1000 ms; after that the interval below repeats it.
        mWakeUpView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //播放开始唤醒
                mPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + "开始唤醒.mp3");
            }
        }, 1000);

        //定时10s播放唤醒
        subscribe = Flowable.interval(10, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        //播放开始唤醒
                        mPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + "开始唤醒.mp3");
                    }
                });
    }

    private void adActionItems() {
        // Clearing first stops a repeated call from adding duplicate rows.
        mLlActions.removeAllViews();

        List<SportChallengeExcuteModel.NodeAxisModel> nodeAxis = model.nodeAxis;

        for (int i = 0; i < nodeAxis.size(); i++) {
            SportChallengeExcuteModel.NodeAxisModel nodeAxisModel = nodeAxis.get(i);

            // With a null parent the inflater ignores the item root's layout params, and the
            // container supplies its own defaults when the view is added.
            View actionItem = LayoutInflater.from(mContext).inflate(R.layout.item_wake_up_actions, null, false);

            TextView tvIndex = actionItem.findViewById(R.id.tv_index);
            TextView tvContent = actionItem.findViewById(R.id.tv_content);
            ImageView ivArrow = actionItem.findViewById(R.id.iv_arrow);

            // The arrow is hidden only on the last row, so arrows appear only between consecutive
            // actions.
            ivArrow.setVisibility(i == (model.nodeAxis.size() - 1) ? View.GONE : View.VISIBLE);

            tvIndex.setText(String.valueOf(i + 1));
            // followMillisecond / 1000L is integer division, so 15500 ms shows as "15s". A counter
            // of 10 renders as "10/个" followed by the action name on the next line.
            tvContent.setText(nodeAxisModel.actionCounter + "/个\n" + nodeAxisModel.actionName + " (" + nodeAxisModel.followMillisecond / 1000L + "s)");

            mLlActions.addView(actionItem);
        }

        mScrollViewActions.requestFocus();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The null checks guard the lifecycle calls in case findViews did not assign the view.
        if (mWakeUpView != null) {
            mWakeUpView.onCameraResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeUpView != null) {
            mWakeUpView.onCameraPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWakeUpView != null) {
            mWakeUpView.onDestroy();
        }
        // Disposing stops the repeating playback; the check avoids disposing twice or disposing a
        // subscription that was never created.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        if (mPlayer != null) {
            // The underlying MediaPlayer is released through the static helper, not through the
            // wrapper instance.
            MediaPlayerHelper.desoroyMedia(mPlayer.getMediaPlayer());
        }
    }


    private MediaPlayerHelper mPlayer;

    private Disposable subscribe;

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        exitApp();
    }

}
