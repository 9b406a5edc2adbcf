/*
 * Shows a custom training plan and launches a chosen day's workout. The course id and plan JSON
 * arrive as intent extras; `getPlanDetail` fetches the plan, and `setViews` fills the name, the
 * duration, the advice text and a horizontal grid of daily cards. Clicking a non-rest card asks
 * the SDK whether that day's video files must be downloaded. In AI mode a camera check runs first.
 * A small spinner covers that lookup, a progress dialog covers any download, and then
 * `goConfirmPage` opens the sport flow. `planInfoBean` must be loaded before clicks can occur, and
 * `hasCamera`, set by the camera check, is read later by `goConfirmPage`.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.CourseApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.base.BasePresenter;
import com.health.aisportcoach.base.BaseViewHolder;
import com.health.aisportcoach.base.ObserverAdapter;
import com.health.aisportcoach.event.GoMallEvent;
import com.health.aisportcoach.event.VideoDownloadTimeStickEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.CustomPlanBean;
import com.health.aisportcoach.ui.bean.PlanInfoBean;
import com.health.aisportcoach.ui.dialog.NorLoadingDIalog;
import com.health.aisportcoach.ui.dialog.SmallLoadingDialog;
import com.health.aisportcoach.util.CameraCheckHelper;
import com.health.aisportcoach.util.DialogUtils;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.aisportcoach.util.ToastUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.CustomHorizontalGridView;
import com.health.aisportcoach.widgets.PlandescItemView;
import com.health.aisportcoach.widgets.SwitchModeView;
import com.health.videoplay.util.HttpUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPlanDetailActivity extends BaseActivity {

    private TextView mTvPlanName;
    private LinearLayout mLlTags;
    private TextView mTvReCustom;
    private PlandescItemView mPiv1;
    private PlandescItemView mPiv2;
    private CustomHorizontalGridView mHgvPlanItems;
    private ConstraintLayout mCtlRoot;

    private SwitchModeView swvMode;

    private String type;
    private String courseId;
    /**
     * Raw plan JSON from the intent; `initViewData` parses it into a `CustomPlanBean`, and the
     * re-customize button passes it unchanged to `EvaQustionsActivity`.
     */
    private String planinfoJson;
    private BaseArrayBridgeAdapter<PlanInfoBean.PlanWeeklyBean> bridgeAdapter;
    private CameraCheckHelper cameraCheckHelper;
    /**
     * Null until `getPlanDetail` succeeds; the grid's click handler dereferences it, which works
     * because the adapter holds no items until `setViews` runs after this is set.
     */
    PlanInfoBean planInfoBean;
    /**
     * Written by the camera-check result in AI mode and read by `goConfirmPage`; normal-mode
     * clicks leave it at whatever value it last had.
     */
    boolean hasCamera;

    /**
     * Spinner shown while the SDK decides whether a download is needed; `norLoadingDIalog` below
     * is the separate progress dialog for the download itself.
     */
    private SmallLoadingDialog smallLoadingDialog;
    private NorLoadingDIalog norLoadingDIalog;

    /**
     * Lazily creates the spinner and only registers the listener and shows it when it is not
     * already visible, so repeated clicks don't stack dialogs. When the dialog reports an
     * initiative dismissal, all pending requests are closed through `HttpUtils.closeAll`.
     */
    final void showNorLoading() {
        if (smallLoadingDialog == null) {
            smallLoadingDialog = new SmallLoadingDialog(mContext);
        }
        if (!smallLoadingDialog.isShowing()) {
            smallLoadingDialog.setOnDismissListener(new SmallLoadingDialog.OnDismissListener() {
                @Override
                public void onInitiativeDismiss() {
                    HttpUtils.closeAll();
                }
            });
            smallLoadingDialog.show();
        }
    }

    private void hideNorLoading() {
        if (smallLoadingDialog != null) {
            // The `isDestroyed` check keeps the dialog from being dismissed against a window that
            // is already gone.
            if (smallLoadingDialog.isShowing() && !isDestroyed()) {
                smallLoadingDialog.dismiss();
            }
        }
    }


    /**
     * Background layer whose alpha follows the mode switch: fully opaque in AI mode, faded to
     * transparent in normal mode, each change animated over 500 ms.
     */
    private View bgLayout;
    @Override
    protected void findViews() {
        mTvPlanName = (TextView) findViewById(R.id.tv_plan_name);
        mLlTags = (LinearLayout) findViewById(R.id.ll_tags);
        mTvReCustom = (TextView) findViewById(R.id.tv_re_custom);
        mPiv1 = (PlandescItemView) findViewById(R.id.piv_1);
        mPiv2 = (PlandescItemView) findViewById(R.id.piv_2);
        mHgvPlanItems = (CustomHorizontalGridView) findViewById(R.id.hgv_plan_items);
        mCtlRoot = (ConstraintLayout) findViewById(R.id.ctl_root);
        swvMode = findViewById(R.id.swv_mode);
        bgLayout = findViewById(R.id.bg_layout);
        // Starts opaque, matching the AI-mode appearance before any switch happens.
        bgLayout.setAlpha(1.0f);
        swvMode.setOnModeSelectListener(new SwitchModeView.OnModeSelectListener() {
            @Override
            public void onAISelected() {
                bgLayout.animate().alpha(1.0f).setDuration(500).start();
            }

            @Override
            public void onNorSelected() {
                bgLayout.animate().alpha(0f).setDuration(500).start();
            }
        });

    }

    public static void startSelf(Context context, String courseId, String planinfoJson) {
        Intent intent = new Intent(context, CustomPlanDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("planinfoJson", planinfoJson);
        context.startActivity(intent);
    }

    /**
     * Re-reads both extras and rebuilds the adapter and the request when an existing instance is
     * reused, so the new plan replaces the old one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        courseId = intent.getStringExtra("courseId");
        planinfoJson = intent.getStringExtra("planinfoJson");
        initViewData();
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Keeps the screen awake while this page is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        courseId = getIntent().getStringExtra("courseId");
        planinfoJson = getIntent().getStringExtra("planinfoJson");
        cameraCheckHelper = new CameraCheckHelper(mContext);
        // The two button labels mean "train in normal mode" and "go to the mall to buy".
        cameraCheckHelper.setDialogBtnText("普通模式训练","前往商城购买");
        initViewData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tags the page-visit analytics event with the current course id each time the page is
        // paused.
        eventParams.put("categoryId", courseId);
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }

    /**
     * Parses the plan JSON, builds a fresh empty adapter with its card binding and click handling,
     * wires the re-customize button, then starts the detail request that fills the grid.
     */
    private void initViewData() {
        CustomPlanBean planBean = JSON.parseObject(planinfoJson, CustomPlanBean.class);

        type = planBean.type;
        bridgeAdapter = new BaseArrayBridgeAdapter<>(new ArrayList<>(), new BasePresenter<PlanInfoBean.PlanWeeklyBean>(R.layout.item_course_card) {
            @Override
            public void convert(BaseViewHolder holder, PlanInfoBean.PlanWeeklyBean item, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.riv_plan_image);
                TextView tvActionName = (TextView) holder.getView(R.id.rtv_action_name);

                // A rest card (`rest` == "1") hides the action name and image and shows the rest
                // badge; its label is "今日" (today) when it is today, otherwise "休息日" (rest day).
                if ("1".equals(item.rest)) {
                    holder.setVisible(R.id.rtv_rest, true);
                    if ("1".equals(item.today)) {
                        holder.setText(R.id.tv_day, "今日");
                    } else {
                        holder.setText(R.id.tv_day, "休息日");
                    }
                    holder.setVisible(R.id.rtv_action_name, false);
                    imageView.setVisibility(View.GONE);

                } else {
                    holder.setVisible(R.id.rtv_rest, false);
                    holder.setVisible(R.id.rtv_action_name, true);
                    // A training day is labeled "今日课程" (today's course) when it is today,
                    // otherwise by its sequence, e.g. `courseSeq` 3 gives "第3天" (day 3).
                    if ("1".equals(item.today)) {
                        holder.setText(R.id.tv_day, "今日课程");
                    } else {
                        holder.setText(R.id.tv_day, "第" + item.courseSeq + "天");
                    }
                    holder.setVisible(R.id.iv_lock, false);
                    imageView.setVisibility(View.VISIBLE);
                    // The image loads only when a URL is present, with a 16 dp corner radius.
                    if (item.moduleInfo != null && !TextUtils.isEmpty(item.moduleInfo.moduleImageUrl)) {
                        ImageLoadHelper.loadRoundImage(imageView, item.moduleInfo.moduleImageUrl, dpx(16));
                    }
                    if (item.moduleInfo != null) {
                        holder.setText(R.id.rtv_action_name, item.moduleInfo.moduleName);
                    }
                }


                View rlImage = holder.getView(R.id.rl_image);
                // On focus, the image scales to 1.1× over 100 ms and the name scrolls as a marquee
                // with an unlimited repeat count (-1). On losing focus, the image shrinks back;
                // the name is reset to end-ellipsis only if focus stayed inside the grid. When
                // focus leaves the grid, the last card keeps its marquee state.
                holder.convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            rlImage.animate().scaleX(1.1f).scaleY(1.1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                            tvActionName.setSelected(true);
                            tvActionName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            tvActionName.setMarqueeRepeatLimit(-1);
                        } else {
                            if (!mHgvPlanItems.includeFocus()) {
                                rlImage.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                                return;
                            }
                            rlImage.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                            tvActionName.setSelected(false);
                            tvActionName.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                });
            }
        });
        // Every click is logged, rest cards included, but only non-rest cards start training.
        // Normal mode goes straight to the download lookup; AI mode first runs the camera check.
        bridgeAdapter.setOnItemViewClickedListener((viewHolder, item, position) -> {
            Map<String, String> map = new HashMap<>();
            map.put("categoryId", planInfoBean.courseId);
            if (!"1".equals(item.rest)) {
                map.put("courseId", item.moduleInfo.moduleId);
                if (!swvMode.isAiMode()) {
                    showNorLoading();
                    downLoadVidoInfo(planInfoBean.courseId, item.moduleInfo.moduleId, item.moduleInfo.moduleType, String.valueOf(item.courseSeq));
                } else {
                    cameraCheckHelper.checkCamera(new ObserverAdapter<Integer>() {
                        @Override
                        public void onNext(Integer status) {
                            // Status 0 proceeds with camera, 1 proceeds without camera, and 2
                            // posts `GoMallEvent` and returns to the main activity; any other
                            // value does nothing.
                            switch (status){
                                // camera available
                                case 0:
                                    hasCamera = true;
                                    showNorLoading();
                                    downLoadVidoInfo(planInfoBean.courseId, item.moduleInfo.moduleId, item.moduleInfo.moduleType, String.valueOf(item.courseSeq));
                                    break;
                                // train without camera
                                case 1:
                                    hasCamera = false;
                                    showNorLoading();
                                    downLoadVidoInfo(planInfoBean.courseId, item.moduleInfo.moduleId, item.moduleInfo.moduleType, String.valueOf(item.courseSeq));
                                    break;
                                // go to the mall
                                case 2:
                                    hasCamera = false;
                                    EventBus.getDefault().post(new GoMallEvent());
                                    if (mContext instanceof BaseActivity) {
                                        ((BaseActivity) mContext).goMainActivity();
                                    }
                                    break;
                            }

                        }
                    });
                }
            }
            // The event name carries the zero-based position, e.g. the third card logs
            // "btn_dzjh_item_2".
            AnalyticsUtil.addButtonClickEvent("btn_dzjh_item_" + position, map);
        });
        mHgvPlanItems.setHorizontalSpacing(dpx(26));
        mHgvPlanItems.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mHgvPlanItems.setAdapter(bridgeAdapter);
        // Re-customize logs the click, closes this page, finishes any existing questionnaire page,
        // and opens a fresh one seeded with the same plan JSON.
        mTvReCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("categoryId", courseId);
                AnalyticsUtil.addButtonClickEvent("btn_dzjh_cxdz", map);
                mActivityManager.popActivity();
                mActivityManager.finishActivityByClass(EvaQustionsActivity.class);
                EvaQustionsActivity.startSelf(mContext, planinfoJson);
            }
        });
        // `showLoading` is matched by `hideLoading` on every exit path of `getPlanDetail`.
        showLoading();
        getPlanDetail();
    }


    /**
     * Requires a loaded `planInfoBean`; fills the header and advice text, then hands the day list
     * to the adapter.
     */
    private void setViews() {
        // Tags are hidden in content-only mode.
        if (GlobalUtils.isIsContentOnly()) {
            mLlTags.setVisibility(View.GONE);
        } else {
            mLlTags.setVisibility(View.VISIBLE);
        }

        swvMode.setVisibility(View.VISIBLE);
        mTvReCustom.setVisibility(View.VISIBLE);
        mTvPlanName.setText(planInfoBean.courseName);
        mPiv1.setTitleText("运动时长：");
        // Duration is shown as the level number followed by "分钟" (minutes), e.g. 30 gives "30分钟".
        mPiv1.setContentText(planInfoBean.durationLevel + "分钟");

        mPiv2.setTitleText("简介：");
        parseCourseAdvice(planInfoBean.courseAdvice);
        bridgeAdapter.setNewData(planInfoBean.dayPlans);

        // Sequences are 1-based and the grid is 0-based, e.g. `todayCourseSeq` 5 scrolls to index
        // 4; `getPlanDetail` clamps the value to at least 1, so the index is never negative.
        mHgvPlanItems.scrollToPosition(planInfoBean.todayCourseSeq - 1);

    }


    /**
     * Runs on the UI thread because it is called from SDK callbacks. It swaps the spinner for the
     * lazily created progress dialog and resets the progress to 0.
     */
    private void showDownLoadDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideNorLoading();
                if (norLoadingDIalog == null) {
                    norLoadingDIalog = new NorLoadingDIalog(mContext);
                }
                norLoadingDIalog.show();
                setDownLoadProgress(0);
            }
        });
    }


    /**
     * Progress arriving while the dialog is absent or dismissed is dropped, not queued.
     */
    private void setDownLoadProgress(final int progress){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (norLoadingDIalog != null && norLoadingDIalog.isShowing()){
                    norLoadingDIalog.setProgress(progress);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any leftover progress dialog when returning to this page, such as after the
        // sport flow finishes.
        hideDownLoadDialog();
    }

    private void hideDownLoadDialog(){
        if (norLoadingDIalog!=null){
            if (norLoadingDIalog.isShowing()){
                norLoadingDIalog.dismiss();
            }
        }
        // Moves focus back to the grid so key navigation resumes on the cards after the dialog
        // closes.
        mHgvPlanItems.requestFocus();
    }

    private boolean isDownLoadDialogShowing(){
        if (norLoadingDIalog==null){
            return false;
        }
        return norLoadingDIalog.isShowing();
    }


    /**
     * 加载视频文件数据
     */
    final synchronized void downLoadVidoInfo(String categoryId, String courseId, String moduleType, String courseSeq) {
        // Posts a sticky event stamped with the current time before the lookup starts.
        StickyEventUtil.sendEvent(new VideoDownloadTimeStickEvent(System.currentTimeMillis()));
        HealthSportCoachSdk.getInstance().initVideoFile(GlobalUtils.getUserInfo().userId, categoryId, courseId, moduleType, courseSeq, new HealthSportCoachSdk.NeedDownloadListener() {
            @Override
            public void onNeedDownload(boolean needDownload, String videoInfoJson) {
                MLog.d("downLoadVidoInfo", "needDownload = " + needDownload + ",videoInfoJson = " + videoInfoJson);
                // When files are missing, the progress dialog opens and the download listener is
                // registered before `downLoadVideo` starts, so the first progress callbacks have a
                // receiver.
                if (needDownload) {
                    showDownLoadDialog();
                    HealthSportCoachSdk.getInstance().setDownloadListener(new HealthSportCoachSdk.IDownloadListener() {
                        @Override
                        public void downloadProgress(float progress) {
                            // Fractional progress is truncated, e.g. 42.7 shows as 42.
                            setDownLoadProgress((int) progress);
                        }

                        @Override
                        public void downloadStart() {

                        }

                        @Override
                        public void downloadComplete() {
                            // Completion goes straight to the confirm page; the progress dialog is
                            // closed later by `onResume`.
                            goConfirmPage(videoInfoJson);
                        }

                        @Override
                        public void downloadError(int errCode, String errMsg) {
                            // On a download error, both dialogs close and focus returns to the
                            // grid, with no message to the user.
                            hideNorLoading();
                            hideDownLoadDialog();
                        }
                    });
                    HealthSportCoachSdk.getInstance().downLoadVideo();
                } else {
                    // Files are already present, so the spinner closes and training opens without
                    // a progress dialog.
                    hideNorLoading();
                    goConfirmPage(videoInfoJson);
                }
            }

            @Override
            public void onNeedDownloadError(int errCode, String errMsg) {
                MLog.d("downLoadVidoInfo", "errCode = " + errCode + ",errMsg = " + errMsg);
                hideNorLoading();
                // `errMsg` is read as JSON; only a `retCode` of "-2" shows the "网络异常" (network
                // error) toast, and other errors are just logged.
                JSONObject jsonObject = JSONObject.parseObject(errMsg);
                if (jsonObject.containsKey("retCode")) {
                    String retCode = jsonObject.getString("retCode");
                    if ("-2".equals(retCode)) {
                        ToastUtils.getInstance().customToast("网络异常");
                    }
                }
            }
        });
    }

    private synchronized void goConfirmPage(String videoInfoJson) {
        // Passes the camera result and the current AI/normal mode into the sport flow together
        // with the downloaded video info.
        DialogUtils.toSport("2", "1", hasCamera, mContext, videoInfoJson, null, 0, swvMode.isAiMode());
    }


    /**
     * Joins the advice lines with no separator, e.g. ["a", "b"] becomes "ab"; a null or empty list
     * clears the text.
     */
    private void parseCourseAdvice(List<String> adviceList) {
        StringBuilder stringBuilder = new StringBuilder();
        if (adviceList != null && adviceList.size() > 0) {
            for (int i = 0; i < adviceList.size(); i++) {
                stringBuilder.append(adviceList.get(i));
            }
        }
        mPiv2.setContentText(stringBuilder.toString());
    }

    /**
     * Joins the strings with the separator between items only, e.g. ["a", "b", "c"] with "," gives
     * "a,b,c"; a null or empty list gives "".
     */
    private String getStringFromList(List<String> strings, String spliteStr) {
        if (strings != null && strings.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < strings.size(); i++) {
                stringBuilder.append(strings.get(i));
                if (i < strings.size() - 1) {
                    stringBuilder.append(spliteStr);
                }
            }
            return stringBuilder.toString();
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // Any SDK download is stopped on every back press. While the progress dialog is up, back
        // only closes that dialog and keeps the page open.
        HealthSportCoachSdk.getInstance().stopDownLoad();
        if (isDownLoadDialogShowing()) {
            hideDownLoadDialog();
        } else {
            super.onBackPressed();
        }
    }


    private void getPlanDetail() {

        // Without a course id, no request is made; a toast is shown and the loading state is
        // cleared.
        if (!TextUtils.isEmpty(courseId)) {
            CourseApi.customCoursePlanDetail(mContext, courseId)
                    .subscribe(new NetWorkObserver() {
                        @Override
                        public void onSusscess(JSONObject responseJson) {
                            hideLoading();
                            // The plan arrives as a JSON string under "courseInfo" and is parsed
                            // separately into `PlanInfoBean`.
                            final String courseInfoStr = responseJson.getString("courseInfo");
                            if (!TextUtils.isEmpty(courseInfoStr)) {
                                planInfoBean = JSON.parseObject(courseInfoStr, PlanInfoBean.class);
                                // Clamps a missing or zero sequence to 1, e.g. 0 becomes 1, which
                                // `setViews` turns into scroll index 0.
                                if (planInfoBean.todayCourseSeq < 1) {
                                    planInfoBean.todayCourseSeq = 1;
                                }
                                setViews();


                            } else {
                                // An empty `courseInfo` leaves the page unfilled and shows only
                                // this toast.
                                showToast("courseInfo is null!");
                            }
                        }

                        @Override
                        public void onFail(Throwable e, String msg) {
                            // The base observer handles the failure first; then the loading state
                            // is cleared.
                            super.onFail(e, msg);
                            hideLoading();
                        }
                    });
        } else {
            showToast("courseId is null!");
            hideLoading();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Closes the spinner when the page is hidden, for example when the sport page opens on
        // top, so it isn't showing on return.
        hideNorLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customized_plan_detail;
    }
}
