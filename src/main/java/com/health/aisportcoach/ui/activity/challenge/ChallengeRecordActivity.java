/*
 * Lists the user's challenge records page by page in a grid that asks for more as the user nears
 * its end. Three fields, isRequseting, pageNum and isHasMore, gate getChallengeRecordData so that
 * only one request runs at a time, pages advance by one and loading stops after a short page.
 * onCreated resets that state, starts the first request and attaches the adapter, and onLoadMore
 * from the grid calls the same method for later pages.
 */
package com.health.aisportcoach.ui.activity.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.ChallengeApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.ui.bean.ChallengeRecordBean;
import com.health.aisportcoach.ui.presenter.SportRecordPresenter;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.LoadMoreVerticalGridView;

import java.util.ArrayList;
import java.util.List;

public class ChallengeRecordActivity extends BaseActivity implements LoadMoreVerticalGridView.OnLoadMoreListener {

    private TextView tvTitle;
    private TextView tvRecordCount;
    private LoadMoreVerticalGridView loadMoreVerticalGridView;

    private BaseArrayBridgeAdapter<ChallengeRecordBean> beanBaseArrayBridgeAdapter;
    private boolean isRequseting;
    private int pageNum;
    private boolean isHasMore;
    /**
     * A page with fewer than 15 records is taken as the last one.
     */
    private static final int PAGE_SIZE = 15;


    @Override
    protected void findViews() {
        tvTitle = findViewById(R.id.tv_title);
        tvRecordCount = findViewById(R.id.tv_record_count);
        loadMoreVerticalGridView = findViewById(R.id.recycler_record);
        loadMoreVerticalGridView.setItemSpacing(dpx(12));
        loadMoreVerticalGridView.setOnLoadMoreListener(this,5);
    }

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, ChallengeRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenge_record;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Reset here so that each new instance starts again from page 1 with loading allowed.
        isRequseting = false;
        pageNum = 0;
        isHasMore = true;

        getChallengeRecordData();
        beanBaseArrayBridgeAdapter = new BaseArrayBridgeAdapter<>(new ArrayList<ChallengeRecordBean>(), new SportRecordPresenter());
        loadMoreVerticalGridView.setAdapter(beanBaseArrayBridgeAdapter);
    }

    private void getChallengeRecordData() {
        // Ignores calls while a request is in flight or after the last page, so repeated load-more
        // triggers cannot request the same page twice.
        if (isRequseting) {
            return;
        }
        if (!isHasMore) {
            return;
        }
        isRequseting = true;
        // pageNum is raised before the request, so pages are 1-based and the full-screen spinner
        // shows only for the first page.
        pageNum++;
        if (pageNum == 1) {
            showLoading();
        }
        ChallengeApi.getChallengeRecord(this, pageNum, PAGE_SIZE).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject jsonObject) {
                super.onSusscess(jsonObject);

                // The count label uses the server's total, not the number of records loaded so
                // far.
                String total = jsonObject.getString("total");
                tvRecordCount.setText("共" + total + "条记录");
                List<ChallengeRecordBean> challengeRecordBeans = JSON.parseArray(jsonObject.getString("challengeRecordList")
                        , ChallengeRecordBean.class);
                if (challengeRecordBeans != null) {
                    beanBaseArrayBridgeAdapter.addNewData(challengeRecordBeans);
                    // A full page of 15 leaves isHasMore true; a page of 7 clears it and tells the
                    // grid that nothing more will load. A null list leaves the flags unchanged.
                    if (challengeRecordBeans.size() < PAGE_SIZE) {
                        isHasMore = false;
                        loadMoreVerticalGridView.loadMoreLast();
                    }
                }

            }

            @Override
            public void onFail(Throwable e, String message) {
                super.onFail(e, message);
                // Rolls the page number back so the next load-more asks for the same page again.
                pageNum--;
                isRequseting = false;
                hideLoading();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Cleared in onComplete and onFail so the guard opens again after either success or
                // failure.
                isRequseting = false;
                // Tells the grid the current load has finished so it can trigger the next one.
                loadMoreVerticalGridView.loadMoreComplete();
                hideLoading();
            }
        });

    }

    @Override
    public void onLoadMore(int skip) {
        getChallengeRecordData();
    }
}
