/*
 * Shows a challenge leaderboard with two tabs, weekly and all-time, on a screen driven by key and
 * remote navigation. onCreated calls getRankingData, which fetches both boards in one request,
 * keeps them in two fields, selects the weekly tab and draws it through setShowData. setShowData
 * splits a board into the viewer's own entry (mineChallengeRankingInfo), which setSelfData binds
 * into the header views, and the list rows, which go to the RecyclerView adapter with
 * RankingPresenter. onClick switches tabs by reusing the stored boards without a new request.
 * dispatchKeyEvent sends Back from the list or own row to the selected tab.
 */
package com.health.aisportcoach.ui.activity.challenge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.ChallengeApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.ChallengeRankingBean;
import com.health.aisportcoach.ui.bean.ChallengeRankingInfoBean;
import com.health.aisportcoach.ui.presenter.RankingPresenter;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.FocusRelativeLayout;
import com.health.aisportcoach.widgets.MarqueeTextView;
import com.health.aisportcoach.widgets.RankingButton;

import java.util.ArrayList;
import java.util.List;

public class ChallengeRankingActivity extends BaseActivity implements View.OnClickListener {

    private FocusRelativeLayout relSelfData;

    private FrameLayout flNumber;
    private ImageView ivHeadImg;
    private TextView tvSelfRankingNumber;
    private ImageView ivVipState;
    private MarqueeTextView tvUserName;
    private TextView tvMe;
    private ImageView ivSex;
    private TextView tvSportTime;
    private TextView tvKcal;
    private TextView tvAciton;
    private TextView tvRate;
    private View vBg;
    private RankingButton topButtonWeek;
    private RankingButton topButtonAll;
    private RecyclerView rankingList;

    private BaseArrayBridgeAdapter<ChallengeRankingInfoBean> baseArrayBridgeAdapter;

    /**
     * Both boards come from the same response and are kept so that tab switches in onClick can
     * redraw without a network call; they stay null until a request succeeds, and setShowData
     * ignores null.
     */
    private ChallengeRankingBean weekChallengeRankingInfo;
    private ChallengeRankingBean totalChallengeRankingInfo;


