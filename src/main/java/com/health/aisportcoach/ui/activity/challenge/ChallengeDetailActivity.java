/*
 * Shows one challenge's detail screen. It fetches the challenge detail using the id passed in the
 * intent, then fills the title, the intro text and the module row. The header becomes either an
 * image or a muted, looping video, chosen by the URL's extension. A three-second timer cycles
 * participant cards over the layout; it starts once data arrives and again on each resume, and it
 * is disposed on pause. Starting a challenge checks login, picks a module id and runs the camera
 * check. It then either downloads videos with progress shown in a loading dialog or opens the
 * wake-up screen directly.
 */
package com.health.aisportcoach.ui.activity.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.ChallengeApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.base.ObserverAdapter;
import com.health.aisportcoach.event.AutoTextEvent;
import com.health.aisportcoach.event.ChallengeModuleEvent;
import com.health.aisportcoach.event.GoMallEvent;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.bean.ChallengeModuleInfo;
import com.health.aisportcoach.ui.bean.ChallengeUserInfoBean;
import com.health.aisportcoach.ui.dialog.ChallengeDescDialog;
import com.health.aisportcoach.ui.dialog.ChallengeLoadingDialog;
import com.health.aisportcoach.ui.presenter.ChallengeModulePresenter;
import com.health.aisportcoach.util.CameraCheckHelper;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.AutoTextView;
import com.health.aisportcoach.widgets.FocusRelativeLayout;
import com.health.media.PlayerConfig;
import com.health.media.player.PlayerVideoView;
import com.health.player.util.PlayerConfigUtil;
import com.health.videoplay.util.AnimationActionUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Challenge详情页
 */
public class ChallengeDetailActivity extends BaseActivity implements View.OnClickListener {
    private FocusRelativeLayout relVideo;
    private PlayerVideoView hVideoView;
    private ImageView ivVideoImage;
    private TextView challengeTitle;
    private FocusRelativeLayout relDesc;
    private AutoTextView atvDesc;
    private TextView tvMore;
    private Button whatchTeaching;
    private Button startChallenge;
    private HorizontalGridView challengeList;
    private RelativeLayout rootView;
    private View carouselView;
    private CarouseViewHolder carouseViewHolder;
    private List<ChallengeUserInfoBean> challengeUserInfoList;//跟着练用户信息列表
    private BaseArrayBridgeAdapter<ChallengeModuleInfo> baseArrayBridgeAdapter;
    /**
     * Saved from the player in onStop; setVideo seeks here, so a restarted video resumes where it
     * stopped. It is 0 on the first load.
     */
    private long currentPosition = 0L;//当前播放时间

    private String challengeId;
    private String challengeName;//challenge名称
    private String videoUrl;//视频地址
    private String firstChallengeModuleId;//第一小节模块ID
    /**
     * Filled from the detail response, but a ChallengeModuleEvent overwrites it, so the next start
     * uses that module instead.
     */
    private String lastChallengeModuleId;//进行到第几课模块ID
    private String introduce;//Challenge Introduction
    /**
     * Kept across carousel restarts, so after a pause the cards continue from the next user rather
     * than from the first.
     */
    private int currentUserIndex = 0;//当前用户角标

    /**
     * Replaced by every startCarousel call and disposed in onPause.
     */
    private Disposable carouselDisposable;//轮播任务

    private CameraCheckHelper cameraCheckHelper;
    private ChallengeDescDialog challengeDescDialog;
    /**
     * Created lazily in toStartChallenge and dismissed in onResume, so it closes when the user
     * comes back from the wake-up screen.
     */
    private ChallengeLoadingDialog challengeLoadingDialog;

    @Override
    protected void findViews() {
        rootView = findViewById(R.id.root_view);
        relVideo = findViewById(R.id.rel_video);
        relVideo.setOnClickListener(this);
        hVideoView = findViewById(R.id.health_videoview);
        // Looping lets the muted header video repeat for as long as the screen is shown.
        hVideoView.setPlayerConfig(new PlayerConfig.Builder()
                .setUsePlayerType(PlayerConfigUtil.getPlayerType())
                .setRenderType(PlayerConfigUtil.getSurfaceType())
                .setLooping()
                .build());
        ivVideoImage = findViewById(R.id.iv_video_image);
        challengeTitle = findViewById(R.id.challenge_title);
        relDesc = findViewById(R.id.rel_desc);
        relDesc.setOnClickListener(this);
        atvDesc = findViewById(R.id.atv_desc);
        tvMore = findViewById(R.id.tv_more);
        whatchTeaching = findViewById(R.id.watch_teaching);
        startChallenge = findViewById(R.id.start_challenge);
        whatchTeaching.setOnClickListener(this);
        startChallenge.setOnClickListener(this);
        challengeList = findViewById(R.id.challenge_list);
        challengeList.setItemSpacing(dpx(13));
        challengeList.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        baseArrayBridgeAdapter = new BaseArrayBridgeAdapter<>();
        baseArrayBridgeAdapter.setSinglePresenter(new ChallengeModulePresenter());
        challengeList.setAdapter(baseArrayBridgeAdapter);
    }

