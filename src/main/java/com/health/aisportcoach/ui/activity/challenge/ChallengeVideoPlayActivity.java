/*
 * Runs a challenge session inside the HealthSportChallengeView and keeps the screen awake while it
 * runs. When the view reports an exit through its listener, this screen closes itself, turns the
 * raw counts into a ChallengeResultBean and opens ChallengeResultActivity with the same challenge
 * JSON. The view's presenter starts 400 ms after setup, using the JSON read from the intent, and
 * the view's camera follows onResume and onPause. Pressing back toggles an exit dialog, which
 * pauses the course while it is shown and resumes it when it is dismissed.
 */
package com.health.aisportcoach.ui.activity.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.ui.bean.ChallengeResultBean;
import com.health.aisportcoach.ui.dialog.ChallengeExitAlertDialog;
import com.health.aisportcoach.ui.dialog.OnAlertButtonClickListener;
import com.health.videoplay.ui.HealthSportChallengeView;
import com.health.videoplay.ui.IChallengeVideoPlayListener;

public class ChallengeVideoPlayActivity extends BaseActivity {

    /**
     * Plays the challenge and reports results through IChallengeVideoPlayListener; its camera
     * lifecycle is forwarded from this activity.
     */
    private HealthSportChallengeView mHsc;

    /**
     * Read from the "challengeJson" extra in onCreated, then handed both to the presenter and to
     * the result screen.
     */
    private String challengeJson;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenge_video;
    }

    @Override
    protected void findViews() {
        mHsc = findViewById(R.id.hsc);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flag is added before super.onCreate, so the window has it from the start of the
        // session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    /**
     * The extra key must match the one read in onCreated, or challengeJson arrives as null.
     */
    public static void startSelf(Context context, String challengeJson) {
        Intent intent = new Intent(context, ChallengeVideoPlayActivity.class);
        intent.putExtra("challengeJson", challengeJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        challengeJson = getIntent().getStringExtra("challengeJson");

        mHsc.setVideoPlayListener(new IChallengeVideoPlayListener() {
            @Override
            public void videoExit(String resultJson, int thisDuration, int totalDuration, int thisAction, int totalAction, double thisConsumption, double totalConsumption) {
                // The activity manager pops this screen first; the result screen is launched at
                // the end of this callback.
                mActivityManager.popActivity();

                //设置数据
                ChallengeResultBean resultBean = new ChallengeResultBean();

                //任务完成率
                if (thisAction >= totalAction) {
                    resultBean.taskCompletionRate = 100;
                } else {
                    float thisActionValue = (100f * thisAction) / totalAction;

                    int thisActionInt = (int) thisActionValue;

                    resultBean.taskCompletionRate = thisActionInt;
                }

                //次数
                resultBean.thisAction = thisAction;
                resultBean.totalAction = totalAction;

                //消耗
                resultBean.thisConsumption = (int) Math.ceil(thisConsumption);
                resultBean.totalConsumption = (int) Math.ceil(totalConsumption);

                //用时
                resultBean.thisDuration = thisDuration;
                resultBean.totalDuration = totalDuration;

                if (resultBean.taskCompletionRate >= 100) {//如果完成率是 100,那么时间和消耗设置与总数值一致
                    resultBean.thisDuration = resultBean.totalDuration;
                    resultBean.thisConsumption = resultBean.totalConsumption;
                }

                // The result bean and the original challenge JSON travel together to the result
                // screen.
                ChallengeResultActivity.startSelf(mContext, resultBean, challengeJson);
            }
        });

        // The listener is attached above before this delayed start, so the exit callback is in
        // place before the presenter runs. The 0 is passed through unchanged.
        mHsc.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHsc.initPresenter(challengeJson, 0);
            }
        }, 400);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mHsc.onCameraResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHsc.onCameraPause();
    }


    /**
     * Built lazily on the first back press and reused afterwards, so its button listener is set
     * only once.
     */
    private ChallengeExitAlertDialog challengeExitAlertDialog;

    @Override
    public void onBackPressed() {//点击返回按钮
        //暂停播放
        if (challengeExitAlertDialog == null) {
            challengeExitAlertDialog = new ChallengeExitAlertDialog(mContext);
            challengeExitAlertDialog.setOnAlertButtonClickListener(new OnAlertButtonClickListener() {
                @Override
                public void onExitClick() {
                    mHsc.stopVideo();
                }

                @Override
                public void onContinueClick() {
                    mHsc.resumeCourse();
                }
            });
        }

        // Back while the dialog is open dismisses it and resumes the course. Otherwise the dialog
        // is shown and the course pauses. Only the dialog's exit button calls stopVideo.
        if (challengeExitAlertDialog.isShowing()) {
            challengeExitAlertDialog.dismiss();
            mHsc.resumeCourse();
        } else {
            challengeExitAlertDialog.show();
            mHsc.pauseCourse();
        }
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        // Returning from the settings redirect ends the app rather than this screen alone.
        exitApp();
    }
}
