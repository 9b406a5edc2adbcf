/*
 * Shows the health-evaluation tab. A HealthDataHelper loads the evaluation index, and every result
 * it returns goes through setJsonObjectData, which parses it into EvaIndexBean and shows either
 * the empty "start evaluation" panel or the result panel with score, percentage, description and
 * three action tiles. Reloads are triggered from onResume, upDatePage and an EvaSaveSuccessEvent,
 * and all of them use the helper created in onViewCreateFinish, so that method has to run first.
 * When the course's finishStatus is "2", each tile opens an expiry dialog before doing its usual
 * action.
 */
package com.health.aisportcoach.ui.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.bean.EvaIndexBean;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.base.BaseFragment;
import com.health.aisportcoach.event.EvaSaveSuccessEvent;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.BrowserActivity;
import com.health.aisportcoach.ui.activity.DietActivity;
import com.health.aisportcoach.ui.activity.HealthEvaActivity;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.healthplan.HealthSportPlanDetailActivity;
import com.health.aisportcoach.ui.dialog.NorHorizontalButtonDialog;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.cache.HealthDataHelper;
import com.health.aisportcoach.util.cache.OnDataListener;
import com.health.aisportcoach.widgets.FocusConstraintLayout;
import com.health.aisportcoach.widgets.flyco.RoundTextView;
import com.health.videoplay.util.DrawableCreator;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 健康评估
 */
public class NavHealthEvaFragment extends BaseFragment {
    private TextView mTvStartEva;
    private ConstraintLayout mCtlNoEva;
    private ImageView mIvHeadImg;
    private TextView mTvEvaScore;
    private RoundTextView mRtvEvaStatus;
    private TextView mTvPeople;
    private TextView mTvReRva;
    private ConstraintLayout mCtlHasEva;
    private FocusConstraintLayout mCtlCheckReport;
    private FocusConstraintLayout mCtlCheckDiet;
    private FocusConstraintLayout mCtlCheckSport;
    private ConstraintLayout mCtlTop;
    private ImageView mIvEvaImg;
    private ImageView mIvRightImage;
    private HealthDataHelper mHealthDataHelper;
    /**
     * Recomputed on every parse. It is true only when the response has a reportInfo with a
     * non-empty resultId, which decides which of the two panels is shown.
     */
    private boolean hasEva = true;
    /**
     * Holds the last parsed response and is replaced on each data callback. The dialog's
     * right-button handler reads this field rather than a captured copy.
     */
    private EvaIndexBean indexBean;
    //0:查看报告，1：去吃 2：去运动
    private NorHorizontalButtonDialog planFinishDialog;

    /**
     * Copied from reportInfo in setHasEvaLayout. The report tile and dialog option 0 open the web
     * report only when this is non-empty.
     */
    private String resultId;

    @Override
    public void findViews() {
        mTvStartEva = (TextView) mRootView.findViewById(R.id.tv_start_eva);
        mCtlNoEva = (ConstraintLayout) mRootView.findViewById(R.id.ctl_no_eva);
        mIvHeadImg = (ImageView) mRootView.findViewById(R.id.iv_head_img);
        mTvEvaScore = (TextView) mRootView.findViewById(R.id.tv_eva_score);
        mRtvEvaStatus = (RoundTextView) mRootView.findViewById(R.id.rtv_eva_status);
        mTvPeople = (TextView) mRootView.findViewById(R.id.tv_people);
        mTvReRva = (TextView) mRootView.findViewById(R.id.tv_re_rva);
        mCtlHasEva = (ConstraintLayout) mRootView.findViewById(R.id.ctl_has_eva);
        mIvEvaImg = (ImageView) mRootView.findViewById(R.id.iv_eva_img);
        mIvRightImage = (ImageView) mRootView.findViewById(R.id.iv_right_image);
        mCtlTop = (ConstraintLayout) mRootView.findViewById(R.id.ctl_top);
        mCtlCheckReport = (FocusConstraintLayout) mRootView.findViewById(R.id.ctl_check_report);
        mCtlCheckDiet = (FocusConstraintLayout) mRootView.findViewById(R.id.ctl_check_diet);
        mCtlCheckSport = (FocusConstraintLayout) mRootView.findViewById(R.id.ctl_check_sport);

    }

    /**
     * Asks the helper to fetch again. The result arrives through the OnDataListener set in
     * onViewCreateFinish, not as a return value.
     */
    @Override
    public void upDatePage() {
        super.upDatePage();
        mHealthDataHelper.upDateInfo();
    }

    public static NavHealthEvaFragment newInstance() {
        return new NavHealthEvaFragment();
    }

