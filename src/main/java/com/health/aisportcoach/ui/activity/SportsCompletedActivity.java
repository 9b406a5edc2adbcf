/*
 * Shows the summary after a workout: elapsed minutes and seconds, a completion percentage,
 * calories and a prompt, plus a horizontal row of popular courses. The summary values come from a
 * CompleteResult parsed from the resultInfo JSON extra. findViews builds the empty course grid and
 * the exit button, and onCreated fills the summary and requests the popular list. onNewIntent
 * refills only the summary for a new result. onPause logs a page-visit event with the course and
 * category of the current result.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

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

public class SportsCompletedActivity extends BaseActivity {
    private ValueUnitView mTimeMin;
    private ValueUnitView mTimeSec;
    private ValueUnitView mFullRateValue;
    private ValueUnitView mConsumeValue;
    private TextView mExitBtn;
    private TextView mPromptDesc;
    private CustomHorizontalGridView mPopGridview;
    BaseArrayBridgeAdapter<CourseInfoBean> mResultAdapter;
    /**
     * Set in onCreated and replaced in onNewIntent; onPause reads it, so it must be parsed before
     * the activity is first paused.
     */
    private CompleteResult completeResult;


    public static void startSelf(Context context, String resultInfo) {
        Intent intent = new Intent(context, SportsCompletedActivity.class);
        intent.putExtra("resultInfo", resultInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sports_completed;
    }

    @Override
    protected void findViews() {
        mTimeMin = findViewById(R.id.time_min);
        mTimeSec = findViewById(R.id.time_sec);
        mFullRateValue = findViewById(R.id.full_rate_value);
        mConsumeValue = findViewById(R.id.consume_value);
        mExitBtn = findViewById(R.id.exit_btn);
        mPromptDesc = findViewById(R.id.prompt_desc);
        mPopGridview = findViewById(R.id.pop_gridview);

        // Starts with an empty list; getPopCourseList replaces it with server data, and the list
        // stays empty if that request fails.
        mResultAdapter = new BaseArrayBridgeAdapter<>(new ArrayList(), new TypeCoursePresenter());
        mPopGridview.setHorizontalSpacing(dpx(30));
        mPopGridview.setAdapter(mResultAdapter);
        mPopGridview.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Names the exit button as the focus target when focus leaves the grid from its top edge;
        // the button also takes the first focus below.
        mPopGridview.setNextTopOutFocusView(mExitBtn);
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves through the app's activity manager rather than by calling finish
                // directly.
                mActivityManager.popActivity();
            }
        });
        mExitBtn.requestFocus();
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String resultInfo = getIntent().getStringExtra("resultInfo");
        completeResult = JSON.parseObject(resultInfo, CompleteResult.class);
        // A finished session always shows 100. Otherwise the rate is elapsed length over total
        // length, times 100, truncated to an int. For example, timeLength "90" with
        // timeTotalLength "120" gives 0.75 × 100 = 75, and 119 of 120 gives 99.17, shown as 99.
        if (completeResult.isFinish) {
            mFullRateValue.setValueText("100");
        } else {
            int rate = (int) (Float.parseFloat(completeResult.timeLength) / Float.parseFloat(completeResult.timeTotalLength) * 100);
            mFullRateValue.setValueText(rate + "");
        }
        // timeLength must be an integer string. The formatted text is split on the colon, minutes
        // before it and seconds after, so it needs at least one colon.
        String fTime = StringUtils.formatTimeLength(Integer.parseInt(completeResult.timeLength));
        mTimeMin.setValueText(fTime.split(":")[0]);
        mTimeSec.setValueText(fTime.split(":")[1]);
        mConsumeValue.setValueText(String.valueOf(completeResult.heat));
        mPromptDesc.setText(completeResult.propmtTxt);
        // Called only here, so a new Intent does not refresh the popular list.
        getPopCourseList();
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
            int rate = (int) (Float.parseFloat(completeResult.timeLength) / Float.parseFloat(completeResult.timeTotalLength) * 100);
            mFullRateValue.setValueText(rate + "");
        }
        String fTime = StringUtils.formatTimeLength(Integer.parseInt(completeResult.timeLength));
        mTimeMin.setValueText(fTime.split(":")[0]);
        mTimeSec.setValueText(fTime.split(":")[1]);
        mConsumeValue.setValueText(String.valueOf(completeResult.heat));
        mPromptDesc.setText(completeResult.propmtTxt);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // eventParams and TAG are inherited; the ids of whichever result was shown last are
        // attached each time the page pauses.
        eventParams.put("categoryId", completeResult.categoryId);
        eventParams.put("courseId", completeResult.courseId);
        AnalyticsUtil.addPageVisitEvent(TAG, eventParams);
    }

    void getPopCourseList() {
        CourseListApi.getPopluarList(mContext).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject object) {
                super.onSusscess(object);
                // The courseList field of the response is parsed into beans, which replace the
                // adapter's whole data set.
                List<CourseInfoBean> beans = JSON.parseArray(object.getString("courseList"), CourseInfoBean.class);
                mResultAdapter.setNewData(beans);
            }

            @Override
            public void onFail(Throwable throwable, String message) {
                super.onFail(throwable, message);
            }
        });
    }

}
