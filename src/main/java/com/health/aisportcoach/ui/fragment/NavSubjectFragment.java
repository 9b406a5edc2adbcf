/*
 * Shows one subject's sub-subjects in a three-column vertical grid under a single fixed header.
 * The subject id travels from newInstance through the arguments into onViewCreateFinish. There it
 * is also handed to the adapter, and a listener is registered so local and network JSON both reach
 * setJsonObjectData while the progress bar follows the loading state. onResume requests the
 * subject info for that id on every resume, upDatePage asks the helper to refresh, and onPause
 * tags the visit event with the id.
 */
package com.health.aisportcoach.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseFragment;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.adapter.NavSportsCourseAdapter;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.bean.SubjectBean;
import com.health.aisportcoach.util.cache.HealthDataHelper;
import com.health.aisportcoach.util.cache.OnDataListener;
import com.health.aisportcoach.widgets.SpaceItemDecoration;
import com.health.aisportcoach.widgets.tvrecyclerview.TvGridLayoutManager;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavSubjectFragment extends BaseFragment {
    /**
     * Filled from the arguments in onViewCreateFinish; later sent as the "subjectId" request
     * parameter and analytics value.
     */
    private String mSubjectId;
    private TvRecyclerView mTvrcView;
    private NavSportsCourseAdapter adapter;
    public ProgressBar mPbLoading;
    /**
     * Column count; the fixed header row passes the same 3 as its second argument, and subject
     * rows pass 1.
     */
    private int mCellCount = 3;
    private HealthDataHelper mHealthDataHelper;

    /**
     * Stored under "subSubjectId", the key onViewCreateFinish reads back, while the request and
     * the analytics event use "subjectId".
     */
    public static NavSubjectFragment newInstance(String subject) {

        NavSubjectFragment fragment = new NavSubjectFragment();
        Bundle args = new Bundle();
        args.putString("subSubjectId", subject);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_content;
    }

    @Override
    protected void onViewCreateFinish() {
        Bundle bundle = getArguments();
        // Assumes getArguments is non-null, as set up by newInstance.
        mSubjectId = bundle.getString("subSubjectId");
        mHealthDataHelper = new HealthDataHelper(mContext);
        // orientation 1 = vertical
        TvGridLayoutManager manager = new TvGridLayoutManager(
                mContext, mCellCount, 1, false);
        mTvrcView.setLayoutManager(manager);
        int w = dpx(528);
        int h = dpx(25);
        mTvrcView.addItemDecoration(new SpaceItemDecoration(w, h));
        // Unlike the mall and sport pages, this page passes the subject id to the adapter as an
        // extra constructor argument.
        adapter = new NavSportsCourseAdapter(new ArrayList<MultiDataBean>(),
                mContext, mTvrcView, mSubjectId);
        mTvrcView.setAdapter(adapter);
        // With no view cache, subject cells are bound again when scrolled back into view.
        mTvrcView.setItemViewCacheSize(0);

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
    public void findViews() {
        mPbLoading = mRootView.findViewById(R.id.pb_loading);
        mTvrcView = mRootView.findViewById(R.id.vertical_gridview);
    }

    @Override
    public void upDatePage() {
        super.upDatePage();
        // Refreshes through the helper after the base class's own update.
        mHealthDataHelper.upDateInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> params = new HashMap<>();
        // Example: for subject id "7", the request sends subjectId=7 and the third argument is the
        // path followed by "7".
        params.put("subjectId", mSubjectId);
        mHealthDataHelper.resumeData("v3/ai/sports/coach/subject/info.do", params,
                "v3/ai/sports/coach/subject/info.do" + mSubjectId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds the subject id to eventParams before the visit event is sent.
        eventParams.put("subjectId", mSubjectId);
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }

    /**
     * Returns without touching the adapter if the JSON, its subSubjectList string or the parsed
     * list is null or empty.
     */
    private void setJsonObjectData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String subSubjectList = jsonObject.getString("subSubjectList");
        if (TextUtils.isEmpty(subSubjectList)) {
            return;
        }
        List<SubjectBean> subjectBeans = JSON.parseArray(subSubjectList,
                SubjectBean.class);
        if (subjectBeans != null && !subjectBeans.isEmpty()) {
            List<MultiDataBean> list = new ArrayList<>();
            // Only one header row is added, however many subjects arrive: with 5 subjects the
            // adapter gets 6 rows, this fixed header and then 5 rows of type 4.
            list.add(new MultiDataBean(2,
                    3, "精选专题"));
            for (int i = 0; i < subjectBeans.size(); i++) {
                list.add(new MultiDataBean(4,
                        1, subjectBeans.get(i)));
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