    /**
     * The "challengeId" extra key must match the key read in onCreated.
     */
    public static void startSelf(Context context,String challengeId){
        Intent intent=new Intent(context, ChallengeDetailActivity.class);
        intent.putExtra("challengeId",challengeId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenge_detail;
    }


    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Passed to the detail request unchanged; it is null if the activity was started without
        // the extra.
        challengeId = getIntent().getStringExtra("challengeId");
        cameraCheckHelper = new CameraCheckHelper(mContext);
        // Sets the two button labels of the dialog that the camera check can show.
        cameraCheckHelper.setDialogBtnText("取消","前往商城购买");
        getChallengeDetailData();
    }

    /**
     * The event's module id replaces lastChallengeModuleId before starting, so the start flow uses
     * exactly that module.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChallengeModuleEvent event){
        if(event != null){
            lastChallengeModuleId = event.challengeModuleId;
            toStartChallenge();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AutoTextEvent event){
        if(event != null){
            if(event.isSub){
                tvMore.setVisibility(View.VISIBLE);
            }else{
                tvMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows loading before the request. Loading is hidden in onFail or onComplete, not in the
     * success callback, so it stays up until the stream ends.
     */
    private void getChallengeDetailData(){
        showLoading();
        ChallengeApi.getChallengeDetail(mContext,challengeId)
                .subscribe(new NetWorkObserver() {
                    @Override
                    public void onSusscess(JSONObject jsonObject) {
                        super.onSusscess(jsonObject);
                        jsonObject.getString("challengeId");
                        challengeName = jsonObject.getString("challengeName");
                        challengeTitle.setText(challengeName);
                        videoUrl = jsonObject.getString("instructionalUrl");
                        // The header mode is picked by substring. A URL containing .jpg, .jpeg or
                        // .png goes to image mode even if it also contains .mp4, for example
                        // "a.png?b.mp4". A URL with none of these leaves the header as the layout
                        // defines it.
                        if(!TextUtils.isEmpty(videoUrl)){
                            if(videoUrl.contains(".jpg") || videoUrl.contains(".jpeg") || videoUrl.contains(".png")){
                                setVideoImage(videoUrl);
                            }else if(isMp4Url(videoUrl)){
                                setVideo(videoUrl);
                                // Muted after playback starts; onResume repeats this because
                                // setVideo alone does not mute.
                                hVideoView.setMute(true);
                            }
                        }
                        lastChallengeModuleId = jsonObject.getString("lastChallengeModuleId");
                        introduce = jsonObject.getString("introduce");
                        //设置文本，并且判断是否显示more
                        atvDesc.setAutoText(introduce);
                        String challengeModuleInfoListStr = jsonObject.getString("challengeModuleInfoList");
                        List<ChallengeModuleInfo> moduleInfoList = JSON.parseArray(challengeModuleInfoListStr, ChallengeModuleInfo.class);
                        // The adapter receives the parsed list as is; the null check below only
                        // guards the read of the first module.
                        baseArrayBridgeAdapter.setNewData(moduleInfoList);
                        if(moduleInfoList != null && !moduleInfoList.isEmpty()){
                            ChallengeModuleInfo moduleInfo = moduleInfoList.get(0);
                            // Fallback module for toStartChallenge when the server reports no last
                            // module.
                            firstChallengeModuleId = moduleInfo.challengeModuleId;
                        }
                        //跟着练用户信息列表
                        String challengeUserInfoListStr = jsonObject.getString("challengeUserInfoList");
                        challengeUserInfoList = JSON.parseArray(challengeUserInfoListStr, ChallengeUserInfoBean.class);
                        // Needed here because onResume's earlier call ran before the async
                        // response, while the user list was still null, and so started nothing.
                        startCarousel();
                    }

                    @Override
                    public void onFail(Throwable e, String msg) {
                        super.onFail(e, msg);
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoading();
                    }
                });
    }

