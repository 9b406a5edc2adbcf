/*
 * Shows a racer's personal records. The racerId passed to startSelf is sent to
 * getSpeedChallengeMyRecordInfo, and setInfos fills three rank rows and a horizontal achievement
 * list from the response. The loading indicator is shown at creation and hidden when the request
 * either succeeds or fails. Both sections are optional in the response, and a missing key leaves
 * that part of the layout as it was inflated.
 */
package com.health.aisportcoach.ui.activity.speedchallenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.SpeedChallengeApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeMyAchievementBean;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeScoreBean;
import com.health.aisportcoach.ui.viewholder.MyAchievementItemViewHolder;
import com.health.aisportcoach.util.DateUtil;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.tvrecyclerview.BaseTvAdapter;
import com.health.aisportcoach.widgets.tvrecyclerview.TvLinearLayoutManager;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SpeedChallengeMyRecordActivity extends BaseActivity {

    private ImageView mIvMyAchievement;
    private TvRecyclerView mTrlAchievement;

    private TextView mTvGoldScore;
    private TextView mTvSilverScore;
    private TextView mTvSilverRecordTime;
    private TextView mTvCopperScore;
    private TextView mTvCopperRecordTime;
    private ConstraintLayout mCtlRank1;
    private ConstraintLayout mCtlRank2;
    private ConstraintLayout mCtlRank3;

    /**
     * Read from the "racerId" extra set by startSelf; getStringExtra gives null when the extra is
     * absent, and the value is sent to the request as is.
     */
    private String racerId;

    @Override
    protected void findViews() {

        mTvGoldScore =  findViewById(R.id.tv_gold_score);
        mCtlRank1 =  findViewById(R.id.ctl_rank_1);
        mTvSilverScore =  findViewById(R.id.tv_silver_score);
        mTvSilverRecordTime =  findViewById(R.id.tv_silver_record_time);
        mCtlRank2 =  findViewById(R.id.ctl_rank_2);
        mTvCopperScore =  findViewById(R.id.tv_copper_score);
        mTvCopperRecordTime =  findViewById(R.id.tv_copper_record_time);
        mCtlRank3 =  findViewById(R.id.ctl_rank_3);
        mIvMyAchievement =  findViewById(R.id.iv_my_achievement);
        mTrlAchievement =  findViewById(R.id.trl_achievement);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speedchallenge_my_record;
    }

    public static void startSelf(Context context, String racerId) {
        Intent intent = new Intent(context, SpeedChallengeMyRecordActivity.class);
        intent.putExtra("racerId", racerId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {


        racerId = getIntent().getStringExtra("racerId");

        TvLinearLayoutManager tvLayoutManager1 = new TvLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mTrlAchievement.setLayoutManager(tvLayoutManager1);
        // Starts empty and is filled by setInfos; every row uses MyAchievementItemViewHolder.
        BaseTvAdapter<MultiDataBean> mCaseAdapter = new BaseTvAdapter<MultiDataBean>(new ArrayList<>(), mContext, mTrlAchievement) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int inType) {
                return new MyAchievementItemViewHolder(mContext);
            }
        };
        mTrlAchievement.setAdapter(mCaseAdapter);


        getData();

        showLoading();
    }

    /**
     * On success, hides loading and passes the JSON to setInfos. On failure, only hides loading,
     * which leaves the ranks and the list as inflated.
     */
    private void getData() {
        SpeedChallengeApi.getSpeedChallengeMyRecordInfo(mContext, racerId).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject jsObj) {
                super.onSusscess(jsObj);
                hideLoading();
                setInfos(jsObj);
            }

            @Override
            public void onFail(Throwable e, String errorMsg) {
                super.onFail(e, errorMsg);
                hideLoading();
            }
        });
    }

    /**
     * Fills the rank rows first, then the achievements; a null object changes nothing.
     */
    private void setInfos(JSONObject jsObj) {
        if (jsObj == null) return;

        // Entries are read by position: index 0 fills the gold score, 1 the silver score and date,
        // and 2 the copper score and date. A list of two entries fills gold and silver and leaves
        // the copper views untouched, and a null parse result is treated as an empty list.
        if (jsObj.containsKey("racerFractionList")) {
            List<SpeedChallengeScoreBean> beans = JSON.parseArray(jsObj.getString("racerFractionList"), SpeedChallengeScoreBean.class);
            if (beans == null) beans = new ArrayList<>();
            if(beans.size() > 0){
                // The gold row shows only its score; no record time is set for it.
                mTvGoldScore.setText(beans.get(0).fraction);
            }
            if(beans.size() > 1){
                mTvSilverScore.setText(beans.get(1).fraction);
                // recordDate is parsed with the pattern yyyy-MM-dd HH:mm:ss and printed again with
                // year, month and day markers before the time.
                String formateTime = DateUtil.getDateString(DateUtil.getDate(beans.get(1).recordDate, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日HH:mm:ss");
                mTvSilverRecordTime.setText(formateTime);
            }
            if(beans.size() > 2){
                mTvCopperScore.setText(beans.get(2).fraction);
                String formateTime = DateUtil.getDateString(DateUtil.getDate(beans.get(2).recordDate, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日HH:mm:ss");
                mTvCopperRecordTime.setText(formateTime);
            }
        }

        if (jsObj.containsKey("achievementInfoList")) {
            List<SpeedChallengeMyAchievementBean> beans = JSON.parseArray(jsObj.getString("achievementInfoList"), SpeedChallengeMyAchievementBean.class);
            // An empty or missing achievement list returns here, which skips only the list because
            // the rank rows are already filled.
            if (beans == null || beans.size() == 0) return;

            List<MultiDataBean> dataBeans = new ArrayList<>(beans.size());
            for (SpeedChallengeMyAchievementBean bean : beans) {
                // Each achievement becomes one row with type values 1, 1, in response order.
                dataBeans.add(new MultiDataBean(1, 1, bean));
            }
            BaseTvAdapter<MultiDataBean> mCaseAdapter = (BaseTvAdapter<MultiDataBean>) mTrlAchievement.getAdapter();
            mCaseAdapter.setNewDatas(dataBeans);
            // Focus moves into the achievement list 200 ms after the new rows are set.
            ThreadManager.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTrlAchievement.requestFocus();

                }
            }, 200);
        }
    }

}
