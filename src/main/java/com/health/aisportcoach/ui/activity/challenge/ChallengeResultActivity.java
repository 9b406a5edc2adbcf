/*
 * Shows the outcome of a finished challenge: a completion ring, three bars comparing this session
 * to totals for time, calories and actions, and a voice clip chosen by completion. startSelf
 * passes a serialized ChallengeResultBean and the challenge JSON. onCreated parses the JSON into
 * mModel, creates the player and calls setResultData to fill the views. The raw JSON is kept so
 * the again button can restart the challenge through ChallengeWakeUpActivity, and onDestroy
 * releases the player.
 */
package com.health.aisportcoach.ui.activity.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.ChallengeResultBean;
import com.health.aisportcoach.util.DateUtil;
import com.health.aisportcoach.widgets.AnimationProgressBar;
import com.health.videoplay.ui.bean.SportChallengeExcuteModel;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.MediaPlayerHelper;
import com.health.videoplay.widget.CircularProgressView;

import java.io.File;

public class ChallengeResultActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ivChallengeResult;
    private CircularProgressView circularProgressView;
    private TextView tvPercentage;
    private Button btnAgain;

    private TextView tvThisDuration;
    private TextView tvTotalDuration;
    private TextView tvThisConsumption;
    private TextView tvTotalConsumption;
    private TextView tvThisAction;
    private TextView tvTotalAction;
    private AnimationProgressBar pbTime;
    private AnimationProgressBar pbConsumption;
    private AnimationProgressBar pbAction;

    /**
     * Time in ms a full (100%) animation takes; each animation runs for its share of this.
     */
    private static final int ANIMATION_DURATION = 3500;

    /**
     * Kept as received so it can be passed on unchanged when the challenge is restarted.
     */
    private String challengeJson;

    private MediaPlayerHelper mPlayer;
    private SportChallengeExcuteModel mModel;

    public static void startSelf(Context context, ChallengeResultBean resultBean,String json) {
        Intent intent = new Intent(context, ChallengeResultActivity.class);
        intent.putExtra("challengeResult", resultBean);
        intent.putExtra("challengeJson", json);
        context.startActivity(intent);
    }


    @Override
    protected void findViews() {
        ivChallengeResult = findViewById(R.id.iv_challenge_result);
        circularProgressView = findViewById(R.id.ring_progress);
        tvPercentage = findViewById(R.id.tv_percentage);
        Button btnExit = findViewById(R.id.bt_exit);
        btnAgain = findViewById(R.id.bt_again);
        btnExit.setOnClickListener(this);
        btnAgain.setOnClickListener(this);

        tvThisDuration = findViewById(R.id.tv_this_duration);
        tvTotalDuration = findViewById(R.id.tv_total_duration);
        tvThisConsumption = findViewById(R.id.tv_this_consumption);
        tvTotalConsumption = findViewById(R.id.tv_total_consumption);
        tvThisAction = findViewById(R.id.tv_this_action);
        tvTotalAction = findViewById(R.id.tv_total_action);
        pbTime = findViewById(R.id.pb_time);
        pbConsumption = findViewById(R.id.pb_consumption);
        pbAction = findViewById(R.id.pb_action);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenge_result;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        challengeJson = getIntent().getStringExtra("challengeJson");
        mModel = JSON.parseObject(challengeJson, SportChallengeExcuteModel.class);

        ChallengeResultBean resultBean = (ChallengeResultBean) getIntent().getSerializableExtra("challengeResult");
        mPlayer = new MediaPlayerHelper(2);
        mPlayer.setPlayerVolume(1.0f);
        setResultData(resultBean);
    }


    private ChallengeResultBean testData() {
        ChallengeResultBean resultBean = new ChallengeResultBean();
        resultBean.taskCompletionRate = 50;
        resultBean.thisDuration = 10;
        resultBean.totalDuration = 120;
        resultBean.thisConsumption = 550;
        resultBean.totalConsumption = 770;
        resultBean.thisAction = 40;
        resultBean.totalAction = 60;

        return resultBean;
    }

    private void setResultData(ChallengeResultBean resultBean) {
       // Without a result bean nothing is bound, no clip plays and the again button does not get
       // focus here.
       if(resultBean == null){
           return;
       }

        // A completion rate of 100 or more selects the completed cover and clip, and anything
        // lower selects the other pair; both clips are read by file name from the
        // FileUtils.getVideoFileCache directory.
        if(resultBean.taskCompletionRate >= 100){
            ImageLoadHelper.loadImage(ivChallengeResult,R.drawable.img_end_cover_wctz);
            mPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + "结束-完成挑战.mp3");
        }else {
            ImageLoadHelper.loadImage(ivChallengeResult,R.drawable.img_end_cover_jxjy);
            mPlayer.playFileMedia(FileUtils.getVideoFileCache() + File.separator + "结束-继续加油.mp3");
        }

        // Duration scales with the rate: 50 gives 0.5 × 3500 = 1750 ms and 100 gives 3500 ms, so
        // the ring fills at the same speed whatever the result.
        circularProgressView.setProgress(resultBean.taskCompletionRate, (long) (((float) resultBean.taskCompletionRate / 100) * ANIMATION_DURATION));

        // Each animated value updates the percentage label, so the number counts up with the ring.
        circularProgressView.setOnAnimationProgress(progress ->
                tvPercentage.setText(String.valueOf(progress)));

        tvTotalDuration.setText(DateUtil.getFormatMinAndSec(resultBean.totalDuration));
        pbTime.setMax(resultBean.totalDuration);
        // The listener is registered before setProgress starts the animation, so the label follows
        // the bar as it fills.
        pbTime.setOnAnimationProgress(progress ->
                tvThisDuration.setText(DateUtil.getFormatMinAndSec(progress)));
        // The duration is this/total × 3500, for example 10/120 × 3500 ≈ 291.67, which is cast to
        // 291 ms. Each bar therefore fills at the same rate per unit of its own maximum.
        pbTime.setProgress(resultBean.thisDuration, (int) (((float) resultBean.thisDuration / resultBean.totalDuration) * ANIMATION_DURATION));


        tvTotalConsumption.setText(String.valueOf(resultBean.totalConsumption));
        pbConsumption.setMax(resultBean.totalConsumption);
        pbConsumption.setOnAnimationProgress(progress ->
                tvThisConsumption.setText(String.valueOf(progress)));
        // For example, 550 of 770 kcal gives 550/770 × 3500 = 2500 ms.
        pbConsumption.setProgress(resultBean.thisConsumption, (int) (((float) resultBean.thisConsumption / resultBean.totalConsumption) * ANIMATION_DURATION));

        tvTotalAction.setText(String.valueOf(resultBean.totalAction));
        pbAction.setMax(resultBean.totalAction);
        pbAction.setOnAnimationProgress(progress ->
                tvThisAction.setText(String.valueOf(progress)));
        pbAction.setProgress(resultBean.thisAction, (int) (((float) resultBean.thisAction / resultBean.totalAction) * ANIMATION_DURATION));
        // Focus lands on the again button so a remote can restart the challenge right away.
        btnAgain.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // Releases the player's MediaPlayer when the screen is destroyed.
            MediaPlayerHelper.desoroyMedia(mPlayer.getMediaPlayer());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exit:
                finish();
                break;
            case R.id.bt_again:
                // popActivity is called on mActivityManager first, and then
                // ChallengeWakeUpActivity starts with the same challengeJson this screen received.
                mActivityManager.popActivity();
                ChallengeWakeUpActivity.startSelf(mContext, challengeJson);
                break;
            default:
                break;
        }
    }
}
