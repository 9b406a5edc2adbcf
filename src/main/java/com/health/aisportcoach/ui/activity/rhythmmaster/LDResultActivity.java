/*
 * Shows the result screen after a rhythm-master session, built from a JSON string passed in
 * through the intent. The static starter puts that string under the "resultInfo" key. onCreated
 * parses it into a CompleteResult and fills the time, completion-rate, calorie and prompt views.
 * It then asks the server for popular courses to fill a horizontal grid, and picks a grade
 * animation from the score. onNewIntent repeats the same filling for a reused instance, and
 * onPause logs a page visit with the parsed course and category ids.
 */
package com.health.aisportcoach.ui.activity.rhythmmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.CourseListApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.bean.CourseInfoBean;
import com.health.aisportcoach.ui.presenter.TypeCoursePresenter;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.CustomHorizontalGridView;
import com.health.aisportcoach.widgets.ValueUnitView;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LDResultActivity extends BaseActivity {


    /**
     * Passes the result as a raw JSON string; onCreated and onNewIntent both read it back with the
     * same "resultInfo" key.
     */
    public static void startSelf(Context context, String resultInfo) {
        Intent t = new Intent(context, LDResultActivity.class);
        t.putExtra("resultInfo", resultInfo);
        context.startActivity(t);
    }

    private TextView mExitBtn;
    private TextView mPromptDesc;
    private CustomHorizontalGridView mPopGridview;

    private ValueUnitView mTimeMin;
    private ValueUnitView mTimeSec;
    private ValueUnitView mFullRateValue;
    private ValueUnitView mConsumeValue;

    private CompleteResult completeResult;
    private LottieAnimationView mLottieLevel;
    private TextView tvLevel;
    /**
     * Binds the views and gives the grid an adapter with an empty list, so the later network reply
     * only has to swap in data. The exit button pops this activity through the shared activity
     * manager.
     */
    @Override
    protected void findViews() {
        mTimeMin = findViewById(R.id.time_min);
        mTimeSec = findViewById(R.id.time_sec);
        mFullRateValue = findViewById(R.id.full_rate_value);
        mConsumeValue = findViewById(R.id.consume_value);
        mExitBtn = findViewById(R.id.exit_btn);
        mPromptDesc = findViewById(R.id.prompt_desc);
        mPopGridview = findViewById(R.id.pop_gridview);
        mLottieLevel = findViewById(R.id.lottie_level);
        tvLevel = findViewById(R.id.tvLevel);

        mResultAdapter = new BaseArrayBridgeAdapter<>(new ArrayList<CourseInfoBean>(), new TypeCoursePresenter());
        mPopGridview.setHorizontalSpacing(dpx(30));
        mPopGridview.setAdapter(mResultAdapter);
        mPopGridview.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Moving up out of the grid lands on the exit button, so remote-control navigation can
        // always get back to it.
        mPopGridview.setNextTopOutFocusView(mExitBtn);
        mExitBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                mActivityManager.popActivity();
            }
        });
        // Starts with focus on exit, so a single confirm press leaves the screen.
        mExitBtn.requestFocus();
    }

    BaseArrayBridgeAdapter<CourseInfoBean> mResultAdapter;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String resultInfo = getIntent().getStringExtra("resultInfo");
        // completeResult is shared state: setLevel reads its score and onPause reads its ids, so
        // it must be parsed before either runs.
        completeResult = JSON.parseObject(resultInfo, CompleteResult.class);
        // A finished session shows 100. Otherwise the rate is elapsed over total times 100,
        // truncated; for example, timeLength "90" and timeTotalLength "300" give 0.3 × 100 = 30.
        if (completeResult.isFinish) {
            mFullRateValue.setValueText("100");
        } else {
            int rate = (int) ((Float.parseFloat(completeResult.timeLength) / Float.parseFloat(completeResult.timeTotalLength)) * 100);
            mFullRateValue.setValueText("" + rate);
        }
        // The formatted duration is split at colons: the first piece goes to the minutes view and
        // the second to the seconds view.
        String timeLength = StringUtils.formatTimeLength(Integer.parseInt(completeResult.timeLength));
        mTimeMin.setValueText(timeLength.split(":")[0]);
        mTimeSec.setValueText(timeLength.split(":")[1]);
        mPromptDesc.setText(completeResult.propmtTxt);
        mConsumeValue.setValueText(String.valueOf(completeResult.heat));
        // The course request is asynchronous, so the grade animation below starts without waiting
        // for it.
        getPopCourseList();
        setLevel();
    }

    /**
     * Maps score "A", "B" or "C" to the matching Lottie asset set; any other score, null included,
     * falls to the last set. It overwrites propmtTxt with that grade's fixed text for tvLevel,
     * while mPromptDesc keeps the text set earlier.
     */
    private void setLevel() {
        String folder;
        String dir;
        if ("A".equals(completeResult.score)) {
            completeResult.propmtTxt = "会当凌绝顶，一览众山小";
            folder = "dja/images";
            dir = "dja/data.json";
        } else if ("B".equals(completeResult.score)) {
            completeResult.propmtTxt = "长风破浪会有时，直挂云帆济沧海";
            folder = "djb/images";
            dir = "djb/data.json";
        } else if ("C".equals(completeResult.score)) {
            completeResult.propmtTxt = "坚持，不抛弃不放弃";
            folder = "djc/images";
            dir = "djc/data.json";
        } else {
            completeResult.propmtTxt = "努力的人，运气不会太差";
            folder = "djd/images";
            dir = "djd/data.json";
        }
        // The image folder is set before the animation JSON, so Lottie resolves that animation's
        // images inside the matching folder.
        mLottieLevel.setImageAssetsFolder(folder);
        mLottieLevel.setAnimation(dir);
        // A repeat count of 0 plays the grade animation exactly once.
        mLottieLevel.setRepeatCount(0);
        mLottieLevel.playAnimation();
        tvLevel.setText(completeResult.propmtTxt);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MLog.d(TAG, "onNewIntent----------");
        String resultInfo = intent.getStringExtra("resultInfo");
        completeResult = JSON.parseObject(resultInfo, CompleteResult.class);
        if (completeResult.isFinish) {
            mFullRateValue.setValueText("100");
        } else {
            int rate = (int) ((Float.parseFloat(completeResult.timeLength) / Float.parseFloat(completeResult.timeTotalLength)) * 100);
            mFullRateValue.setValueText("" + rate);
        }
        String timeLength = StringUtils.formatTimeLength(Integer.parseInt(completeResult.timeLength));
        mTimeMin.setValueText(timeLength.split(":")[0]);
        mTimeSec.setValueText(timeLength.split(":")[1]);
        mConsumeValue.setValueText(String.valueOf(completeResult.heat));
        mPromptDesc.setText(completeResult.propmtTxt);
        setLevel();
    }

    /**
     * Adds the current result's category and course ids to the inherited event parameters before
     * reporting the page visit, each time the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        eventParams.put("categoryId", completeResult.categoryId);
        eventParams.put("courseId", completeResult.courseId);
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }

    /**
     * Fetches popular courses and replaces the grid's data with the "courseList" array parsed from
     * the reply.
     */
    void getPopCourseList() {
        CourseListApi.getPopluarList(mContext).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject result) {
                super.onSusscess(result);
                List<CourseInfoBean> beans = JSON.parseArray(result.getString("courseList"), CourseInfoBean.class);
                mResultAdapter.setNewData(beans);
            }

            // On failure it only defers to the base observer, so the grid keeps whatever data it
            // already has, an empty list on first load.
            @Override
            public void onFail(Throwable e, String msg) {
                super.onFail(e, msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sports_ld_completed;
    }

}
