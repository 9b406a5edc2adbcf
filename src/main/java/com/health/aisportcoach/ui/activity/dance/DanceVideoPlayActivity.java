/*
 * Plays one dance video full screen. It reads a video descriptor string, a start position and a
 * skin name from the launching intent, wires image-loading, exit, loading and group listeners into
 * the HealthJWVideoView, then starts playback. Resume and pause are forwarded to the view's camera
 * callbacks, and a relaunch through onNewIntent repeats the whole setup with the new extras. When
 * the view reports an exit with a non-empty result, the screen calls popActivity, posts a
 * VideoExitEvent and opens the dance result screen. A back press shows a confirmation dialog
 * instead of closing.
 */
package com.health.aisportcoach.ui.activity.dance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.dialog.NorButtonDialog;
import com.health.aisportcoach.util.MLog;
import com.health.videoplay.ui.HealthJWVideoView;
import com.health.videoplay.ui.IGroupVideoListener;
import com.health.videoplay.ui.ILoadImageHelper;
import com.health.videoplay.ui.IVideoPlayListener;
import com.zhy.changeskin.SkinManager;

import org.greenrobot.eventbus.EventBus;

public class DanceVideoPlayActivity extends BaseActivity {
    private Handler videoLoaddingHandler = new Handler(Looper.getMainLooper());
    private HealthJWVideoView mJwVideo;
    private int mStartPosition;
    private String mVideoInfoStr;
    private String skinName;

    @Override
    protected void findViews() {
        mJwVideo = findViewById(R.id.jw_video);
    }

    /**
     * Variant without a skin: the activity then reads a null skinName, passes it to changeSkin and
     * later forwards it to the result screen.
     */
    public static void startSelf(Context mContext, String videoInfo, int startPosition) {
        Intent intent = new Intent(mContext, DanceVideoPlayActivity.class);
        intent.putExtra("videoInfo", videoInfo);
        intent.putExtra("startPosition", startPosition);
        mContext.startActivity(intent);
    }
    public static void startSelf(Context mContext, String videoInfo, int startPosition,String skinName) {
        Intent intent = new Intent(mContext, DanceVideoPlayActivity.class);
        intent.putExtra("videoInfo", videoInfo);
        intent.putExtra("startPosition", startPosition);
        intent.putExtra("skinName", skinName);
        mContext.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mJwVideo can be null here because the exit dialog's stop button clears it after stopping
        // playback.
        if (mJwVideo != null) {
            mJwVideo.onCameraResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mJwVideo != null) {
            mJwVideo.onCameraPause();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch reuses the same view: every listener is replaced and startVideo runs again
        // with the new descriptor and position.
        initInfos(intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The screen is kept awake for as long as this window is shown. Registering with
        // SkinManager must happen before initInfos, which applies the requested skin.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SkinManager.getInstance().register(this);
        initInfos(getIntent());
    }

    private void initInfos(Intent intent) {

        skinName = intent.getStringExtra("skinName");
        SkinManager.getInstance().changeSkin(skinName);
        mVideoInfoStr = intent.getStringExtra("videoInfo");
        // A missing start position falls back to 0, so playback starts from the beginning.
        mStartPosition = intent.getIntExtra("startPosition", 0);
        // Every image or background the player requests is loaded with the transparent drawable as
        // its placeholder.
        mJwVideo.setLoadImageHelper(new ILoadImageHelper() {
            @Override
            public void loadImage(Object path, ImageView view) {
                ImageLoadHelper.loadImage(view, path, R.drawable.bg_trans);
            }

            @Override
            public void loadImage(Object path, ImageView view, float corner) {
                ImageLoadHelper.loadImage(view, path, corner, R.drawable.bg_trans);
            }

            @Override
            public void loadBg(Object path, View view) {
                ImageLoadHelper.loadBackground(view, path, R.drawable.bg_trans);
            }

            @Override
            public void loadBg(Object path, View view, float corner) {
                ImageLoadHelper.loadBackground(view, path, corner, R.drawable.bg_trans);
            }

            @Override
            public void clearView(View... views) {
                // A null or empty varargs array does nothing, so the player may call this with no
                // views.
                if (views != null && views.length > 0) {
                    for (int i = 0; i < views.length; i++) {
                        ImageLoadHelper.clear(views[i]);
                    }
                }
            }
        });
        mJwVideo.setVideoPlayListener(new IVideoPlayListener() {
            @Override
            public void videoExit(String resultInfo) {
                MLog.d(TAG, "videoExit-->" + resultInfo);
                // The screen is popped on every exit. An empty or null result only closes it: no
                // event is posted and no result screen opens.
                mActivityManager.popActivity();

                if (!TextUtils.isEmpty(resultInfo)) {
                    EventBus.getDefault().post(new VideoExitEvent());
                    DanceResultActivity.startSelf(mContext, resultInfo, mVideoInfoStr,skinName);
                }
            }
        });
        mJwVideo.setShowPageLoadingListener(new HealthJWVideoView.IOnShowPageLoadingListener() {
            @Override
            public void onShowLoading() {
                // The callback thread isn't known, so showLoading is always posted to the main
                // handler before it touches the UI.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
            }
        });
        mJwVideo.setGroupVideoListener(new IGroupVideoListener() {
            @Override
            public void videoHideLoading() {
            }

            @Override
            public void videoShowLoading() {
            }

            @Override
            public void videoPlayError(int errorCode, String msg) {
            }
        });
        // Playback starts only after all listeners are installed, so early callbacks already reach
        // them.
        mJwVideo.startVideo(mVideoInfoStr, mStartPosition);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dance_video;
    }

    private NorButtonDialog cameraAuthDialog;

    private void showExitDialog() {
        // The dialog is built once and reused on later back presses.
        if (cameraAuthDialog == null) {
            cameraAuthDialog = new NorButtonDialog(mContext);
            cameraAuthDialog.setDialogInfo("确认退出吗？", "",
                    "继续练", "不练了", new NorButtonDialog.OnNorButtonClickListener() {
                        @Override
                        public void onUpButtonClick() {

                        }

                        @Override
                        public void onDownButtonClick() {
                            // Stopping and clearing the view makes onResume and onPause skip their
                            // camera calls from then on.
                            if (mJwVideo != null) {
                                mJwVideo.stopVideo();
                                mJwVideo = null;
                            }
                        }
                    });
        }
        // Repeated back presses while the dialog is already open don't show it a second time.
        if (!cameraAuthDialog.isShowing()) {
            cameraAuthDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        // Once the base class has handled the return from the settings redirect, the whole app is
        // exited.
        exitApp();
    }
}
