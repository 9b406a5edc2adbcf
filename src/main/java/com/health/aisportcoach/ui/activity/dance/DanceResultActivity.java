/*
 * Shows a dance result screen: three progress rows for step mastery, calories and duration, a
 * Lottie grade animation, evaluation text and an optional QR code. The completion JSON is parsed
 * on a worker thread through ThreadManager, and setData posts every view update back to the main
 * handler; the QR bitmap is likewise built off the main thread and posted back. The skin named in
 * the intent is applied through SkinManager, which is registered in onCreated and unregistered in
 * onDestroy. A result sound plays from assets and is released on destroy. Replay pops this screen
 * and relaunches DanceVideoPlayActivity with the same video info and skin.
 */
package com.health.aisportcoach.ui.activity.dance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.util.StringUtils;
import com.health.aisportcoach.util.ViewDelegateUtils;
import com.health.aisportcoach.util.ZXUtils;
import com.health.aisportcoach.widgets.JwResultProgressItemView;
import com.health.videoplay.ui.bean.JWHeatSaveModel;
import com.health.videoplay.util.MediaPlayerHelper;
import com.zhy.changeskin.SkinManager;

public class DanceResultActivity extends BaseActivity {

    private TextView mTvTitle;
    private TextView mTvEvaluate;

    /**
     * These rows get fixed labels and units in onCreated and their values later in setData.
     */
    private JwResultProgressItemView mJwProgressWbzw;
    private JwResultProgressItemView mJwProgressHeat;
    private JwResultProgressItemView mJwProgressTimeLength;

    private LottieAnimationView mLottieLevel;

    private TextView mTvRePlay;
    private TextView mTvBack;
    private TextView mTvShareDesc;
    private ImageView mIvQrCode;
    private ConstraintLayout mCtlQrLayout;


