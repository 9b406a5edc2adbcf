/*
 * Shows mall goods in a two-column vertical grid, grouped under classification headers.
 * onViewCreateFinish builds the grid, the adapter and a HealthDataHelper. The helper's listener
 * sends both local and network JSON into setJsonObjectData and shows or hides the progress bar.
 * onResume asks the helper for the goods list each time the page comes back. setJsonObjectData
 * flattens each group into one header row followed by its goods rows and hands the whole list to
 * the adapter, while main-thread EventBus handlers refresh after a payment and open the detail
 * screen on a goods click.
 */
package com.health.aisportcoach.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseFragment;
import com.health.aisportcoach.event.MallGoodsEvent;
import com.health.aisportcoach.event.PaySuccessEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.activity.MallGoodsDetailActivity;
import com.health.aisportcoach.ui.adapter.NavSportsCourseAdapter;
import com.health.aisportcoach.ui.bean.GoodsBean;
import com.health.aisportcoach.ui.bean.MallBean;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.util.cache.HealthDataHelper;
import com.health.aisportcoach.util.cache.OnDataListener;
import com.health.aisportcoach.widgets.SpaceItemDecoration;
import com.health.aisportcoach.widgets.tvrecyclerview.TvGridLayoutManager;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavMallFragment extends BaseFragment {

    private TvRecyclerView mTvrcView;
    private NavSportsCourseAdapter adapter;
    /**
     * Column count for the grid layout manager; setJsonObjectData passes the same value 2 as the
     * second argument of each header row, while goods rows pass 1.
     */
    private int mMallCellCount = 2;
    private HealthDataHelper mHealthDataHelper;
    public ProgressBar mPbLoading;

    /**
     * The arguments bundle stays empty because the goods list request needs no id.
     */
    public static NavMallFragment newInstance() {

        NavMallFragment fragment = new NavMallFragment();
        Bundle args = new Bundle();
       fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs on the main thread and asks the helper to refresh after a payment; it relies on
     * onViewCreateFinish having already created mHealthDataHelper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        mHealthDataHelper.upDateInfo();
    }

    @Override
    protected void onViewCreateFinish() {
        // Created here, so onResume, onDestroy and the payment handler all depend on this method
        // running first; it also relies on findViews having set mTvrcView.
        mHealthDataHelper = new HealthDataHelper(mContext);
        // orientation 1 = vertical
        TvGridLayoutManager manager = new TvGridLayoutManager(
                mContext, mMallCellCount, 1, false);
        mTvrcView.setLayoutManager(manager);
        // Spacing is given in dp and converted by dpx before building the decoration.
        int w = dpx(796);
        int h = dpx(40);
        mTvrcView.addItemDecoration(new SpaceItemDecoration(w, h));
        adapter = new NavSportsCourseAdapter(new ArrayList<MultiDataBean>(),
                mContext, mTvrcView);
        mTvrcView.setAdapter(adapter);
        // Zero stops RecyclerView from keeping off-screen item views in its cache, so items
        // scrolled back into view are bound by the adapter again.
        mTvrcView.setItemViewCacheSize(0);

        // Local and network results go through the same parsing method, so either source can fill
        // the grid.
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
    public int getLayoutId() {
        return R.layout.fragment_new_content;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first; there are no request parameters, and the
        // path is passed again as the third argument.
        mHealthDataHelper.resumeData("v3/ai/sports/coach/goods/list.do", new HashMap<>(),
                "v3/ai/sports/coach/goods/list.do");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records a page visit with the base class's TAG and eventParams each time the page is
        // left.
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }

    @Override
    public void findViews() {
        mPbLoading = mRootView.findViewById(R.id.pb_loading);
        mTvrcView = mRootView.findViewById(R.id.vertical_gridview);
    }

    /**
     * Ignores events that carry no goods bean; otherwise it opens the detail screen for that bean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMallGoodsClick(MallGoodsEvent goods) {
        if (goods != null && goods.goodsBean != null) {
            MallGoodsDetailActivity.startSelf(mContext, goods.goodsBean);
        }
    }

    /**
     * Returns without touching the adapter, keeping the current rows, if the JSON, its goodsList
     * string or the parsed list is null or empty. Example: group A with 3 goods and group B with 2
     * goods give 7 rows: header A, 3 goods rows, header B, 2 goods rows.
     */
    private void setJsonObjectData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String goodsList = jsonObject.getString("goodsList");
        if (TextUtils.isEmpty(goodsList)) {
            return;
        }
        List<MallBean> mallBeans = JSON.parseArray(goodsList, MallBean.class);
        if (mallBeans != null && !mallBeans.isEmpty()) {
            List<MultiDataBean> list = new ArrayList<>();
            for(MallBean mallBean: mallBeans) {
                list.add(new MultiDataBean(2,
                        2, mallBean.classifyName));
                for (GoodsBean goodsBean: mallBean.goodsInfoList) {
                    list.add(new MultiDataBean(3,
                            1, goodsBean));
                }
            }
            adapter.setNewDatas(list);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the helper's work once the base class has run its own teardown.
        mHealthDataHelper.cancelData();
    }
}