    @Override
    protected void findViews() {
        relSelfData = findViewById(R.id.rel_self_data);
        topButtonWeek = findViewById(R.id.top_button_week);
        topButtonAll = findViewById(R.id.top_button_all);

        topButtonWeek.setOnClickListener(this);
        topButtonAll.setOnClickListener(this);

        flNumber = findViewById(R.id.fl_number);
        tvSelfRankingNumber = findViewById(R.id.tv_number);
        ivHeadImg = findViewById(R.id.iv_head_img);
        ivVipState = findViewById(R.id.iv_vip_status);
        tvUserName = findViewById(R.id.tv_user_name);
        tvMe = findViewById(R.id.tv_user_me);
        ivSex = findViewById(R.id.iv_sex);
        tvSportTime = findViewById(R.id.tv_sport_time);
        tvKcal = findViewById(R.id.tv_kcal);
        tvAciton = findViewById(R.id.tv_action);
        tvRate = findViewById(R.id.tv_rate);
        vBg = findViewById(R.id.v_bg);

        rankingList = findViewById(R.id.ranking_list);

        // The adapter starts empty; rows arrive later through setNewData in setRankingListData.
        baseArrayBridgeAdapter = new BaseArrayBridgeAdapter<>(new ArrayList<>()
                , new RankingPresenter());

        rankingList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL
                , false));

        rankingList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 32dp gap above every row except position 0, so the space sits only
                // between items and not above the first.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = dpx(32);
                }

            }
        });

        rankingList.setAdapter(baseArrayBridgeAdapter);

        // While the own-entry row has focus it is scaled to 1.02 over 100ms and a long name
        // scrolls as a marquee; on losing focus it scales back to 1.0 and the name is cut with an
        // end ellipsis.
        relSelfData.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                tvUserName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                relSelfData.animate().scaleX(1.02f).scaleY(1.02f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
            }else {
                tvUserName.setEllipsize(TextUtils.TruncateAt.END);
                relSelfData.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
            }
        });

    }

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, ChallengeRankingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenge_ranking;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        getRankingData();
    }

    private void getRankingData() {
        showLoading();
        // A single response carries both boards under the keys weekChallengeRankingInfo and
        // totalChallengeRankingInfo; the loading spinner is hidden in onFail and onComplete, not
        // in onSusscess.
        ChallengeApi.getRankingList(mContext, 100).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject jsonObject) {
                super.onSusscess(jsonObject);
                weekChallengeRankingInfo = JSON.parseObject(jsonObject.getString("weekChallengeRankingInfo"), ChallengeRankingBean.class);
                totalChallengeRankingInfo = JSON.parseObject(jsonObject.getString("totalChallengeRankingInfo"), ChallengeRankingBean.class);

                topButtonWeek.setSelectedState(true);// 默认选中本周排行版
                // Moves focus to the weekly tab once data is shown, so remote navigation starts at
                // the tabs.
                topButtonWeek.requestFocus();
                topButtonAll.setSelectedState(false);
                setShowData(weekChallengeRankingInfo);

            }

            @Override
            public void onFail(Throwable e, String message) {
                super.onFail(e, message);
                hideLoading();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                hideLoading();
            }
        });
    }

    /**
     * A null board returns without touching any view, so the screen keeps whatever was drawn last
     * even though the tab buttons already changed state.
     */
    private void setShowData(ChallengeRankingBean challengeRankingBean) {

        if (challengeRankingBean != null) {
            setSelfData(challengeRankingBean.mineChallengeRankingInfo);

            setRankingListData(challengeRankingBean.challengeRankingInfoList);
        }
    }

    private void setRankingListData(List<ChallengeRankingInfoBean> challengeRankingInfoBeans) {
        baseArrayBridgeAdapter.setNewData(challengeRankingInfoBeans);

        // Scrolls back to position 0 after the swap, so a newly selected board starts at its first
        // row and not at the old board's scroll offset.
        rankingList.smoothScrollToPosition(0);

    }

    private void setSelfData(ChallengeRankingInfoBean challengeRankingInfoBean) {
        if (challengeRankingInfoBean != null) {
            vBg.setBackgroundColor(getResources().getColor(R.color.item_ranking_bg));
            vBg.setAlpha(0.2f);
            // Marks the entry as the viewer's own; because this happens before the check further
            // down, this method always shows tvMe.
            challengeRankingInfoBean.isSelf = true;
            // Ranks are compared as strings: "1", "2" and "3" get a medal background with the
            // number text hidden, and any other value, null included, gets the generic background
            // with the rank as text (for example "12"). Each branch sets visibility again because
            // the same views are reused across tab switches.
            if ("1".equals(challengeRankingInfoBean.getRanking())) {
                tvSelfRankingNumber.setVisibility(View.GONE);
                flNumber.setBackground(getResources().getDrawable(R.drawable.img_ydbd_ranking1));
            } else if ("2".equals(challengeRankingInfoBean.getRanking())) {
                tvSelfRankingNumber.setVisibility(View.GONE);
                flNumber.setBackground(getResources().getDrawable(R.drawable.img_ydbd_ranking2));
            } else if ("3".equals(challengeRankingInfoBean.getRanking())) {
                tvSelfRankingNumber.setVisibility(View.GONE);
                flNumber.setBackground(getResources().getDrawable(R.drawable.img_ydbd_ranking3));
            } else {
                flNumber.setBackground(getResources().getDrawable(R.drawable.img_ydbd_rankingx));
                tvSelfRankingNumber.setVisibility(View.VISIBLE);
                tvSelfRankingNumber.setText(challengeRankingInfoBean.getRanking());
            }
            ImageLoadHelper.loadRoundImage(ivHeadImg, challengeRankingInfoBean.avatar, 500);

            // Only vipStatus "2" shows the VIP icon; any other value, including null, shows the
            // non-VIP icon.
            if ("2".equals(challengeRankingInfoBean.vipStatus)) {
                ImageLoadHelper.loadImage(ivVipState, R.drawable.ic_vip_true);
            } else {
                ImageLoadHelper.loadImage(ivVipState, R.drawable.ic_vip_false);
            }

            // An empty or null name leaves the previous text in place, so after a tab switch the
            // header can still show a value from the other board; the four stats below follow the
            // same rule.
            if (!TextUtils.isEmpty(challengeRankingInfoBean.username)) {
                tvUserName.setText(challengeRankingInfoBean.username);
            }

            if (challengeRankingInfoBean.isSelf) {
                tvMe.setVisibility(View.VISIBLE);
            } else {
                tvMe.setVisibility(View.GONE);
            }

            // Gender "1" and "2" pick an icon, and anything else hides it with INVISIBLE, which
            // keeps its layout space so the neighbouring views do not shift.
            if (!TextUtils.isEmpty(challengeRankingInfoBean.gender)) {
                ivSex.setVisibility(View.VISIBLE);
                if ("1".equals(challengeRankingInfoBean.gender)) {
                    ivSex.setImageResource(R.drawable.ic_boy);
                } else if ("2".equals(challengeRankingInfoBean.gender)) {
                    ivSex.setImageResource(R.drawable.ic_giry);
                }else {
                    ivSex.setVisibility(View.INVISIBLE);
                }
            }else {
                ivSex.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(challengeRankingInfoBean.challengeMinute)) {
                tvSportTime.setText(challengeRankingInfoBean.challengeMinute);
            }

            if (!TextUtils.isEmpty(challengeRankingInfoBean.consumableKcal)) {
                tvKcal.setText(challengeRankingInfoBean.consumableKcal);
            }

            if (!TextUtils.isEmpty(challengeRankingInfoBean.completionAction)) {
                tvAciton.setText(challengeRankingInfoBean.completionAction);
            }

            if (!TextUtils.isEmpty(challengeRankingInfoBean.completionRate)) {
                tvRate.setText(challengeRankingInfoBean.completionRate);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch acts only when its tab is not already selected, so pressing the active tab
        // again does not redraw or scroll the list.
        switch (v.getId()) {
            case R.id.top_button_all:
                if (!topButtonAll.getSelectedState()) {
                    topButtonWeek.setSelectedState(false);
                    topButtonAll.setSelectedState(true);
                    setShowData(totalChallengeRankingInfo);
                }
                break;
            case R.id.top_button_week:
                if (!topButtonWeek.getSelectedState()) {
                    topButtonWeek.setSelectedState(true);
                    topButtonAll.setSelectedState(false);
                    setShowData(weekChallengeRankingInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is checked. Back or Escape pressed while focus is inside the list or
        // the own row moves focus to the selected tab, and returning true keeps the event from
        // reaching the default handling. Back pressed on a tab falls through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE))
                    && (rankingList.hasFocus() || relSelfData.hasFocus())) {
                if(topButtonAll.getSelectedState()){
                    Log.d("KeyT", "top request");
                    topButtonAll.requestFocus();
                }else {
                    Log.d("KeyT", "top request week");
                    topButtonWeek.requestFocus();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
