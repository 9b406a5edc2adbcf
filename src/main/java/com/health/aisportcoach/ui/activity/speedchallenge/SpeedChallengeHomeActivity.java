/*
 * Shows the speed-challenge home screen on a TV-style focus UI. It fetches index data, paints the
 * background and course-name image, lists the courses horizontally and loops background music
 * while the screen is visible. Clicking a course runs a camera check through CameraCheckHelper,
 * then asks HealthSportCoachSdk to prepare the challenge files, and opens
 * SpeedChallengePlayActivity when no download is needed. The record button opens
 * SpeedChallengeMyRecordActivity for the current racerId. indexBean, filled by setInfos, is read
 * by both click paths, isClickEventProcessing blocks a second course click while one is being
 * handled, and a SpeedChallengeSaveEvent triggers a reload.
 */
package com.health.aisportcoach.ui.activity.speedchallenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.SpeedChallengeApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.base.ObserverAdapter;
import com.health.aisportcoach.event.GoMallEvent;
import com.health.aisportcoach.event.SpeedChallengeSaveEvent;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeCourseBean;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeIndexBean;
import com.health.aisportcoach.ui.viewholder.SpeedCourseItemViewHolder;
import com.health.aisportcoach.util.CameraCheckHelper;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.BlurTextView;
import com.health.aisportcoach.widgets.HSpaceItemDecoration;
import com.health.aisportcoach.widgets.tvrecyclerview.BaseTvAdapter;
import com.health.aisportcoach.widgets.tvrecyclerview.TvLinearLayoutManager;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;
import com.health.videoplay.util.MediaPlayerHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeedChallengeHomeActivity extends BaseActivity {

    private BlurTextView mTvMyRecord;
    private TvRecyclerView mTrlCourses;
    private ConstraintLayout mCtlRoot;
    private ImageView mIvCourseName;

    private MediaPlayerHelper helper;
    /**
     * Set only by setInfos from the index response; it stays null until the first successful load,
     * and course clicks are dropped while it is null.
     */
    private SpeedChallengeIndexBean indexBean;
    private CameraCheckHelper cameraCheckHelper;

    /**
     * Guard against overlapping course clicks: set true when a click starts work, and cleared
     * again by codes 0, 1 and 2 of the camera check, by the two download callbacks and by onError.
     */
    private boolean isClickEventProcessing = false;
    /**
     * Records which view had focus when this screen launched another one, so that onResume can
     * give focus back to it.
     */
    private View lastFocusView = null;

    @Override
    protected void findViews() {

        mIvCourseName =  findViewById(R.id.iv_course_name);
        mTvMyRecord =  findViewById(R.id.tv_my_record);
        mTrlCourses =  findViewById(R.id.trl_courses);
        mCtlRoot =  findViewById(R.id.ctl_root);
    }

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, SpeedChallengeHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed_challenge_home;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        showLoading();
        // Player for the looping background track, started in onResume and paused in onPause.
        helper = new MediaPlayerHelper(mContext, 1);
        helper.setLooping(true);
        helper.setPlayerVolume(1);

        cameraCheckHelper = new CameraCheckHelper(mContext);
        // Sets the cancel and mall-purchase button labels used by the camera check dialog.
        cameraCheckHelper.setDialogBtnText("取消", "前往商城购买");

        TvLinearLayoutManager tvLayoutManager = new TvLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mTrlCourses.setLayoutManager(tvLayoutManager);
        // Horizontal course list with 48dp gaps between cards, converted to pixels by dpx.
        mTrlCourses.addItemDecoration(new HSpaceItemDecoration(dpx(48)));

        // Starts empty; setInfos fills it through setNewDatas once the index arrives, and every
        // row uses SpeedCourseItemViewHolder whatever its view type.
        BaseTvAdapter<MultiDataBean> mCaseAdapter = new BaseTvAdapter<MultiDataBean>(new ArrayList<>(), mContext, mTrlCourses) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int inType) {
                return new SpeedCourseItemViewHolder(mContext);
            }
        };
        mCaseAdapter.setOnItemClickListener(new BaseTvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                // Recorded before the guard, so focus returns to the course list after any click,
                // including an ignored one.
                lastFocusView = mTrlCourses;
                if (isClickEventProcessing) return;
                isClickEventProcessing = true;
                if (object instanceof SpeedChallengeCourseBean) {
                    SpeedChallengeCourseBean model = ((SpeedChallengeCourseBean) object);
                    // Without index data there is no racerId to prepare files for, so the flag is
                    // released and the click is dropped.
                    if (indexBean != null) {
                        getCourseInfo(model);
                    } else {
                        isClickEventProcessing = false;
                    }
                } else {
                    isClickEventProcessing = false;
                }
            }
        });
        mTrlCourses.setAdapter(mCaseAdapter);

        // Delays making the record button focusable by 200 ms, so it cannot hold focus in the
        // first moments after the layout appears.
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvMyRecord.setFocusable(true);
                mTvMyRecord.setFocusableInTouchMode(true);
            }
        }, 200);

        getData();
    }

    /**
     * Reloads the index after a challenge is saved; SpeedChallengePlayActivity posts this event
     * before opening the result screen. ThreadMode.MAIN delivers it on the UI thread, so setInfos
     * can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpeedChallengeSaveEvent event) {
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also clears the loading indicator that getCourseInfo shows before opening the play
        // screen, once this screen resumes.
        hideLoading();
        if (lastFocusView != null) {
            lastFocusView.requestFocus();
        }
        // Restarts the looping asset track on every resume.
        helper.playAssetMedia("racerchallenge/start_bg.mp3");
    }

    @Override
    public void onBaseGlobalFocusChanged(View oldFocus, View newFocus) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.pause();
    }

    /**
     * On success, hides loading and passes the JSON to setInfos. On failure, only hides loading,
     * so the screen keeps whatever it already shows.
     */
    private void getData() {
        SpeedChallengeApi.getSpeedChallengeIndexInfo(mContext).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject jsObj) {
                super.onSusscess(jsObj);
                hideLoading();
                setInfos(jsObj);
            }

            @Override
            public void onFail(Throwable e, String errorMsg) {
                super.onFail(e, errorMsg);
                hideLoading();
            }
        });
    }

    /**
     * Runs the camera check. On code 0, asks the SDK to prepare challenge files for the current
     * user, the index racerId and the clicked course's moduleId.
     */
    private synchronized void getCourseInfo(SpeedChallengeCourseBean bean) {
        cameraCheckHelper.checkCamera(new ObserverAdapter<Integer>() {
            @Override
            public void onNext(Integer code) {
                switch (code) {
                    // camera available: prepare the challenge files and start playing
                    case 0:
                        showLoading();
                        HealthSportCoachSdk.getInstance().initRaceChallengeFile(GlobalUtils.getUserInfo().userId, indexBean.racerId, bean.moduleId, new HealthSportCoachSdk.NeedDownloadListener() {
                            @Override
                            public void onNeedDownload(boolean isNeed, String filePath) {

                                // When no download is needed, filePath goes to the play screen as
                                // its fourth argument, along with the course's topFraction and the
                                // index avatar. Otherwise the loading indicator is dismissed and
                                // nothing opens.
                                if (!isNeed) {
                                    SpeedChallengePlayActivity.startSelf(mContext, bean.topFraction, indexBean.avatar, filePath);
                                } else {
                                    hideLoading();
                                }
                                isClickEventProcessing = false;
                            }

                            @Override
                            public void onNeedDownloadError(int errCode, String errMsg) {
                                hideLoading();
                                isClickEventProcessing = false;
                            }
                        });
                        break;

                    // The camera check ended without going on, so only the click guard is
                    // released.
                    case 1:
                        isClickEventProcessing = false;
                        break;

                    // user chose to buy a camera in the mall
                    case 2:
                        isClickEventProcessing = false;
                        EventBus.getDefault().post(new GoMallEvent());
                        // goMainActivity is reached only when mContext is itself a BaseActivity.
                        if (mContext instanceof BaseActivity) {
                            ((BaseActivity) mContext).goMainActivity();
                        }
                        break;
                }

            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                isClickEventProcessing = false;

            }
        });
    }

    /**
     * Maps the index JSON to indexBean, then fills the screen. Empty image URLs are skipped, and a
     * missing course list returns before the adapter is touched, which leaves the earlier rows in
     * place.
     */
    private void setInfos(JSONObject jsObj) {
        if (jsObj == null) return;
        indexBean = jsObj.toJavaObject(SpeedChallengeIndexBean.class);
        if (indexBean == null) return;
        if (!TextUtils.isEmpty(indexBean.imageUrl))
            ImageLoadHelper.loadBackground(mCtlRoot, indexBean.imageUrl);
        if (!TextUtils.isEmpty(indexBean.racerNameImageUrl))
            ImageLoadHelper.loadImage(mIvCourseName, indexBean.racerNameImageUrl);

        // Without a racerId the record button gets no click listener, so pressing it does nothing;
        // on a reload, the new listener replaces any earlier one.
        if (!TextUtils.isEmpty(indexBean.racerId)) {
            mTvMyRecord.setOnClickListener(new BaseClickFocusLisenter() {
                @Override
                public void onFocusClick(View v) {
                    lastFocusView = mTvMyRecord;
                    SpeedChallengeMyRecordActivity.startSelf(mContext, indexBean.racerId);
                }
            });
        }
        if (indexBean.racerModuleInfoList == null) return;
        List<MultiDataBean> beans = new ArrayList<>(indexBean.racerModuleInfoList.size());
        for (SpeedChallengeCourseBean model : indexBean.racerModuleInfoList) {
            // Each course is wrapped with type values 1, 1, so a response with three courses gives
            // three rows in the same order.
            beans.add(new MultiDataBean(1, 1, model));
        }
        BaseTvAdapter<MultiDataBean> mCaseAdapter = (BaseTvAdapter<MultiDataBean>) mTrlCourses.getAdapter();
        mCaseAdapter.setNewDatas(beans);

        // Focus moves to the list 200 ms after the new rows are set.
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTrlCourses.requestFocus();

            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the media player held by helper.
        MediaPlayerHelper.desoroyMedia(helper.getMediaPlayer());


    }
}
