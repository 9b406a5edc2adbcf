/*
 * Shows the VIP packages fetched from UserApi as a horizontal TV list, followed by one
 * activation-code entry, with two agreement links that open BrowserActivity. onCreated wires up
 * the list, its spacing and listeners, then getData fetches the packages. On success
 * setVipViewDatas rebuilds the adapter data and, 200 ms later, focuses the package marked
 * selected. Choosing a package hands it as JSON to VipPayActivity, the last entry opens
 * ActivationCodeActivity, and a user without a mobile number is sent to LoginActivity first.
 * Activation-code and user-change events reload the data.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.event.ActitivationCodeSuccessEvent;
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.adapter.VipPageAdapter;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.bean.VipPackageBean;
import com.health.aisportcoach.util.Constants;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.tvrecyclerview.TvLinearLayoutManager;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 展示vip的套餐们和激活码使用入口
public class VipActivity extends BaseActivity {

    private TextView mTvServiceAgreement;
    private TvRecyclerView mRecyclerVip;
    private TextView mTvPayAgreement;
    private VipPageAdapter adapter;
    /**
     * Last parsed package list; null until the first successful fetch, and replaced on each
     * reload.
     */
    private List<VipPackageBean> packageBeans;
    /**
     * Index to focus after the data loads. It is reset to 0 on each rebuild, so it points at the
     * first entry when no package is selected.
     */
    private int defaultFocusPosition;

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, VipActivity.class));
    }

    @Override
    protected void findViews() {
        mTvServiceAgreement = (TextView) findViewById(R.id.tv_service_agreement);
        mTvPayAgreement = (TextView) findViewById(R.id.tv_pay_agreement);
        mRecyclerVip = (TvRecyclerView) findViewById(R.id.recycler_vip);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Horizontal and not reversed, so adapter position 0 sits on the left.
        mRecyclerVip.setLayoutManager(new TvLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        adapter = new VipPageAdapter(new ArrayList<>(), mContext, mRecyclerVip);
        mRecyclerVip.setAdapter(adapter);
        mRecyclerVip.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item except the first gets a 48 dp left gap, so the spacing appears only
                // between items and never before the first one.
                outRect.left = parent.getChildAdapterPosition(view) == 0 ? 0 : dpx(48);
            }
        });
        mRecyclerVip.setOnFocusOutListener(new TvRecyclerView.OnFocusOutListener() {
            @Override
            public boolean onFocusOut(View focusedView, int direction) {
                // Only moving down sends focus to the service agreement link. Returning false for
                // other directions leaves them to the default focus handling.
                if (direction == TvRecyclerView.FOCUS_OUT_DOWN) {
                    mTvServiceAgreement.requestFocus();
                    return true;
                } else {
                    return false;
                }
            }
        });
        adapter.setOnItemClickListener(new VipPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MultiDataBean bean, int pos) {
                // The mobile check comes first. Without a mobile number neither a package nor the
                // activation-code entry opens; only the login page does.
                if (!GlobalUtils.hasMobile()) {
                    LoginActivity.startSelf(mContext);
                    return;
                }
                // layoutType 0 marks a package entry and any other value is treated as the
                // activation-code entry. The package is serialized with fastjson, and
                // VipPayActivity parses it back into a VipPackageBean.
                if (bean.layoutType == 0) {
                    if (bean.data != null && bean.data instanceof VipPackageBean) {
                        VipPayActivity.startSelf(mContext, JSON.toJSONString(bean.data));
                    }
                } else {
                    ActivationCodeActivity.startSelf(mContext);
                }
            }
        });
        mTvPayAgreement.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View view) {
                String payService = Constants.getPolicyUrl(mContext);
                BrowserActivity.startSelf(mContext, payService);
            }
        });
        mTvServiceAgreement.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View view) {
                String serviceAgreementUrl = Constants.getAISportUrl(mContext);
                BrowserActivity.startSelf(mContext, serviceAgreementUrl);
            }
        });
        // The loading indicator is hidden again in both getData callbacks, success and failure.
        showLoading();
        getData();
    }


    private void getData() {
        UserApi.getVipInfo(mContext).subscribe(new NetWorkObserver() {

            @Override
            public void onSusscess(JSONObject object) {
                super.onSusscess(object);
                hideLoading();
                // Reads the package array under vipServicePackageList; the previous list is
                // replaced, not merged.
                packageBeans = JSON.parseArray(object.getString("vipServicePackageList"), VipPackageBean.class);
                setVipViewDatas();
            }

            @Override
            public void onFail(Throwable e, String message) {
                super.onFail(e, message);
                // On failure the adapter keeps its previous entries and only the loading indicator
                // goes away.
                hideLoading();
            }
        });
    }

    private void setVipViewDatas() {
        defaultFocusPosition = 0;
        // Builds one entry per package in server order and appends the activation-code entry last,
        // so a null or empty package list still yields a list of one entry.
        List<MultiDataBean> list = new ArrayList<>();
        if (packageBeans != null && !packageBeans.isEmpty()) {
            for (int i = 0; i < packageBeans.size(); i++) {
                VipPackageBean bean = packageBeans.get(i);
                if (bean.selected) {
                    // If several packages are selected, the last one wins: with packages 0 to 2
                    // and both 1 and 2 selected, focus goes to 2.
                    defaultFocusPosition = i;
                }
                MultiDataBean multiDataBean = new MultiDataBean(0, 1);
                multiDataBean.data = bean;
                list.add(multiDataBean);
            }
        }
        MultiDataBean codeBean = new MultiDataBean(1, 1);
        list.add(codeBean);
        adapter.setNewDatas(list);
        // The 200 ms delay lets the list lay out the new data. findViewByPosition returns null for
        // a position without an attached view, and in that case only the selection is set and no
        // focus is requested.
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mRecyclerVip.setSelectedPosition(defaultFocusPosition);
                View view = ((TvLinearLayoutManager) mRecyclerVip.getLayoutManager()).findViewByPosition(defaultFocusPosition);
                if (view != null) {
                    view.requestFocus();
                }

            }
        }, 200);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    /**
     * Both subscribers run on the main thread and refetch the whole list, so a redeemed code or a
     * changed user updates the packages shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActitivationCodeSuccessEvent event) {
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserchangeEvent event) {
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports a page visit each time the page goes to the background, using TAG and
        // eventParams from BaseActivity.
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }

}
