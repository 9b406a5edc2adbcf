/*
 * Shows the courses of one category in a four-column vertical grid, grouped under sub-category
 * headers. newInstance stores the category id in the arguments, and onViewCreateFinish reads it
 * back. onViewCreateFinish also wires a HealthDataHelper whose listener feeds both local and
 * network JSON into setJsonObjectData and toggles the progress bar. onResume requests the category
 * info for that id each time the page is shown, while upDatePage and payment events ask the helper
 * to refresh. The same id tags the analytics visit recorded in onPause.
 */
package com.health.aisportcoach.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseFragment;
import com.health.aisportcoach.event.PaySuccessEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.adapter.NavSportsCourseAdapter;
import com.health.aisportcoach.ui.bean.CourseInfoBean;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.bean.SubCategoryBean;
import com.health.aisportcoach.util.cache.HealthDataHelper;
import com.health.aisportcoach.util.cache.OnDataListener;
import com.health.aisportcoach.widgets.SpaceItemDecoration;
import com.health.aisportcoach.widgets.tvrecyclerview.TvGridLayoutManager;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 导航页新内容
 */
public class NavSportFragment extends BaseFragment {
    private TvRecyclerView mTvrcView;
    /**
     * Read from the arguments in onViewCreateFinish, then used as the request parameter, in the
     * third resumeData argument and as an analytics value.
     */
    private String mCategoryId;
    private NavSportsCourseAdapter adapter;
    public ProgressBar mPbLoading;
    private HealthDataHelper mHealthDataHelper;

    /**
     * Stores the category id under "categoryId", the same key onViewCreateFinish reads back.
     */
    public static NavSportFragment newInstance(String category) {

        NavSportFragment fragment = new NavSportFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", category);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_content;
    }

    /**
     * Main-thread handler that asks the helper to refresh after a payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        mHealthDataHelper.upDateInfo();
    }

    /**
     * Refreshes through the helper in addition to the base class's own update.
     */
    @Override
    public void upDatePage() {
        super.upDatePage();
        mHealthDataHelper.upDateInfo();
    }

    @Override
    protected void onViewCreateFinish() {
        // Assumes getArguments is non-null, which holds when the fragment comes from newInstance.
        Bundle bundle = getArguments();
        mCategoryId = bundle.getString("categoryId");
        mHealthDataHelper = new HealthDataHelper(mContext);
        // orientation 1 = vertical
        TvGridLayoutManager manager = new TvGridLayoutManager(
                mContext, 4, 1, false);
        mTvrcView.setLayoutManager(manager);
        // Spacing is given in dp and converted by dpx.
        int w = dpx(396);
        int h = dpx(25);
        mTvrcView.addItemDecoration(new SpaceItemDecoration(w, h));
        adapter = new NavSportsCourseAdapter(new ArrayList<MultiDataBean>(),
                mContext, mTvrcView);
        mTvrcView.setAdapter(adapter);
        // With no view cache, course cells are bound again when scrolled back into view.
        mTvrcView.setItemViewCacheSize(0);

        // Both local and network data go through the same parser.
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
        // Example: for category id "12", the request sends categoryId=12 and the third argument
        // becomes the path followed by "12", so each category passes a different value there.
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", mCategoryId);
        mHealthDataHelper.resumeData("v3/ai/sports/coach/category/info.do", params,
                "v3/ai/sports/coach/category/info.do" + mCategoryId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds the category id under the key "categoryGroupId" before the visit event is sent.
        eventParams.put("categoryGroupId", mCategoryId);
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }

    @Override
    public void findViews() {
        mPbLoading = mRootView.findViewById(R.id.pb_loading);
        mTvrcView = mRootView.findViewById(R.id.vertical_gridview);
    }

    /**
     * Returns early, keeping the current rows, if the JSON, its subCategoryList string or the
     * parsed list is null or empty. Example: sub-category X with 2 courses and Y with 1 course
     * give 5 rows: header X, 2 course rows, header Y, 1 course row.
     */
    private void setJsonObjectData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        List<MultiDataBean> list = new ArrayList<>();
        String subCategoryList = jsonObject.getString("subCategoryList");
        if (TextUtils.isEmpty(subCategoryList)) {
            return;
        }
        List<SubCategoryBean> subCategoryBeans = JSON.parseArray(subCategoryList,
                SubCategoryBean.class);
        if (subCategoryBeans != null && !subCategoryBeans.isEmpty()) {
            // Headers here use 2 as the first argument and courses use 1. With the same adapter
            // class, the mall page uses 3 for goods and the subject page uses 4 for subjects.
            for (SubCategoryBean subCategoryBean: subCategoryBeans) {
                list.add(new MultiDataBean(2,
                        4, subCategoryBean.subCategoryName));
                for (CourseInfoBean courseInfoBean: subCategoryBean.courseInfoList) {
                    list.add(new MultiDataBean(1,
                            1, courseInfoBean));
                }
            }
            adapter.setNewDatas(list);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the helper's work when the fragment is destroyed.
        mHealthDataHelper.cancelData();
    }
}
