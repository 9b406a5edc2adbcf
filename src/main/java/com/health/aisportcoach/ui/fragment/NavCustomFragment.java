/*
 * Lists custom training plans in a horizontal grid and opens the right screen when one is clicked.
 * onViewCreateFinish builds the adapter, the listeners and a HealthDataHelper. onResume asks that
 * helper for the course info endpoint, and both its local and network results go through
 * setJsonObjectData, which parses "courseInfoList", drops one type "1" plan and refreshes the
 * adapter. Plan-state and video-exit events, as well as upDatePage, ask the helper to update
 * again. onDestroy removes the listeners and cancels the helper's work.
 */
package com.health.aisportcoach.ui.fragment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.base.BaseBridgeAdapter;
import com.health.aisportcoach.base.BaseFragment;
import com.health.aisportcoach.event.PlanStateChangedEvent;
import com.health.aisportcoach.event.VideoExitEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.CustomPlanDetailActivity;
import com.health.aisportcoach.ui.activity.EvaQustionsActivity;
import com.health.aisportcoach.ui.activity.LoginActivity;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.bean.CustomPlanBean;
import com.health.aisportcoach.ui.presenter.CustomPlanImageItemPresenter;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.cache.HealthDataHelper;
import com.health.aisportcoach.util.cache.OnDataListener;
import com.health.aisportcoach.widgets.CustomHorizontalGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自定义规划页面
 */

public class NavCustomFragment extends BaseFragment {

    /**
     * Used as the page name for the visit event sent in onPause.
     */
    private final String TAG = this.getClass().getSimpleName();
    private BaseArrayBridgeAdapter<CustomPlanBean> bridgeAdapter;
    private CustomHorizontalGridView mHgvCustomPlan;
    private List<CustomPlanBean> planBeans;
    private int currentPostion = 0;
    private HealthDataHelper mHealthDataHelper;
    private ImageView mIvTarget;
    private ImageView mTvCustomTitle;

    public static NavCustomFragment newInstance() {
        NavCustomFragment fragment = new NavCustomFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlanStateChangedEvent event) {
        mHealthDataHelper.upDateInfo();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoExitEvent event) {
        mHealthDataHelper.upDateInfo();
    }

    @Override
    public void upDatePage() {
        super.upDatePage();
        mHealthDataHelper.upDateInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav_custom;
    }

    @Override
    public void findViews() {
        mHgvCustomPlan = mRootView.findViewById(R.id.hgv_custom_plan);
        mIvTarget = mRootView.findViewById(R.id.iv_target);
        mTvCustomTitle = mRootView.findViewById(R.id.tv_custom_title);

    }

    @Override
    protected void onViewCreateFinish() {
        // The event handlers, upDatePage, onResume and onDestroy all call this helper, which is
        // created here.
        mHealthDataHelper = new HealthDataHelper(mContext);
        ImageLoadHelper.loadImage(mIvTarget, R.drawable.standard_img_dzfa_pic);
        ImageLoadHelper.loadImage(mTvCustomTitle, R.drawable.standard_img_dzfa);
        // The adapter starts empty and gets its list only when setJsonObjectData runs.
        bridgeAdapter = new BaseArrayBridgeAdapter(new ArrayList<>(), new CustomPlanImageItemPresenter(mHgvCustomPlan));
        mHgvCustomPlan.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                currentPostion = position;
                setViews(position);
            }
        });

        bridgeAdapter.setOnItemViewClickedListener(new BaseBridgeAdapter.OnBaseItemViewClickedListener<CustomPlanBean>() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, CustomPlanBean item, int position) {

                Map<String, String> map = new HashMap<>();
                // Guards against clicks that arrive while the list is null, empty or shorter than
                // the clicked position.
                if (planBeans == null || planBeans.size() <= 0) return;
                if (position < 0 || position >= planBeans.size()) return;
                // The whole clicked plan is serialized to JSON and passed to whichever activity
                // opens next.
                String category = JSON.toJSONString(item);
                //埋点
                map.put("categoryId", item.courseId);
                // The event name carries the position, so the third card sends "btn_dzjh_2" with
                // categoryId set to that plan's courseId.
                AnalyticsUtil.addButtonClickEvent("btn_dzjh_" + position, map);

                // Status "0" plans never reach the detail page; users without a stored mobile go
                // to login first, and the return stops the detail screen from opening.
                if ("0".equals(item.courseStatus)) {
                    //自定义计划生成
                    if (GlobalUtils.hasMobile()) {
                        //已登录，进入测评问题页面
                        EvaQustionsActivity.startSelf(getContext(), category);
                    } else {
                        //进入登录页面
                        LoginActivity.startSelf(mContext);
                    }
                    return;
                }
                //进入详情页面
                CustomPlanDetailActivity.startSelf(mContext, item.courseId, category);
            }
        });
        mHgvCustomPlan.setAdapter(bridgeAdapter);
        mHgvCustomPlan.setHorizontalSpacing(dpx(40));
        mHgvCustomPlan.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Moving left off the grid jumps to the navigation tabs only when the host activity is
        // MainActivity.
        if (getActivity() instanceof MainActivity) {
            mHgvCustomPlan.setNextLeftOutFocusView(((MainActivity) getActivity()).getNavTabView());
        }
        // Local and network payloads share one parsing path, and the helper's loading callbacks
        // drive the fragment's loading indicator.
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
                showLoading();
            }

            @Override
            public void onLoadingDone() {
                hideLoading();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The endpoint path is passed as both the first and the third argument, with an empty
        // parameter map.
        mHealthDataHelper.resumeData("v3/ai/sports/coach/custom/course/info.do", new HashMap<>(), "v3/ai/sports/coach/custom/course/info.do");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }

    private void setViews(int position) {
        // Returns early on a null or empty list or an out-of-range position; for example, position
        // 3 with three plans returns.
        if (planBeans == null || planBeans.size() <= 0) return;
        if (position < 0 || position >= planBeans.size()) return;
        CustomPlanBean info = planBeans.get(position);

    }


    private void setJsonObjectData(JSONObject object) {
        // The result can be null, which the check below and the guards in setViews and the click
        // handler allow for.
        planBeans = JSON.parseArray(object.getString("courseInfoList"), CustomPlanBean.class);
        if (planBeans != null && !planBeans.isEmpty()) {
            // The loop breaks after the first plan with type "1", so at most one plan is removed;
            // for example, types [0, 1, 2] become [0, 2].
            for (int i = 0; i < planBeans.size(); i++) {
                //不显示 type 为 "1" 的计划
                if ("1".equals(planBeans.get(i).type)) {
                    planBeans.remove(i);
                    break;
                }
            }
        }
        bridgeAdapter.setNewData(planBeans);
        bridgeAdapter.notifyDataSetChanged();
        // After each reload the views are set from the first plan.
        setViews(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the grid and adapter listeners and cancels the helper's pending work, so no
        // callback runs after the fragment is destroyed.
        mHgvCustomPlan.setOnChildViewHolderSelectedListener(null);
        bridgeAdapter.setOnItemViewClickedListener(null);
        mHealthDataHelper.cancelData();
    }
}
