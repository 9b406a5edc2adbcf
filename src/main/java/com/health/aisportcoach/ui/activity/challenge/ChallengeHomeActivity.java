/*
 * Shows the challenge home screen. Each onResume fetches the user's challenge summary and fills a
 * stats panel, a ranking row and a challenge row. The ranking row puts the user's own entry first
 * (flagged isSelf), then the server list, then a synthetic "see more" entry. The challenge row
 * ends with a synthetic "stay tuned" entry. RankingEvent and ChallengeEvent open the ranking or
 * detail screen. The loading indicator and initial focus on the stats panel apply only to the
 * first fetch.
 */
package com.health.aisportcoach.ui.activity.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.ChallengeApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.event.ChallengeEvent;
import com.health.aisportcoach.event.RankingEvent;
import com.health.aisportcoach.ui.bean.ChallengeInfoBean;
import com.health.aisportcoach.ui.bean.CrunchyInfoBean;
import com.health.aisportcoach.ui.bean.MotionDataBean;
import com.health.aisportcoach.ui.presenter.HorizontalChallengePresenter;
import com.health.aisportcoach.ui.presenter.HorizontalRankingPresenter;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.FocusRelativeLayout;
import com.health.videoplay.util.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Challenge首页
 */
public class ChallengeHomeActivity extends BaseActivity {
    private FocusRelativeLayout relMySport;
    private View mySportBg;
    private TextView tvSportTime;
    private TextView tvKal;
    private TextView tvAction;
    private TextView tvTimes;
    private TextView tvRate;
    private HorizontalGridView rankingList;
    private HorizontalGridView challengeList;
    private BaseArrayBridgeAdapter<CrunchyInfoBean> baseArrayBridgeAdapter;
    private BaseArrayBridgeAdapter<ChallengeInfoBean> challengeInfoAdapter;//Challenge 列表

    private boolean isFirst = true;

    @Override
    protected void findViews() {
        relMySport = findViewById(R.id.rel_my_sport_data);
        mySportBg = findViewById(R.id.my_sport_bg);
        // The panel background is a blue gradient when focused and translucent white otherwise.
        mySportBg.setBackground(new DrawableCreator.Builder()
                .setFocusedDrawable(getResources().getDrawable(R.drawable.shape_blue_gradient))
                .setUnFocusedDrawable(getResources().getDrawable(R.color.percent_5_white))
                .build());
        // Tapping the stats panel opens the challenge record screen.
        relMySport.setOnClickListener(v -> ChallengeRecordActivity.startSelf(mContext));
        tvSportTime = findViewById(R.id.tv_sport_time);
        tvKal = findViewById(R.id.tv_kcal);
        tvAction = findViewById(R.id.tv_action);
        tvTimes = findViewById(R.id.tv_times);
        tvRate = findViewById(R.id.tv_rate);
        rankingList = findViewById(R.id.ranking_list);
        rankingList.setItemSpacing(dpx(13));
        challengeList = findViewById(R.id.challenge_list);
        challengeList.setItemSpacing(dpx(13));
        baseArrayBridgeAdapter = new BaseArrayBridgeAdapter<>();
        baseArrayBridgeAdapter.setSinglePresenter(new HorizontalRankingPresenter());
        rankingList.setAdapter(baseArrayBridgeAdapter);
        challengeInfoAdapter = new BaseArrayBridgeAdapter<>();
        challengeInfoAdapter.setSinglePresenter(new HorizontalChallengePresenter());
        challengeList.setAdapter(challengeInfoAdapter);
    }