    /**
     * Shows the teaching button, hides the image, seeks to the saved position and plays. This path
     * is used on first load and after each stop/resume.
     */
    private void setVideo(String videoUrl) {
        whatchTeaching.setVisibility(View.VISIBLE);
        ivVideoImage.setVisibility(View.GONE);
        hVideoView.setVideoPath(videoUrl);
        hVideoView.seekTo(currentPosition);
        hVideoView.startPlay();
    }

    /**
     * Plain substring test. Null or empty returns false, so onResume before the data arrives does
     * not touch the player.
     */
    private boolean isMp4Url(String videoUrl) {
        if(TextUtils.isEmpty(videoUrl)) return false;
        return videoUrl.contains(".mp4");
    }

    /**
     * Image mode hides both the teaching button and the video view.
     */
    private void setVideoImage(String videoUrl) {
        whatchTeaching.setVisibility(View.GONE);
        ivVideoImage.setVisibility(View.VISIBLE);
        hVideoView.setVisibility(View.GONE);
        ImageLoadHelper.loadImage(ivVideoImage,videoUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onStop released the player, isPlaying is false, so returning to the screen
        // restarts the video from currentPosition. Before the data loads, videoUrl is null and
        // nothing happens.
        if(isMp4Url(videoUrl) && !hVideoView.isPlaying()){
            setVideo(videoUrl);
            hVideoView.setMute(true);
        }
        // Restarts the timer that onPause disposed; it returns at once if the user list has not
        // loaded.
        startCarousel();
        // Closes the loading dialog left open when the wake-up screen was launched from the
        // download flow.
        if(challengeLoadingDialog != null){
            challengeLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the carousel while the screen is paused so no cards are added in the background;
        // onResume creates a new timer.
        if(carouselDisposable != null && !carouselDisposable.isDisposed()){
            carouselDisposable.dispose();
            carouselDisposable = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The position must be read before release; setVideo seeks to it on the next resume.
        currentPosition = hVideoView.getCurrentPosition();
        hVideoView.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_desc:
                // The description dialog is created once and reused; its content is reset before
                // each show so it reflects the latest name and intro.
                if(challengeDescDialog == null){
                    challengeDescDialog = new ChallengeDescDialog(mContext);
                }
                challengeDescDialog.setDialogContent(challengeName, introduce);
                challengeDescDialog.show();
                break;
            case R.id.start_challenge:
                toStartChallenge();
                break;
            case R.id.watch_teaching:
                break;
        }
    }

    private void toStartChallenge() {
        // Without a mobile number on record, the login screen opens instead and nothing else runs.
        if(!GlobalUtils.hasMobile()){
            LoginActivity.startSelf(mContext);
            return;
        }
        String moudleId = null;
        // Priority is the last module, then the first module, otherwise nothing is started. For
        // example, last "" and first "m1" gives "m1"; if both are empty the method returns.
        if (!TextUtils.isEmpty(lastChallengeModuleId)) {
            moudleId = lastChallengeModuleId;
        } else if (!TextUtils.isEmpty(firstChallengeModuleId)) {
            moudleId = firstChallengeModuleId;
        } else {
            return;
        }
        // Final copy so the anonymous callbacks below can capture it.
        final String finalModulId = moudleId;
        //校验是否有相机权限、是否购买了健身镜
        cameraCheckHelper.checkCamera(new ObserverAdapter<Integer>() {
            @Override
            public void onNext(Integer status) {
                // 0 means the check passed and starts the video flow; 1 does nothing here; 2 posts
                // GoMallEvent and leaves for the main activity.
                switch (status) {
                    case 0://权限校验通过
                        if(challengeLoadingDialog == null){
                            challengeLoadingDialog = new ChallengeLoadingDialog(mContext);
                        }
                        challengeLoadingDialog.show();
                        // Sends the user id, module id and challenge id; the listener reports
                        // whether videos must be downloaded first and gives the video info JSON
                        // for the wake-up screen.
                        HealthSportCoachSdk.getInstance().initChallengeVideoFile(GlobalUtils.getUserInfo().userId, finalModulId, challengeId, new HealthSportCoachSdk.NeedDownloadListener() {  //通知外部是否需要下载视频
                            @Override
                            public void onNeedDownload(boolean need, String videoInfoJson) {
                                //true，需要进行下载。false,则直接识别
                                if (need) {
                                    // The download listener is registered before downLoadVideo, so
                                    // progress and completion callbacks reach this dialog.
                                    HealthSportCoachSdk.getInstance().setDownloadListener(new HealthSportCoachSdk.IDownloadListener() {
                                        @Override
                                        public void downloadStart() {

                                        }

                                        @Override
                                        public void downloadProgress(float progress) {
                                            if(challengeLoadingDialog != null && challengeLoadingDialog.isShowing()){
                                                // The float progress is truncated, for example 42.7
                                                // shows as 42; updates only apply while the dialog
                                                // is showing.
                                                challengeLoadingDialog.setProgress((int)progress);
                                            }
                                        }

                                        @Override
                                        public void downloadComplete() {
                                            // Uses the videoInfoJson captured from onNeedDownload;
                                            // the dialog stays open until this screen resumes.
                                            ChallengeWakeUpActivity.startSelf(mContext, videoInfoJson);
                                        }

                                        @Override
                                        public void downloadError(int errorCode, String errorMsg) {
                                            // On a download error the dialog is dismissed and no
                                            // message is shown.
                                            if(challengeLoadingDialog != null){
                                                challengeLoadingDialog.dismiss();
                                            }
                                        }
                                    });
                                    HealthSportCoachSdk.getInstance().downLoadVideo();
                                } else {
                                    ChallengeWakeUpActivity.startSelf(mContext, videoInfoJson);
                                }
                            }

                            @Override
                            public void onNeedDownloadError(int errorCode, String errorMsg) {
                                // Also dismisses the dialog when the SDK cannot decide whether a
                                // download is needed.
                                if(challengeLoadingDialog != null){
                                    challengeLoadingDialog.dismiss();
                                }
                            }
                        });
                        break;
                    case 1://未授权相机权限
                        break;
                    case 2://未购买过健身镜：前往商城购买
                        EventBus.getDefault().post(new GoMallEvent());
                        // Only leaves for the main activity when mContext is a BaseActivity.
                        if(mContext instanceof BaseActivity){
                            ((BaseActivity)mContext).goMainActivity();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 跟着练轮播
     */
    private void startCarousel() {
        // Disposes any running timer first, so the calls from the detail callback and from
        // onResume never leave two timers advancing the index.
        if(carouselDisposable != null && !carouselDisposable.isDisposed()){
            carouselDisposable.dispose();
            carouselDisposable = null;
        }
        // No users means no timer is created.
        if(challengeUserInfoList == null || challengeUserInfoList.isEmpty()) return;
        int size = challengeUserInfoList.size();
        // The first tick comes after 3 seconds; ticks are handled on the main thread because they
        // update views. With 3 users the cards show indexes 0, 1, 2, 0, and so on.
        carouselDisposable = Flowable
        .interval(3, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aLong -> {
            if(currentUserIndex < size){
                addUser(challengeUserInfoList.get(currentUserIndex));
                currentUserIndex++;
                // Wraps to the first user after the last one.
                if(currentUserIndex >= size){
                    currentUserIndex = 0;
                }
            }
        });
    }

    /**
     * 添加用户信息到界面
     */
    private void addUser(ChallengeUserInfoBean challengeUserInfoBean) {
        // The card view is inflated once, without attaching, then added to rootView; later ticks
        // only rebind its holder.
        if(carouselView == null){
            carouselView = LayoutInflater.from(this).inflate(R.layout.view_carousel_user_in, rootView, false);
            carouseViewHolder = new CarouseViewHolder(carouselView);
            rootView.addView(carouselView);
        }
        if (carouseViewHolder != null) {
            carouseViewHolder.tvName.setText(challengeUserInfoBean.username);
            ImageLoadHelper.loadRoundImage(carouseViewHolder.imgHead, challengeUserInfoBean.avatar, 500);
            // Only vipStatus "2" shows the VIP icon; any other value, including null, shows the
            // non-VIP icon.
            if("2".equals(challengeUserInfoBean.vipStatus)){
                ImageLoadHelper.loadImage(carouseViewHolder.imgVipState, R.drawable.ic_vip_true);
            }else{
                ImageLoadHelper.loadImage(carouseViewHolder.imgVipState, R.drawable.ic_vip_false);
            }
        }
        // The animation runs on every tick for the newly bound user.
        AnimationActionUtils.startCarousel(carouselView);
    }

    /**
     * 用户信息
     */
    static class CarouseViewHolder {
        ImageView imgHead;
        ImageView imgVipState;
        TextView tvName;

        CarouseViewHolder(View view) {
            imgHead = view.findViewById(R.id.iv_head_img);
            imgVipState = view.findViewById(R.id.iv_vip_status);
            tvName = view.findViewById(R.id.tv_name);
        }
    }
}