    /**
     * Runs on the main thread after an evaluation is saved, so the tab re-fetches and can switch
     * from the empty panel to the result panel without being resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvaSaveSuccessEvent event) {
        mHealthDataHelper.upDateInfo();
    }

    /**
     * Gives the top card and the three tiles rounded backgrounds with dpx(8) corners. The top card
     * is white with alpha 0x0d (13/255, about 5% opaque), and each tile gets its own two-color
     * gradient.
     */
    private void setDrawales() {
        mCtlTop.setBackground(new DrawableCreator.Builder().setCornersRadius(dpx(8)).setSolidColor(Color.parseColor("#0dffffff")).build());
        mCtlCheckReport.setBackground(new DrawableCreator.Builder().setCornersRadius(dpx(8)).setGradientColor(Color.parseColor("#2462DF"), Color.parseColor("#427EF5")).build());
        mCtlCheckDiet.setBackground(new DrawableCreator.Builder().setCornersRadius(dpx(8)).setGradientColor(Color.parseColor("#DD611F"), Color.parseColor("#E69B26")).build());
        mCtlCheckSport.setBackground(new DrawableCreator.Builder().setCornersRadius(dpx(8)).setGradientColor(Color.parseColor("#0BB2AD"), Color.parseColor("#16C89F")).build());
    }


    @Override
    protected void onViewCreateFinish() {
        // Must be created before the listener is attached and before onResume calls resumeData on
        // it.
        mHealthDataHelper = new HealthDataHelper(mContext);
        setDrawales();
        ImageLoadHelper.loadImage(mIvEvaImg, R.drawable.img_dzjkfa);
        ImageLoadHelper.loadImage(mIvRightImage, R.drawable.standard_img_jkcp_pic);
        // Local-cache and network results are handled the same way, so whichever arrives later
        // decides the layout shown.
        mHealthDataHelper.setOnDataListener(new OnDataListener() {
            @Override
            public void onLocalData(JSONObject jsonObject) {
                setJsonObjectData(jsonObject);
            }

            @Override
            public void onNetData(JSONObject jsonObject) {
                setJsonObjectData(jsonObject);
            }

            @Override
            public void onLoading() {
                // The helper drives the loading indicator around each fetch.
                showLoading();
            }

            @Override
            public void onLoadingDone() {
                hideLoading();
            }
        });
    }