    /**
     * Each value replaces its TextView only when non-empty, so missing fields keep the earlier or
     * layout text; a null bean changes nothing.
     */
    private void setMotionData(MotionDataBean motionData){
        if(motionData != null){
            if(!TextUtils.isEmpty(motionData.challengeMinute)){
                tvSportTime.setText(motionData.challengeMinute);
            }
            if(!TextUtils.isEmpty(motionData.consumableKcal)){
                tvKal.setText(motionData.consumableKcal);
            }
            if(!TextUtils.isEmpty(motionData.completionAction)){
                tvAction.setText(motionData.completionAction);
            }
            if(!TextUtils.isEmpty(motionData.frequency)){
                tvTimes.setText(motionData.frequency);
            }
            if(!TextUtils.isEmpty(motionData.completionRate)){
                tvRate.setText(motionData.completionRate);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RankingEvent event){
        if(event.isSeeMore()){
            ChallengeRankingActivity.startSelf(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChallengeEvent event){
        // Events flagged stay-tuned are ignored; any other opens the detail screen with the
        // event's challenge id.
        if(!event.isStayTuned()){
            ChallengeDetailActivity.startSelf(this,event.getChallengeId());
        }
    }

    private void setRankingData(List<CrunchyInfoBean> crunchyInfoBeans){
        rankingList.setVisibility(View.VISIBLE);
        baseArrayBridgeAdapter.setNewData(crunchyInfoBeans);
    }

    public void setChallengeData(List<ChallengeInfoBean> challengeInfoBeans){
        challengeList.setVisibility(View.VISIBLE);
        challengeInfoAdapter.setNewData(challengeInfoBeans);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenge_home;
    }

    /**
     * Left empty because loading happens in onResume, which also refreshes the data after
     * returning from other screens.
     */
    @Override
    protected void onCreated(Bundle savedInstanceState) {

    }

    public static void startSelf(Context context){
        Intent intent=new Intent(context, ChallengeHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so stats and rows refresh after returning from the detail or
        // record screens.
        getChallengeHomeData();
    }

    /**
     * 获取challenge首页数据
     */
    private void getChallengeHomeData(){
        // Only the first fetch shows loading; later refreshes update silently.
        if(isFirst){
            showLoading();
        }
        ChallengeApi.getMyChallenge(mContext)
                .subscribe(new NetWorkObserver() {
                    @Override
                    public void onSusscess(JSONObject jsonObject) {
                        super.onSusscess(jsonObject);
                        String motionDataStr = jsonObject.getString("motionData");
                        MotionDataBean motionData = JSON.parseObject(motionDataStr, MotionDataBean.class);
                        setMotionData(motionData);//MyChallenge
                        //排行榜列表
                        String mineCrunchyInfoStr = jsonObject.getString("mineCrunchyInfo");
                        CrunchyInfoBean mineCrunchyInfoBean = JSON.parseObject(mineCrunchyInfoStr, CrunchyInfoBean.class);
                        String crunchyInfoListStr = jsonObject.getString("crunchyInfoList");
                        List<CrunchyInfoBean> crunchyInfoBeans = JSON.parseArray(crunchyInfoListStr, CrunchyInfoBean.class);
                        // Builds the row in order. For example, the user's own entry plus 3 others
                        // gives [mine, o1, o2, o3, seeMore], 5 items. With no own entry and a null
                        // list, only [seeMore] remains.
                        List<CrunchyInfoBean> crunchyInfoList = new ArrayList<>();
                        if (mineCrunchyInfoBean != null) {
                            mineCrunchyInfoBean.isSelf = true;
                            crunchyInfoList.add(mineCrunchyInfoBean);
                        }
                        if(crunchyInfoBeans != null){
                            crunchyInfoList.addAll(crunchyInfoBeans);
                        }
                        CrunchyInfoBean crunchyInfoBean = new CrunchyInfoBean();
                        crunchyInfoBean.isSeeMore = true;
                        crunchyInfoList.add(crunchyInfoBean);
                        setRankingData(crunchyInfoList);//Ranking
                        String challengeInfoListStr = jsonObject.getString("challengeInfoList");
                        List<ChallengeInfoBean> challengeInfoBeanList = JSON.parseArray(challengeInfoListStr, ChallengeInfoBean.class);
                        ChallengeInfoBean stayTuned = new ChallengeInfoBean();
                        stayTuned.isStayTuned = true;
                        // A missing challenge list still yields a row holding just the stay-tuned
                        // entry.
                        if(challengeInfoBeanList == null){
                            challengeInfoBeanList = new ArrayList<>();
                        }
                        challengeInfoBeanList.add(stayTuned);
                        setChallengeData(challengeInfoBeanList);//challenge列表
                    }

                    @Override
                    public void onFail(Throwable e, String msg) {
                        super.onFail(e, msg);
                        // Whether the first fetch fails or completes, loading is hidden, focus
                        // moves to the stats panel and the flag is cleared, so later resumes skip
                        // all three.
                        if(isFirst){
                            hideLoading();
                            relMySport.requestFocus();
                            isFirst = false;
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Same first-fetch handling on normal completion; the rows were already
                        // filled in onSusscess.
                        if(isFirst){
                            hideLoading();
                            relMySport.requestFocus();
                            isFirst = false;
                        }
                    }
                });
    }
}