    @Override
    protected void findViews() {
        mTvTitle = findViewById(R.id.tv_title);
        mTvEvaluate = findViewById(R.id.tv_evaluate);

        mJwProgressWbzw = findViewById(R.id.jw_progress_wbzw);
        mJwProgressHeat = findViewById(R.id.jw_progress_heat);
        mJwProgressTimeLength = findViewById(R.id.jw_progress_time_length);

        mLottieLevel = findViewById(R.id.lottie_level);

        mTvRePlay = findViewById(R.id.tv_re_play);
        mTvBack = findViewById(R.id.tv_back);
        mTvShareDesc = findViewById(R.id.tv_share_desc);

        mIvQrCode = findViewById(R.id.iv_qr_code);

        mCtlQrLayout = findViewById(R.id.ctl_qr_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jw_complete;
    }

    /**
     * This variant sets no skin extra, so onCreated reads skinName as null and passes it to
     * changeSkin as is.
     */
    public static void startSelf(Context context, String completeJson, String videoInfo) {
        Intent intent = new Intent(context, DanceResultActivity.class);
        intent.putExtra("completeJson", completeJson);
        intent.putExtra("videoInfo", videoInfo);
        context.startActivity(intent);
    }

    public static void startSelf(Context context, String completeJson, String videoInfo, String skinName) {
        Intent intent = new Intent(context, DanceResultActivity.class);
        intent.putExtra("completeJson", completeJson);
        intent.putExtra("videoInfo", videoInfo);
        intent.putExtra("skinName", skinName);
        context.startActivity(intent);
    }

    /**
     * Kept so that replay can relaunch the play screen with the same video.
     */
    private String mVideoInfoStr;
    private String completeJson;

    private String skinName;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The activity is registered before changeSkin is called, and unregistered in onDestroy.
        SkinManager.getInstance().register(this);
        mVideoInfoStr = getIntent().getStringExtra("videoInfo");
        completeJson = getIntent().getStringExtra("completeJson");

        skinName = getIntent().getStringExtra("skinName");

        SkinManager.getInstance().changeSkin(skinName);

        // Parsing runs off the main thread; setData handles the switch back to the main thread for
        // the views.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                JWHeatSaveModel jwHeatSaveModel = JSON.parseObject(completeJson, JWHeatSaveModel.class);
                setData(jwHeatSaveModel);
            }
        });

        //播放结算音频
        mPlayer = new MediaPlayerHelper(2);
        mPlayer.setPlayerVolume(1.0f);
        mPlayer.playAssetMedia("page_result.mp3");

        // The dot counts 0, 0 and 2 match the decimal counts that setData passes to
        // StringUtils.formatNum for mastery, calories and minutes.
        mJwProgressWbzw.setImageRes(R.drawable.ic_jgy_wbzw);
        mJwProgressWbzw.setProgressName("舞步掌握");
        mJwProgressWbzw.setProgressDesc("满分 / 100%");
        mJwProgressWbzw.setDotNum(0);
        // Only the mastery row has a fixed maximum of 100; the other two rows get their maximum
        // from the model in setData.
        mJwProgressWbzw.setMaxProgressValue(100);
        mJwProgressWbzw.setProgressUnit("%");
        // The drawable is looked up by its entry name through SkinManager's resource manager, so
        // the active skin can supply its own version.
        mJwProgressWbzw.setProgerssDrawable(SkinManager.getInstance().getResourceManager().getDrawableByName(getResName(R.drawable.scale_jw_result_progress)));

        mJwProgressHeat.setImageRes(R.drawable.ic_jgy_rsrl);
        mJwProgressHeat.setProgressName("燃烧热量");
        mJwProgressHeat.setProgressDesc("总热量");
        mJwProgressHeat.setDotNum(0);
        mJwProgressHeat.setProgressUnit("cal");
        mJwProgressHeat.setProgerssDrawable(SkinManager.getInstance().getResourceManager().getDrawableByName(getResName(R.drawable.scale_jw_result_progress)));

        mJwProgressTimeLength.setImageRes(R.drawable.ic_jgy_jwsc);
        mJwProgressTimeLength.setProgressName("街舞时长");
        mJwProgressTimeLength.setProgressDesc("总时长");
        mJwProgressTimeLength.setDotNum(2);
        mJwProgressTimeLength.setProgressUnit("min");
        mJwProgressTimeLength.setProgerssDrawable(SkinManager.getInstance().getResourceManager().getDrawableByName(getResName(R.drawable.scale_jw_result_progress)));

        mTvBack.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View view) {
                mActivityManager.popActivity();
            }
        });

        mTvRePlay.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View view) {//重玩
                mActivityManager.popActivity();
                // The play screen is relaunched with the stored video info and skin; 0 is passed
                // through unchanged.
                DanceVideoPlayActivity.startSelf(mContext, mVideoInfoStr, 0, skinName);
            }
        });
        //进行一部分控件的适配工作
        ViewDelegateUtils.scale(mTvBack, 1.1f);
        ViewDelegateUtils.scale(mTvRePlay, 1.1f);

        ViewDelegateUtils.fontChange(mTvBack, mTvBack);
        ViewDelegateUtils.fontChange(mTvRePlay, mTvRePlay);
    }

    private void setData(final JWHeatSaveModel jwHeatSaveModel) {

        // Called from the worker thread in onCreated, so every view change here is posted to the
        // main handler.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // With a null model the rows keep the labels and defaults from onCreated, and no
                // animation or QR code appears.
                if (jwHeatSaveModel == null){
                    return;
                }
                // The proficiency arrives as a string and is parsed to a float on the 0 to 100
                // scale set above; for example, "85.5" gives 85.5.
                mJwProgressWbzw.setProgressValue(Float.parseFloat(jwHeatSaveModel.proficiency));

                String descWbzw = String.format("总热量 / %scal", StringUtils.formatNum((jwHeatSaveModel.totalCal), 0));
                mJwProgressHeat.setProgressDesc(descWbzw);
                // Calorie progress is consumedCal measured against totalCal.
                mJwProgressHeat.setMaxProgressValue((float) jwHeatSaveModel.totalCal);
                mJwProgressHeat.setProgressValue(jwHeatSaveModel.consumedCal);

                String descHeat = String.format("总时长 / %smin", StringUtils.formatNum((jwHeatSaveModel.totalTimeLength), 2));
                mJwProgressTimeLength.setProgressDesc(descHeat);
                mJwProgressTimeLength.setMaxProgressValue((float) jwHeatSaveModel.totalTimeLength);
                // Time progress is quantity measured against totalTimeLength.
                mJwProgressTimeLength.setProgressValue((float) jwHeatSaveModel.quantity);

                // Grades A to D map to 0 to 3; any other letter leaves -1.
                int level = -1;
                switch (jwHeatSaveModel.finallyLevel) {
                    case "A":
                        level = 0;
                        break;
                    case "B":
                        level = 1;
                        break;
                    case "C":
                        level = 2;
                        break;
                    case "D":
                        level = 3;
                        break;
                }
                String folderFile;//动画所在的文件夹
                String jsonFile;//动画对应的 json
                // The default branch covers both level 3 and -1, so an unrecognised grade shows
                // the djd animation.
                switch (level) {
                    case 0:
                        folderFile = "dja/images";
                        jsonFile = "dja/data.json";
                        break;
                    case 1:
                        folderFile = "djb/images";
                        jsonFile = "djb/data.json";
                        break;
                    case 2:
                        folderFile = "djc/images";
                        jsonFile = "djc/data.json";
                        break;
                    default:
                        folderFile = "djd/images";
                        jsonFile = "djd/data.json";
                        break;
                }
                // The image folder and the JSON come from the same grade directory, so the
                // animation resolves its images from the matching set.
                mLottieLevel.setImageAssetsFolder(folderFile);

                mLottieLevel.setAnimation(jsonFile);
                // A repeat count of 0 plays the animation once.
                mLottieLevel.setRepeatCount(0);
                mLottieLevel.playAnimation();

                mTvEvaluate.setText(jwHeatSaveModel.prompt);
                // The QR code is built only for a non-empty URL; otherwise the QR layout keeps the
                // visibility set in the layout file.
                if (!TextUtils.isEmpty(jwHeatSaveModel.qrCodeUrl)) {
                    createQrCodeImage(jwHeatSaveModel.qrCodeUrl);
                }
            }
        });
    }

    private void createQrCodeImage(String qrCodeUrl) {
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                // The bitmap is generated on a worker thread and then handed to setQrCodeImage for
                // the main-thread update.
                final Bitmap bitmap = ZXUtils.createDefaultQrImage(qrCodeUrl);

                setQrCodeImage(bitmap);
            }
        });
    }

    private void setQrCodeImage(final Bitmap bitmap) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The container is made visible only here, after a bitmap exists.
                mCtlQrLayout.setVisibility(View.VISIBLE);
                mIvQrCode.setImageBitmap(bitmap);
            }
        });
    }

    private MediaPlayerHelper mPlayer;

    private String getResName(int res) {
        // Returns only the name part of the resource, such as "scale_jw_result_progress", which is
        // the form SkinManager looks up.
        return getResources().getResourceEntryName(res);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreated. The player is released only if it was
        // created.
        SkinManager.getInstance().unregister(this);
        if (mPlayer != null) {
            MediaPlayerHelper.desoroyMedia(mPlayer.getMediaPlayer());
        }
    }

}