    private void setNoEvaLayout() {
        mCtlNoEva.setVisibility(View.VISIBLE);
        mCtlHasEva.setVisibility(View.GONE);
        // The listener is set again each time this layout is applied, which replaces the earlier
        // one instead of stacking.
        mTvStartEva.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                // A user without a bound mobile number is sent to login. Otherwise the evaluation
                // screen opens with a null argument.
                if (!GlobalUtils.hasMobile()) {
                    LoginActivity.startSelf(mContext);
                    return;
                }
                HealthEvaActivity.startSelf(mContext, null);
            }
        });
    }


    private void setHasEvaLayout(EvaIndexBean indexBean) {
        mCtlNoEva.setVisibility(View.GONE);
        mCtlHasEva.setVisibility(View.VISIBLE);
        // These listeners capture the indexBean parameter as it was when bound. Each data refresh
        // rebinds them with the new bean.
        mCtlCheckReport.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                // finishStatus "2" shows the expiry dialog with type 0 instead of opening the
                // report directly.
                if (indexBean != null && indexBean.courseFinishInfo != null && "2".equals(indexBean.courseFinishInfo.finishStatus)) {
                    showPlanFinishDialog(0);
                } else {
                    if (!TextUtils.isEmpty(resultId)) {
                        if (GlobalUtils.isDebug()) {
                            // The URL is built from the base returned by GlobalUtils.serverOr,
                            // given a default host, plus a query and a fragment. For example,
                            // userId 42 and resultId r1 give base +
                            // "coach/?userId=42&resultId=r1#/report". Debug builds use the http
                            // dev host as that default.
                            BrowserActivity.startSelf(mContext, String.format(GlobalUtils.serverOr("http://dev.coach-host.example/") + "coach/?userId=%s&resultId=%s#/report", GlobalUtils.getUserInfo().userId, resultId));
                        } else {
                            BrowserActivity.startSelf(mContext, String.format(GlobalUtils.serverOr("https://coach-host.example/") + "coach/?userId=%s&resultId=%s#/report", GlobalUtils.getUserInfo().userId, resultId));
                        }
                    }
                }
            }
        });
        mCtlCheckDiet.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                if (indexBean != null && indexBean.courseFinishInfo != null && "2".equals(indexBean.courseFinishInfo.finishStatus)) {
                    showPlanFinishDialog(1);
                } else {
                    DietActivity.startSelf(mContext);
                }
            }
        });
        mCtlCheckSport.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                if (indexBean != null && indexBean.courseFinishInfo != null && "2".equals(indexBean.courseFinishInfo.finishStatus)) {
                    showPlanFinishDialog(2);
                } else {
                    // Without a resultId in reportInfo, the sport tile does nothing.
                    if (indexBean != null && indexBean.reportInfo != null && !TextUtils.isEmpty(indexBean.reportInfo.resultId)) {
                        HealthSportPlanDetailActivity.startSelf(mContext, indexBean.reportInfo.resultId);
                    }
                }
            }
        });

        // The re-evaluate link follows the same login check as the start button in the empty
        // layout.
        mTvReRva.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                if (!GlobalUtils.hasMobile()) {
                    LoginActivity.startSelf(mContext);
                    return;
                }
                HealthEvaActivity.startSelf(mContext, null);
            }
        });
        // Listeners are bound before this check, so the tiles stay clickable even when there is
        // nothing to fill in.
        if (indexBean == null) {
            return;
        }
        // Avatar and report texts are filled independently, so a missing section leaves only its
        // own views unchanged.
        if (indexBean.userInfo != null) {
            ImageLoadHelper.loadCircleImage(mIvHeadImg, indexBean.userInfo.avatar);
        }
        if (indexBean.reportInfo != null) {
            resultId = indexBean.reportInfo.resultId;
            mTvEvaScore.setText(indexBean.reportInfo.mergeScore);
            // radio is shown as a percentage, so a radio of 85 displays "85%".
            mTvPeople.setText(indexBean.reportInfo.radio + "%");
            mRtvEvaStatus.setText(indexBean.reportInfo.mergeDesc);
        }
    }

    /**
     * The dialog is created once and reused. While it is showing, further clicks are ignored, so
     * its buttons are not rebound under the user.
     */
    private void showPlanFinishDialog(int type) {
        if (planFinishDialog == null) {
            planFinishDialog = new NorHorizontalButtonDialog(mContext);
        }
        if (!planFinishDialog.isShowing()) {
            // The left button ("重新定制", re-customize) starts a new evaluation. The right button
            // ("取消", cancel) still runs the tile's normal action, chosen by type.
            planFinishDialog.setDialogInfo("您的28天定制方案已到期，是否重新\n定制我的健康方案？", "", "重新定制", "取消", new NorHorizontalButtonDialog.OnButtonClickListener() {
                @Override
                public void onLeftClick() {
                    HealthEvaActivity.startSelf(mContext, null);
                }

                @Override
                public void onRightClick() {
                    // type 0 opens the report, 1 opens diet, and any other value opens the sport
                    // plan.
                    if (type == 0) {
                        if (!TextUtils.isEmpty(resultId)) {
                            if (GlobalUtils.isDebug()) {
                                BrowserActivity.startSelf(mContext, String.format(GlobalUtils.serverOr("http://dev.coach-host.example/") + "coach/?userId=%s&resultId=%s#/report", GlobalUtils.getUserInfo().userId, resultId));
                            } else {
                                BrowserActivity.startSelf(mContext, String.format(GlobalUtils.serverOr("https://coach-host.example/") + "coach/?userId=%s&resultId=%s#/report", GlobalUtils.getUserInfo().userId, resultId));
                            }
                        }
                    } else if(type == 1) {
                        DietActivity.startSelf(mContext);
                    }else{
                        // Reads the indexBean field, so it uses the latest parsed response rather
                        // than the bean the tile captured.
                        if (indexBean != null && indexBean.reportInfo != null && !TextUtils.isEmpty(indexBean.reportInfo.resultId)) {
                            HealthSportPlanDetailActivity.startSelf(mContext, indexBean.reportInfo.resultId);
                        }
                    }
                }
            }, NorHorizontalButtonDialog.FocusButton.LEFT, true);
            planFinishDialog.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_eva;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the evaluation index on every resume, with no request parameters. The same
        // endpoint path is passed as both the first and third argument.
        mHealthDataHelper.resumeData("v3/ai/sports/coach/health/evaluation/result/index.do", new HashMap<>(), "v3/ai/sports/coach/health/evaluation/result/index.do");
    }

    /**
     * A null object is ignored, which leaves the previously shown layout and bean in place.
     */
    private void setJsonObjectData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // fastjson maps the JSON fields onto EvaIndexBean by name.
            indexBean = jsonObject.toJavaObject(EvaIndexBean.class);
            // For example, a reportInfo with resultId "" or no reportInfo at all gives false and
            // the empty panel, while resultId "r1" gives the result panel.
            hasEva = indexBean != null && indexBean.reportInfo != null && !TextUtils.isEmpty(indexBean.reportInfo.resultId);
            if (hasEva) {
                setHasEvaLayout(indexBean);
            } else {
                setNoEvaLayout();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending loads so callbacks do not reach views after the fragment is destroyed.
        mHealthDataHelper.cancelData();
    }
}
