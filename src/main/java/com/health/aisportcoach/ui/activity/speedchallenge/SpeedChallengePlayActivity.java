/*
 * Runs one speed-challenge session inside HealthSpeedChallengeView. The intent carries the record
 * value, the user image URL and a JSON string parsed into a RacerChallengeModel. Play starts only
 * after camera permission is granted and the model has been parsed, and a denied permission closes
 * the screen. When the view reports an exit with a step count of zero, the activity posts
 * SpeedChallengeSaveEvent so the home screen reloads and opens the result screen; on every exit it
 * calls popActivity. The camera follows the activity's pause and resume, and back opens a confirm
 * dialog.
 */
package com.health.aisportcoach.ui.activity.speedchallenge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.ObserverAdapter;
import com.health.aisportcoach.event.SpeedChallengeSaveEvent;
import com.health.aisportcoach.observables.CheckPermissonSub;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.dialog.NorButtonDialog;
import com.health.videoplay.ui.HealthSpeedChallengeView;
import com.health.videoplay.ui.bean.RacerChallengeModel;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

public class SpeedChallengePlayActivity extends BaseActivity {

    private HealthSpeedChallengeView mHsclView;

    private NorButtonDialog cameraAuthDialog;

    /**
     * Passed unchanged to startPlay and to the result screen; 0 when the extra is absent.
     */
    private long recordHeat;

    private String userImageUrl;

    private String playInfoJson;

    /**
     * Stays null when playInfoJson is empty; in that case the camera starts but play never does.
     */
    private RacerChallengeModel model;

    /**
     * Turns true once camera permission is granted; onPause copies it into cameraPaused.
     */
    private boolean cameraStarted;

    /**
     * True only when onPause stopped a camera that had already started, so onResume restarts the
     * camera only in that case.
     */
    private boolean cameraPaused;

    @Override
    protected void findViews() {
        mHsclView =  findViewById(R.id.hscl_view);
    }


    public static void startSelf(Context context, long recordHeat, String imageUrl, String ttf) {
        Intent intent = new Intent(context, SpeedChallengePlayActivity.class);
        intent.putExtra("recordHeat", recordHeat);
        intent.putExtra("userImageUrl", imageUrl);
        intent.putExtra("playInfoJson", ttf);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed_challenge_play;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        recordHeat = getIntent().getLongExtra("recordHeat", 0l);
        userImageUrl = getIntent().getStringExtra("userImageUrl");
        playInfoJson = getIntent().getStringExtra("playInfoJson");
        if (!TextUtils.isEmpty(playInfoJson)) {
            model = JSON.parseObject(playInfoJson, RacerChallengeModel.class);
        }

        mHsclView.setOnPlayExitListener(new HealthSpeedChallengeView.OnPlayExitListener() {
            @Override
            public void onPlayExit(long fraction, int calorie, String recordId, int stepCount) {
                // Only a zero step count leads to the save event and the result screen; any other
                // value just pops this screen.
                if (stepCount == 0) {
                    EventBus.getDefault().post(new SpeedChallengeSaveEvent());
                    SpeedChallengeResultActivity.startSelf(mContext, recordHeat, userImageUrl, fraction, calorie, recordId, playInfoJson);
                }
                mActivityManager.popActivity();
            }
        });
        mHsclView.setShowLoaddingListener(new HealthSpeedChallengeView.ShowLoaddingListener() {
            @Override
            public void shouldShowLoading() {
                showLoading();
            }
        });
        mHsclView.setLoadImageListener(new HealthSpeedChallengeView.LoadImageListener() {
            @Override
            public void loadImage(ImageView imageView, String path) {
                ImageLoadHelper.loadImage(imageView, path);
            }

            @Override
            public void loadCircleImage(ImageView imageView, String path) {
                ImageLoadHelper.loadCircleImage(imageView, path);
            }
        });
        // Requests the camera permission; onNext resumes the camera and starts play, while onError
        // pops the screen.
        Observable.create(new CheckPermissonSub(this, 200, Manifest.permission.CAMERA)).subscribe(new ObserverAdapter<String>() {
            @Override
            public void onNext(String permission) {
                cameraStarted = true;
                mHsclView.onCameraResume();
                if (SpeedChallengePlayActivity.this.model != null) {
                    mHsclView.startPlay(recordHeat, userImageUrl, model);
                }
            }

            @Override
            public void onError(Throwable error) {
                mActivityManager.popActivity();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPaused) {
            cameraPaused = false;
            mHsclView.onCameraResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHsclView.onCameraPause();
        // Before permission is granted cameraStarted is false, so a pause and resume in that
        // window never calls onCameraResume ahead of the permission callback.
        cameraPaused = cameraStarted;
    }

    /**
     * Back does not leave the screen directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        // The dialog is built once and reused. Its down button stops the view through stopView,
        // and its up-button handler does nothing.
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(mContext);
            cameraAuthDialog.setDialogInfo("确认退出吗？", "", "继续练", "不练了", new NorButtonDialog.OnNorButtonClickListener() {
                @Override
                public void onDownButtonClick() {
                    if (mHsclView != null)
                        mHsclView.stopView();
                }

                @Override
                public void onUpButtonClick() {
                }
            });
        }

        // Showing is skipped while the dialog is already visible, so repeated back presses do not
        // stack dialogs.
        if (!cameraAuthDialog.isShowing()) cameraAuthDialog.show();
    }
}
