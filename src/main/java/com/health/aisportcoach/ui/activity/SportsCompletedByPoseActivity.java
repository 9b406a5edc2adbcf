/*
 * Shows the scores of a finished pose-tracked workout and lets the user leave or replay it.
 * startSelf packs a result JSON string, a video info string and a type into the Intent, and
 * onCreated reads them back. The result is parsed on a worker thread through ThreadManager, and
 * setData posts the view updates back to the main handler, so parsing stays off the UI thread
 * while every view write runs on it. The three progress views get their fixed labels in onCreated
 * and their values and maxima only later in setData. A weighted score picks one of four prompt
 * texts and Lottie animations, and onDestroy releases the player started here.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.ui.activity.videoplay.DebrsiVideoByPoseActivity;
import com.health.aisportcoach.ui.activity.videoplay.GroupVideoByPoseActivity;
import com.health.aisportcoach.util.StringUtils;
import com.health.aisportcoach.widgets.JwResultProgressItemView;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.util.MediaPlayerHelper;

public class SportsCompletedByPoseActivity extends BaseActivity {

    private TextView mTvBack;
    private TextView mTvRePlay;
    private LottieAnimationView mLottieLevel;
    /**
     * Kept as an unparsed string so the replay button can pass it straight back to a video
     * activity.
     */
    private String mVideoInfoStr;
    private String completeResult;
    /**
     * "1" makes replay open the group video screen; any other value, including null, opens the
     * other video screen.
     */
    private String type;
    private JwResultProgressItemView mJwProgressHeat;
    private JwResultProgressItemView mJwProgressTimeLength;
    private JwResultProgressItemView mJwProgressWbzw;
    private TextView mTvEvaluate;
    private MediaPlayerHelper mPlayer;

    @Override
    protected void findViews() {
        mTvEvaluate = findViewById(R.id.tv_evaluate);
        mJwProgressWbzw = findViewById(R.id.jw_progress_wbzw);
        mJwProgressHeat = findViewById(R.id.jw_progress_heat);
        mJwProgressTimeLength = findViewById(R.id.jw_progress_time_length);
        mLottieLevel = findViewById(R.id.lottie_level);
        mTvRePlay = findViewById(R.id.tv_re_play);
        mTvBack = findViewById(R.id.tv_back);
    }

    /**
     * The extra keys here must match the ones read in onCreated: the first argument is stored
     * under "completeResult" and the second under "videoInfo".
     */
    public static void startSelf(Context context, final String interpretObject, final String completeObjOfParam, final String type) {
        Intent intent = new Intent(context, SportsCompletedByPoseActivity.class);
        intent.putExtra("completeResult", interpretObject);
        intent.putExtra("videoInfo", completeObjOfParam);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        mVideoInfoStr = getIntent().getStringExtra("videoInfo");
        completeResult = getIntent().getStringExtra("completeResult");
        type = getIntent().getStringExtra("type");

        // JSON parsing runs off the main thread, and setData then hops back to the main handler.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {

               CompleteResult model= JSON.parseObject(completeResult, CompleteResult.class);
                setData(model);
            }
        });

        // Plays the result sound from app assets at full volume; the instance is kept so onDestroy
        // can release it.
        mPlayer = new MediaPlayerHelper(2);
        mPlayer.setPlayerVolume(1F);
        mPlayer.playAssetMedia("page_result.mp3");
        mJwProgressHeat.setImageRes(R.drawable.ic_jgy_rsrl);
        mJwProgressHeat.setProgressName("燃烧热量");
        mJwProgressHeat.setProgressDesc("总热量");
        mJwProgressHeat.setDotNum(0);
        // setData later overwrites this maximum with the computed heat total.
        mJwProgressHeat.setMaxProgressValue(100);
        mJwProgressHeat.setProgressUnit("cal");
        mJwProgressHeat.setProgerssDrawable(getResources().getDrawable(R.drawable.scale_jw_result_progress));

        mJwProgressTimeLength.setImageRes(R.drawable.ic_jgy_jwsc);
        mJwProgressTimeLength.setProgressName("运动时长");
        mJwProgressTimeLength.setProgressDesc("总时长");
        mJwProgressTimeLength.setDotNum(2);
        // No maximum is set here; setData sets it from the total duration.
        mJwProgressTimeLength.setProgressUnit("min");
        mJwProgressTimeLength.setProgerssDrawable(getResources().getDrawable(R.drawable.scale_jw_result_progress));

        mJwProgressWbzw.setImageRes(R.drawable.jg_dzzw);
        mJwProgressWbzw.setProgressName("动作掌握");
        mJwProgressWbzw.setProgressDesc("满分");
        mJwProgressWbzw.setDotNum(0);
        mJwProgressWbzw.setMaxProgressValue(100);
        mJwProgressWbzw.setProgressUnit("%");
        mJwProgressWbzw.setProgerssDrawable(getResources().getDrawable(R.drawable.scale_jw_result_progress));

        mTvBack.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                // Back only closes this screen, returning to whatever activity was below it.
                mActivityManager.popActivity();
            }
        });
        mTvRePlay.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                // The result screen is closed first, and then the video activity is started again
                // with the same video info and 0 as its last argument.
                mActivityManager.popActivity();

                if ("1".equals(type)) {
                    GroupVideoByPoseActivity.startSelf(mContext, mVideoInfoStr, 0);
                } else {
                    DebrsiVideoByPoseActivity.startSelf(mContext, mVideoInfoStr, 0);
                }
            }
        });

    }

    /**
     * Called on the worker thread but only posts, so every read of model and every view write
     * happens in the posted Runnable. A null model leaves the views with the defaults set in
     * onCreated.
     */
    private void setData( final CompleteResult model) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (model != null) {
                    // Total heat is scaled by 1000 and rounded up, e.g. totalHeat 0.2345 gives
                    // ceil(234.5) = 235. Heat of 200 then yields a ratio of about 0.85, and any
                    // heat above the total is capped at 1 so it cannot inflate the weighted score.
                    int heatTotal = (int) Math.ceil(1000 * model.totalHeat);

                    float heatProgress =  model.heat / (float)heatTotal;
                    if (heatProgress > 1) {
                        heatProgress = 1;
                    }
                    mJwProgressHeat.setProgressValue(model.heat);
                    mJwProgressHeat.setProgressDesc(String.format("总热量 / %scal", String.valueOf(heatTotal)));
                    mJwProgressHeat.setMaxProgressValue(heatTotal);

                    // Integer division runs before the float conversion, so milliseconds are cut
                    // to whole seconds, e.g. "125900" becomes 125. Both fields must be numeric
                    // strings or parseInt throws.
                    float timeLengthSeconds = Integer.parseInt(model.timeLength)/1000;
                    float totalTimeLengthSeconds = Integer.parseInt(model.timeTotalLength)/1000;
                    float timeLength = (float)StringUtils.secondsTransToMin((int) timeLengthSeconds,2);
                    float timeTotalLenth = (float)StringUtils.secondsTransToMin((int) totalTimeLengthSeconds,2);
                    // For a finished workout the duration ratio below is forced to exactly 1. The
                    // displayed minutes were already computed from the real length and stay
                    // unchanged.
                    if(model.isFinish){
                        model.timeLength = model.timeTotalLength;
                    }
                    // The ratio uses the raw millisecond strings, so 60000 of 120000 gives 0.5;
                    // unlike heatProgress it is not capped.
                    float timeLenthProgress = Float.parseFloat(model.timeLength) / Float.parseFloat(model.timeTotalLength);
                    mJwProgressTimeLength.setProgressValue(timeLength);
                    mJwProgressTimeLength.setProgressDesc(String.format("总时长 / %smin", StringUtils.formatNum(timeTotalLenth, 2)));
                    mJwProgressTimeLength.setMaxProgressValue(timeTotalLenth);

                    // Accuracy is read as a 0–100 percentage, so 80 becomes 0.8 for the weighted
                    // score.
                    float wbzwProgress = (float) model.averageAccuracy/100;
                    // Adding 0.5 before the cast rounds half up for non-negative values, e.g. 87.6
                    // shows 88.
                    mJwProgressWbzw.setProgressValue((int) (model.averageAccuracy+0.5f));
                    mJwProgressWbzw.setMaxProgressValue(100);
                    mJwProgressWbzw.setProgressDesc("满分 / 100%");

                    String lottieFolderPath = "";
                    String lottieFilePath = "";
                    // Weighted overall score: heat 50%, duration 20%, accuracy 30%
                    float allPorgress = heatProgress * 0.5f + timeLenthProgress * 0.2f + wbzwProgress * 0.3f;
                    // Example: heat ratio 1, duration 0.5 and accuracy 0.8 give 0.5 + 0.1 + 0.24 =
                    // 0.84, which lands in the top tier. Each tier sets the prompt text and picks
                    // the matching images folder and data.json under the app assets.
                    if (allPorgress >= 0.7f) {
                        model.propmtTxt = "健身动作很棒~";
                        lottieFolderPath = "dja/images";
                        lottieFilePath = "dja/data.json";
                    } else if (allPorgress >= 0.5f) {
                        model.propmtTxt = "刚刚学会动作~";
                        lottieFolderPath = "djb/images";
                        lottieFilePath = "djb/data.json";
                    } else if (allPorgress >= 0.2f) {
                        model.propmtTxt = "动作仍需学习~";
                        lottieFolderPath = "djc/images";
                        lottieFilePath = "djc/data.json";
                    } else {
                        model.propmtTxt = "仍需加油运动哦~";
                        lottieFolderPath = "djd/images";
                        lottieFilePath = "djd/data.json";
                    }
                    // The images folder is set before the animation so Lottie can resolve the
                    // images its JSON refers to; a repeat count of 0 plays it once.
                    mLottieLevel.setImageAssetsFolder(lottieFolderPath);
                    mLottieLevel.setAnimation(lottieFilePath);
                    mLottieLevel.setRepeatCount(0);
                    mLottieLevel.playAnimation();
                    mTvEvaluate.setText(model.propmtTxt);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's MediaPlayer when the screen is destroyed.
        if(mPlayer!=null){
            MediaPlayerHelper.desoroyMedia(mPlayer.getMediaPlayer());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pose_complete;
    }
}
