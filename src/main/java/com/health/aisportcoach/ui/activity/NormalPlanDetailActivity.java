/*
 * Shows one course plan, chosen by a course id and a course type from the launching intent, and
 * starts a workout from it. The plan's name, duration, intro, tags and a horizontal grid of day
 * items are filled in from a course-type-specific request. onCreated reads the extras and calls
 * getData, which picks the request by courseType. PlanObserver parses the matching JSON key into
 * planDetailBean, builds the grid and fills the header. Clicking an item opens the VIP page or
 * asks the SDK whether its video must be downloaded: MyNeedDownloadListener either starts the
 * download with a progress dialog through MyIDownloadListener or goes straight to goConfirmPage,
 * which reads the state the grid and clicks left behind.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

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
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.event.VideoDownloadTimeStickEvent;
import com.health.aisportcoach.event.VipPaySuccessEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.DayPlanInfoBean;
import com.health.aisportcoach.ui.bean.DebrsiModuleBean;
import com.health.aisportcoach.ui.bean.GroupModuleBean;
import com.health.aisportcoach.ui.bean.PlanDetailBean;
import com.health.aisportcoach.ui.dialog.NorLoadingDIalog;
import com.health.aisportcoach.ui.dialog.SmallLoadingDialog;
import com.health.aisportcoach.util.CameraCheckHelper;
import com.health.aisportcoach.util.DialogUtils;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.StickyEventUtil;
import com.health.aisportcoach.util.ToastUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.CustomHorizontalGridView;
import com.health.aisportcoach.widgets.PlandescItemView;
import com.health.aisportcoach.widgets.SwitchModeView;
import com.health.videoplay.common.MLog;
import com.health.videoplay.util.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NormalPlanDetailActivity extends BaseActivity {
    /**
     * Passes both values as string extras that onCreated reads back. courseType "1" to "5" selects
     * the request in getData, the list builder in PlanObserver and the SDK call in
     * downLoadDebrsiVideo; any other value makes getData issue no request.
     */
    public static void startSelf(Context context, String courseId, String currentCourseType) {
        Intent intent = new Intent(context, NormalPlanDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseType", currentCourseType);
        context.startActivity(intent);
    }

    private CustomHorizontalGridView mHgvPlanItems;
    /**
     * Rebuilt by setGroupListView or setDebrsiListView on every successful load; the grid's
     * selection listener reads items from it by position.
     */
    private BaseArrayBridgeAdapter<DayPlanInfoBean> bridgeAdapter;
    private String mCourseId;
    private String courseType;
    /**
     * Copied from planDetailBean after each load and passed unchanged to DialogUtils.toSport.
     */
    private String attitudeLabel;
    private TextView mTvPlanName;
    private ImageView mIvAiTag;
    private LinearLayout mLlTags;
    private PlandescItemView mPiv1;
    private PlandescItemView mPiv2;
    private ConstraintLayout mCtlRoot;
    private NorLoadingDIalog norLoadingDIalog;
    private CameraCheckHelper cameraCheckHelper;
    /**
     * Stays null until the first successful response; setViews dereferences it, so it may only run
     * after PlanObserver has parsed the plan.
     */
    private PlanDetailBean planDetailBean;
    private NestedScrollView scrollDesc;
    private SwitchModeView swvMode;
    /**
     * Item under the grid's selection, kept up to date by the selection listener and null for a
     * negative position; goConfirmPage reads its moduleInfo for the lesson name and length.
     */
    private DayPlanInfoBean currentPlaninfoBean;
    private View bgLayout;
    /**
     * Written only by the AI-mode camera check; a normal-mode click leaves the value from any
     * earlier check.
     */
    private boolean hasCamera;
    /**
     * Set only by clicks in the list from setDebrsiListView: moduleBackground "1" gives
     * "skin_t20", "2" or "3" give an empty name, and any other value keeps the previous name (null
     * before any click).
     */
    private String currentSkinName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_normal_plan_detail;
    }

    @Override
    protected void findViews() {
        mTvPlanName = findViewById(R.id.tv_plan_name);
        mIvAiTag = findViewById(R.id.iv_ai_tag);
        mLlTags = findViewById(R.id.ll_tags);
        mPiv1 = findViewById(R.id.piv_1);
        mPiv2 = findViewById(R.id.piv_2);
        mHgvPlanItems = findViewById(R.id.hgv_plan_items);
        mCtlRoot = findViewById(R.id.ctl_root);
        scrollDesc = findViewById(R.id.scroll_desc);
        swvMode = findViewById(R.id.swv_mode);
        bgLayout = findViewById(R.id.bg_layout);
        // Fades the background layer over 500 ms, to fully shown for AI mode and to hidden for
        // normal mode; setViews sets the starting state without animation.
        swvMode.setOnModeSelectListener(new SwitchModeView.OnModeSelectListener() {
            @Override
            public void onAISelected() {
                bgLayout.animate().alpha(1).setDuration(500).start();
            }

            @Override
            public void onNorSelected() {
                bgLayout.animate().alpha(0).setDuration(500).start();
            }
        });
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both extras must be read before getData, because every branch there and in PlanObserver
        // tests courseType.
        mCourseId = getIntent().getStringExtra("courseId");
        courseType = getIntent().getStringExtra("courseType");
        // Created before getData, which sets this helper's dialog button texts per course type.
        cameraCheckHelper = new CameraCheckHelper(mContext);
        mHgvPlanItems.setHorizontalSpacing(dpx(40));
        mHgvPlanItems.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mHgvPlanItems.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                MLog.d(TAG, "current position = " + position);
                // A negative position means nothing is selected. Otherwise the bean is read from
                // the same adapter the grid shows, so it matches the visible item.
                currentPlaninfoBean = position < 0 ? null : (DayPlanInfoBean) bridgeAdapter.getArrayAdapter().get(position);
            }
        });
        // The root is kept at least one screen tall, whatever the amount of content.
        mCtlRoot.setMinHeight(DisplayUtils.getScreenHeight());
        ImageLoadHelper.loadImage(mIvAiTag, R.drawable.standard_icon_aiztsb, 1f);
        // The loading state shown here is cleared by hideLoading in PlanObserver, on success and
        // on failure alike.
        showLoading();
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEventMainThread(VipPaySuccessEvent event) {
        // Reloads the plan after a VIP purchase so the per-item charge and VIP flags are fetched
        // again; this runs on the main thread.
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEventMainThread(UserchangeEvent event) {
        // Reloads when the user changes, for the same reason as the purchase event.
        getData();
    }

    private void setViews() {
        // Only a label of "1" keeps AI mode available. The background is shown at once (duration
        // 0) to match it; any other value hides the AI tag and locks the switch to normal mode.
        if ("1".equals(planDetailBean.getAttitudeLabel())) {
            bgLayout.animate().alpha(1).setDuration(0).start();
            mIvAiTag.setVisibility(View.VISIBLE);
        } else {
            mIvAiTag.setVisibility(View.GONE);
            swvMode.setNorOnly();
        }
        mTvPlanName.setText(planDetailBean.courseName);
        mPiv1.setTitleText("运动时长：");
        // Shows the duration as minutes, e.g. durationLevel 30 becomes "30分钟".
        mPiv1.setContentText(planDetailBean.durationLevel + "分钟");
        mPiv2.setTitleText("简介：");
        parseCourseCourseIntro(planDetailBean.courseIntro);
        parseTags(planDetailBean.labelList);
    }

    /**
     * Builds the intro text. Two or more lines are numbered, e.g. ["A","B"] gives "1.A\n2.B\n". A
     * single line is shown without a number. Null or empty gives an empty string, which still
     * overwrites any earlier text.
     */
    private void parseCourseCourseIntro(List<String> content) {
        StringBuilder sb = new StringBuilder();
        if (content != null && content.size() > 0) {
            if (content.size() > 1) {
                for (int i = 0; i < content.size(); i++) {
                    sb.append((i + 1) + ".");
                    sb.append(content.get(i));
                    sb.append("\n");
                }
            } else {
                sb.append(content.get(0));
            }
        }
        mPiv2.setContentText(sb.toString());
    }

    /**
     * 功能性的标签：中医特色、减脂、团操、塑形、放松
     * 身体部位的标签：全身、腰腹、臀腿、手臂、肩颈
     */
    private void parseTags(List<String> labels) {
        // Cleared first so a reload after a purchase or user change does not duplicate tags.
        // Labels outside both fixed sets are skipped, but the margin depends on the index, so a
        // skipped first label leaves the first shown tag with a 24 dp margin, e.g. ["x","全身"]
        // gives one tag offset by dpx(24).
        mLlTags.removeAllViews();
        if (labels == null || labels.size() == 0) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if ("中医特色".equals(label) || "团操".equals(label) || "减脂".equals(label) || "塑形".equals(label) || "放松".equals(label)) {
                addFunctionTagItem(label, i == 0 ? 0 : dpx(24));
            } else if ("全身".equals(label) || "腰腹".equals(label) || "臀腿".equals(label) || "手臂".equals(label) || "肩颈".equals(label)) {
                addBodyPartTagItem(label, i == 0 ? 0 : dpx(24));
            }
        }
    }

    /**
     * Adds a body-part tag with the part background. The text size is given in pixels from
     * dpx(30), so it scales with the same conversion as the padding and margins.
     */
    private void addBodyPartTagItem(String content, int leftMargin) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpx(30));
        textView.setTextColor(color(R.color.white));
        textView.setText(content);
        textView.setPadding(dpx(20), dpx(4), dpx(20), dpx(4));
        textView.setBackgroundResource(R.drawable.bg_tag_part);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = leftMargin;
        mLlTags.addView(textView, layoutParams);
    }

    /**
     * Same styling as the body-part tag except for the function background.
     */
    private void addFunctionTagItem(String content, int leftMargin) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpx(30));
        textView.setTextColor(color(R.color.white));
        textView.setText(content);
        textView.setPadding(dpx(20), dpx(4), dpx(20), dpx(4));
        textView.setBackgroundResource(R.drawable.bg_tag_function);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = leftMargin;
        mLlTags.addView(textView, layoutParams);
    }

    private void showDownLoadDialog() {
        // Posted to the UI thread because it is called from SDK download callbacks. It closes the
        // small loading dialog first, so only one dialog shows, creates the progress dialog on
        // first use and resets it to 0.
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

    private void setDownLoadProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress that arrives after the dialog was dismissed, by back or by onResume, is
                // dropped.
                if (norLoadingDIalog != null && norLoadingDIalog.isShowing()) {
                    norLoadingDIalog.setProgress(progress);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a download dialog left open by the complete path (goConfirmPage does not close
        // it) when the screen comes back, and puts focus back on the grid.
        hideDownLoadDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // eventParams comes from BaseActivity; the page visit is tagged with this course id as
        // categoryId on every pause.
        eventParams.put("categoryId", mCourseId);
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }

    private void hideDownLoadDialog() {
        if (norLoadingDIalog != null && norLoadingDIalog.isShowing()) {
            norLoadingDIalog.dismiss();
        }
        // Focus is requested even when no dialog was open, so remote-control navigation always
        // returns to the items.
        mHgvPlanItems.requestFocus();
    }

    private boolean isDownLoadDialogShowing() {
        if (norLoadingDIalog == null) {
            return false;
        }
        return norLoadingDIalog.isShowing();
    }

    /**
     * The sticky event stamps the time this download request began. The group item's materialId is
     * used as the video id, and the SDK answers through MyNeedDownloadListener.
     */
    private void downLoadGroupVideo(String videoId) {
        StickyEventUtil.sendEvent(new VideoDownloadTimeStickEvent(System.currentTimeMillis()));
        HealthSportCoachSdk.getInstance().initGroupVideoFile(GlobalUtils.getUserInfo().userId, mCourseId, videoId, new MyNeedDownloadListener(this));
    }

    /**
     * Reached from both the no-download path and the download-complete callback; synchronized
     * keeps the two from running at once. lessonName and the length come from the selected item's
     * moduleInfo, e.g. videoTimeLen "45" gives 45, while an empty or non-numeric value leaves 0.
     * The mode is read from the switch at this moment.
     */
    private synchronized void goConfirmPage(String videoInfoJson) {
        String lessonName = null;
        int lessonTimeLength = 0;
        if (currentPlaninfoBean != null && currentPlaninfoBean.moduleInfo != null) {
            lessonName = currentPlaninfoBean.moduleInfo.getString("moduleName");
            String videoTimeLenStr = currentPlaninfoBean.moduleInfo.getString("videoTimeLen");
            if (!TextUtils.isEmpty(videoTimeLenStr)) {
                try {
                    lessonTimeLength = Integer.parseInt(videoTimeLenStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        DialogUtils.toSport(courseType, attitudeLabel, hasCamera, mContext, videoInfoJson, lessonName, lessonTimeLength, swvMode.isAiMode(), currentSkinName);
    }

    private void downLoadDebrsiVideo(String courseId, String moduleId, String moduleType, String courseSeq) {
        StickyEventUtil.sendEvent(new VideoDownloadTimeStickEvent(System.currentTimeMillis()));
        // Types "3" and "4" share one SDK call and "5" has its own; everything else, in practice
        // type "2", uses initVideoFile, which alone takes moduleType and courseSeq.
        if ("3".equals(courseType) || "4".equals(courseType)) {
            HealthSportCoachSdk.getInstance().initJwVideoFile(GlobalUtils.getUserInfo().userId, courseId, moduleId, new MyNeedDownloadListener(this));
        } else if ("5".equals(courseType)) {
            HealthSportCoachSdk.getInstance().initLDVideoFile(GlobalUtils.getUserInfo().userId, courseId, moduleId, new MyNeedDownloadListener(this));
        } else {
            HealthSportCoachSdk.getInstance().initVideoFile(GlobalUtils.getUserInfo().userId, courseId, moduleId, moduleType, courseSeq, new MyNeedDownloadListener(this));
        }
    }

    private void setGroupListView(List<DayPlanInfoBean> moduleList) {
        // Used only for course type "1"; each bind converts the item's moduleInfo JSON into a
        // GroupModuleBean.
        bridgeAdapter = new BaseArrayBridgeAdapter<DayPlanInfoBean>(moduleList, new BasePresenter<DayPlanInfoBean>(R.layout.item_normal_plan) {
            @Override
            public void convert(BaseViewHolder holder, final DayPlanInfoBean data, final int position) {
                // Every card gets a fixed 416 x 264 dp size, whatever the item layout declares.
                holder.convertView.setLayoutParams(new ViewGroup.LayoutParams(dpx(416), dpx(264)));
                final GroupModuleBean moduleBean = data.moduleInfo.toJavaObject(GroupModuleBean.class);
                ImageView ivActionBg = (ImageView) holder.getView(R.id.riv_plan_image);
                if (!TextUtils.isEmpty(moduleBean.imageUrl)) {
                    ImageLoadHelper.loadRoundImage(ivActionBg, moduleBean.imageUrl, dpx(16));
                }
                View vipIcon = holder.getView(R.id.txt_charge);
                // courseVipStatus only toggles the badge; chargeStatus, checked on click, decides
                // whether playback is blocked.
                if ("1".equals(data.courseVipStatus)) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                final TextView tvActionName = (TextView) holder.getView(R.id.rtv_action_name);
                tvActionName.setText(moduleBean.moduleName);
                holder.convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> eventParams = new HashMap<>();
                        eventParams.put("courseId", moduleBean.materialId);
                        eventParams.put("categoryId", mCourseId);
                        // Each card reports its own button id, e.g. position 2 sends
                        // "btn_jh_item_2" with the material id and the course id.
                        AnalyticsUtil.addButtonClickEvent("btn_jh_item_" + position, eventParams);
                        if ("1".equals(data.chargeStatus)) {
                            VipActivity.startSelf(mContext);
                        } else {
                            // In normal mode the camera is not checked and hasCamera keeps its
                            // last value.
                            if (!swvMode.isAiMode()) {
                                showNorLoading();
                                downLoadGroupVideo(moduleBean.materialId);
                            } else {
                                cameraCheckHelper.checkCamera(new ObserverAdapter<Integer>() {
                                    @Override
                                    public void onNext(Integer checkResult) {
                                        switch (checkResult) {
                                            case 0:
                                                // 有摄像头
                                                hasCamera = true;
                                                showNorLoading();
                                                downLoadGroupVideo(moduleBean.materialId);
                                                break;
                                            case 1:
                                                // 无摄像头，仅团操和碎片课程按普通模式继续
                                                hasCamera = false;
                                                // This list is built only when courseType is "1", so
                                                // here the check always lets the download go on in
                                                // normal mode.
                                                if ("1".equals(courseType) || "2".equals(courseType)) {
                                                    showNorLoading();
                                                    downLoadGroupVideo(moduleBean.materialId);
                                                }
                                                break;
                                            case 2:
                                                // 前往商城
                                                hasCamera = false;
                                                // The mall event is posted before leaving this
                                                // screen for the main activity.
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
                    }
                });
                holder.convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // The focused card grows to 1.1x and its title scrolls as a marquee
                            // that repeats without limit (-1).
                            v.animate().scaleX(1.1f).scaleY(1.1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                            tvActionName.setSelected(true);
                            tvActionName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            tvActionName.setMarqueeRepeatLimit(-1);
                        } else {
                            // When includeFocus() is false only the scale is reset and the title
                            // keeps its marquee state; otherwise the marquee is stopped and the
                            // title is cut with an ellipsis at the end.
                            if (!mHgvPlanItems.includeFocus()) {
                                v.animate().scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                            } else {
                                v.animate().scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                                tvActionName.setSelected(false);
                                tvActionName.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    }
                });
            }
        });

        mHgvPlanItems.setAdapter(bridgeAdapter);
    }

    private void setDebrsiListView(List<DayPlanInfoBean> dayPlanList) {
        // Used for course types "2" to "5"; each bind converts moduleInfo into a DebrsiModuleBean,
        // whose image and id fields differ from the group bean.
        bridgeAdapter = new BaseArrayBridgeAdapter<DayPlanInfoBean>(dayPlanList, new BasePresenter<DayPlanInfoBean>(R.layout.item_normal_plan) {
            @Override
            public void convert(BaseViewHolder holder, final DayPlanInfoBean data, final int position) {
                holder.convertView.setLayoutParams(new ViewGroup.LayoutParams(dpx(416), dpx(264)));
                final DebrsiModuleBean moduleBean = data.moduleInfo.toJavaObject(DebrsiModuleBean.class);
                ImageView ivActionBg = (ImageView) holder.getView(R.id.riv_plan_image);
                if (!TextUtils.isEmpty(moduleBean.moduleImageUrl)) {
                    ImageLoadHelper.loadRoundImage(ivActionBg, moduleBean.moduleImageUrl, dpx(16));
                }
                View vipIcon = holder.getView(R.id.txt_charge);
                if ("1".equals(data.courseVipStatus)) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                holder.setText(R.id.rtv_action_name, moduleBean.moduleName);
                final TextView tvActionName = (TextView) holder.getView(R.id.rtv_action_name);
                holder.convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The skin is picked before the charge check, so a click that opens the
                        // VIP page still changes currentSkinName.
                        if ("1".equals(moduleBean.moduleBackground)) {
                            currentSkinName = "skin_t20";
                        } else if ("2".equals(moduleBean.moduleBackground)) {
                            currentSkinName = "";
                        } else if ("3".equals(moduleBean.moduleBackground)) {
                            currentSkinName = "";
                        }
                        Map<String, String> eventParams = new HashMap<>();
                        eventParams.put("courseId", moduleBean.moduleId);
                        eventParams.put("categoryId", mCourseId);
                        AnalyticsUtil.addButtonClickEvent("btn_jh_item_" + position, eventParams);
                        if ("1".equals(data.chargeStatus)) {
                            VipActivity.startSelf(mContext);
                        } else {
                            if (!swvMode.isAiMode()) {
                                showNorLoading();
                                // The plan's own course id is passed, not a per-item id, together
                                // with the module id, module type and the day's courseSeq.
                                downLoadDebrsiVideo(mCourseId, moduleBean.moduleId, moduleBean.moduleType, data.courseSeq);
                            } else {
                                cameraCheckHelper.checkCamera(new ObserverAdapter<Integer>() {
                                    @Override
                                    public void onNext(Integer checkResult) {
                                        switch (checkResult) {
                                            case 0:
                                                // 有摄像头
                                                hasCamera = true;
                                                showNorLoading();
                                                downLoadDebrsiVideo(mCourseId, moduleBean.moduleId, moduleBean.moduleType, data.courseSeq);
                                                break;
                                            case 1:
                                                // 无摄像头，仅团操和碎片课程按普通模式继续
                                                hasCamera = false;
                                                // For types "3" to "5", which also use this list, a
                                                // missing camera ends the click with no download.
                                                if ("1".equals(courseType) || "2".equals(courseType)) {
                                                    showNorLoading();
                                                    downLoadDebrsiVideo(mCourseId, moduleBean.moduleId, moduleBean.moduleType, data.courseSeq);
                                                }
                                                break;
                                            case 2:
                                                // 前往商城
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
                    }
                });
                holder.convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.animate().scaleX(1.1f).scaleY(1.1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                            tvActionName.setSelected(true);
                            tvActionName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            tvActionName.setMarqueeRepeatLimit(-1);
                        } else {
                            if (!mHgvPlanItems.includeFocus()) {
                                v.animate().scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                            } else {
                                v.animate().scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                                tvActionName.setSelected(false);
                                tvActionName.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    }
                });
            }
        });
        mHgvPlanItems.setAdapter(bridgeAdapter);
    }

    private void getData() {
        // Every branch sets the camera dialog's two button texts first: types "1" and "2" offer
        // normal-mode training, types "3" to "5" offer only cancel. The branch then subscribes one
        // PlanObserver to the type's request.
        PlanObserver planObserver = new PlanObserver();
        Log.e("_____", mCourseId);
        if ("1".equals(courseType)) {
            cameraCheckHelper.setDialogBtnText("普通模式训练", "前往商城购买");
            CourseApi.getGroupCoursePlanDetail(mContext, mCourseId)
                    .subscribe(planObserver);
        } else if ("2".equals(courseType)) {
            cameraCheckHelper.setDialogBtnText("普通模式训练", "前往商城购买");
            CourseApi.getDebrisCoursePlanDetail(mContext, mCourseId)
                    .subscribe(planObserver);
        } else if ("3".equals(courseType)) {
            cameraCheckHelper.setDialogBtnText("取消", "前往商城购买");
            CourseApi.getJWCoursePlanDetail(mContext, mCourseId)
                    .subscribe(planObserver);
        } else if ("4".equals(courseType)) {
            cameraCheckHelper.setDialogBtnText("取消", "前往商城购买");
            CourseApi.getStandardJWCoursePlanDetail(mContext, mCourseId)
                    .subscribe(planObserver);
        } else if ("5".equals(courseType)) {
            cameraCheckHelper.setDialogBtnText("取消", "前往商城购买");
            CourseApi.getStandardLDCoursePlanDetail(mContext, mCourseId)
                    .subscribe(planObserver);
        }
    }

    @Override
    public void onBackPressed() {
        // Any SDK download is stopped first. If the progress dialog was open, back only closes it
        // and the screen stays; otherwise normal back handling runs.
        HealthSportCoachSdk.getInstance().stopDownLoad();
        if (isDownLoadDialogShowing()) {
            hideDownLoadDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The small loading dialog is closed whenever the screen stops, e.g. while the sport page
        // is in front.
        hideNorLoading();
    }

    private void showNorLoading() {
        // Created on first use. The dismiss listener is set only when the dialog is not already
        // showing, so repeated calls do not show it twice.
        if (smallLoadingDialog == null) {
            smallLoadingDialog = new SmallLoadingDialog(mContext);
        }
        if (!smallLoadingDialog.isShowing()) {
            smallLoadingDialog.setOnDismissListener(new SmallLoadingDialog.OnDismissListener() {
                @Override
                public void onInitiativeDismiss() {
                    // 用户主动取消对话框时，取消网络请求
                    HttpUtils.closeAll();
                }
            });
            smallLoadingDialog.show();
        }
    }

    private SmallLoadingDialog smallLoadingDialog;

    private void hideNorLoading() {
        // The isDestroyed check keeps dismiss from running against a destroyed activity's window.
        if (smallLoadingDialog != null && smallLoadingDialog.isShowing() && !isDestroyed()) {
            smallLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the need-download listener from the SDK singleton when the activity goes away.
        HealthSportCoachSdk.getInstance().removeNeedDownloadListener();
    }

    /**
     * Parses the detail under a key that depends on the type: "gymnasticsInfo" for "1",
     * "courseInfo" for "2" and "5", "hipHopInfoVO" for "3" and "4". Only types "1" and "2" show
     * the mode switch. attitudeLabel and setViews run after the list is built, because they need
     * planDetailBean.
     */
    class PlanObserver extends NetWorkObserver {
        @Override
        public void onSusscess(JSONObject object) {
            super.onSusscess(object);
            Log.e("_____", JSON.toJSONString(object));
            hideLoading();
            if ("1".equals(courseType)) {
                swvMode.setVisibility(View.VISIBLE);
                planDetailBean = JSON.parseObject(object.getString("gymnasticsInfo"), PlanDetailBean.class);
                setGroupListView(planDetailBean.dayPlans);
            } else if ("2".equals(courseType)) {
                swvMode.setVisibility(View.VISIBLE);
                planDetailBean = JSON.parseObject(object.getString("courseInfo"), PlanDetailBean.class);
                setDebrsiListView(planDetailBean.dayPlans);
            } else if ("3".equals(courseType)) {
                swvMode.setVisibility(View.GONE);
                planDetailBean = JSON.parseObject(object.getString("hipHopInfoVO"), PlanDetailBean.class);
                setDebrsiListView(planDetailBean.dayPlans);
            } else if ("4".equals(courseType)) {
                swvMode.setVisibility(View.GONE);
                planDetailBean = JSON.parseObject(object.getString("hipHopInfoVO"), PlanDetailBean.class);
                setDebrsiListView(planDetailBean.dayPlans);
            } else if ("5".equals(courseType)) {
                swvMode.setVisibility(View.GONE);
                planDetailBean = JSON.parseObject(object.getString("courseInfo"), PlanDetailBean.class);
                setDebrsiListView(planDetailBean.dayPlans);
            }
            attitudeLabel = planDetailBean.getAttitudeLabel();
            setViews();
        }

        @Override
        public void onFail(Throwable e, String message) {
            super.onFail(e, message);
            // On failure only the loading state is cleared; views from any earlier load stay as
            // they were.
            hideLoading();
        }
    }

    /**
     * Receives download progress for one video. It holds the activity weakly and acts only while
     * the activity exists and is not destroyed. videoInfoJson is captured at the need-download
     * step and passed on when the download completes.
     */
    static class MyIDownloadListener implements HealthSportCoachSdk.IDownloadListener {
        private WeakReference<NormalPlanDetailActivity> weakReference;
        private String videoInfoJson;

        MyIDownloadListener(NormalPlanDetailActivity activity, String videoInfoJson) {
            weakReference = new WeakReference<>(activity);
            this.videoInfoJson = videoInfoJson;
        }

        @Override
        public void downloadStart() {
        }

        @Override
        public void downloadProgress(float progress) {
            NormalPlanDetailActivity activity = weakReference.get();
            if (activity != null && !activity.isDestroyed()) {
                // Progress is cut to a whole number, e.g. 42.7 becomes 42.
                activity.setDownLoadProgress((int) progress);
            }
        }

        @Override
        public void downloadComplete() {
            NormalPlanDetailActivity activity = weakReference.get();
            if (activity != null && !activity.isDestroyed()) {
                // Opens the sport step without closing the progress dialog; onResume closes it
                // when the user returns.
                activity.goConfirmPage(videoInfoJson);
            }
        }

        @Override
        public void downloadError(int errCode, String msg) {
            NormalPlanDetailActivity activity = weakReference.get();
            if (activity != null && !activity.isDestroyed()) {
                // On error the dialog is closed and focus returns to the grid; no message is
                // shown.
                activity.hideDownLoadDialog();
            }
        }
    }

    /**
     * Receives the SDK's answer to whether a video must be fetched first, holding the activity
     * weakly so a pending answer does not keep it alive.
     */
    static class MyNeedDownloadListener implements HealthSportCoachSdk.NeedDownloadListener {

        private WeakReference<NormalPlanDetailActivity> weakReference;

        public MyNeedDownloadListener(NormalPlanDetailActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onNeedDownload(boolean needDownload, String videoInfoJson) {
            NormalPlanDetailActivity activity = weakReference.get();
            // Answers that arrive after the activity is gone are dropped.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            com.health.aisportcoach.util.MLog.d("downLoadVidoInfo", "needDownload = " + needDownload + ",videoInfoJson = " + videoInfoJson);
            if (needDownload) {
                //需要下载
                activity.showDownLoadDialog();
                HealthSportCoachSdk.getInstance().setDownloadListener(new MyIDownloadListener(activity, videoInfoJson));
                HealthSportCoachSdk.getInstance().downLoadVideo();
            } else {
                //不需要下载，直接进入确认页
                activity.hideNorLoading();
                activity.goConfirmPage(videoInfoJson);
            }
        }

        @Override
        public void onNeedDownloadError(int errCode, String msg) {
            NormalPlanDetailActivity activity = weakReference.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            activity.hideNorLoading();
            activity.hideDownLoadDialog();
            com.health.aisportcoach.util.MLog.d("downLoadVidoInfo", "errCode = " + errCode + ",errMsg = " + msg);
            // The error message is read as JSON; only retCode "-2" gives a network toast, and
            // every other code just closes the dialogs.
            JSONObject json = JSONObject.parseObject(msg);
            if (json.containsKey("retCode") && "-2".equals(json.getString("retCode"))) {
                ToastUtils.getInstance().customToast("网络异常");
            }
        }
    }
}
