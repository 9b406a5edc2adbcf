/*
 * Shows a detailed result page for a finished workout, built from a CompleteResult JSON string
 * passed in the Intent. onCreated parses it once into the completeResult field and fills in the
 * completion rate, duration, heat, prompt text and score. It also fills a horizontal grid with the
 * incorrect-action list: on low-match channels the first half is shown, otherwise the list is
 * deduplicated by action name and ordered by action time. onPause reads the same field for a
 * page-visit analytics event.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.adapter.PoseResultAdapter;
import com.health.aisportcoach.ui.presenter.PoseResultPresenter;
import com.health.aisportcoach.ui.presenter.PoseResultPresenterLow;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.widgets.CustomHorizontalGridView;
import com.health.aisportcoach.widgets.ValueUnitView;
import com.health.videoplay.ui.bean.CompleteResult;
import com.health.videoplay.ui.bean.IncrrectActionListModel;
import com.health.videoplay.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SportsCompletedErrorActionActivity extends BaseActivity {

    private CustomHorizontalGridView mRecyclerView;
    private TextView mExitBtn;
    private PoseResultAdapter mResultAdapter;
    private TextView mResultScore;
    private TextView mPromptDesc;
    private ValueUnitView mTimeMin;
    private ValueUnitView mTimeSec;
    private ValueUnitView mFullRateValue;
    private ValueUnitView mConsumeValue;
    private TextView mEmptyTips;
    private CompleteResult completeResult;

    public static void startSelf(Context context, final String initparam) {
        Intent intent = new Intent(context, SportsCompletedErrorActionActivity.class);
        intent.putExtra("resultInfo", initparam);
        context.startActivity(intent);
    }

    @Override
    protected void findViews() {
        mResultScore = findViewById(R.id.result_score);
        mPromptDesc = findViewById(R.id.prompt_desc);
        mExitBtn = findViewById(R.id.exit_btn);
        mRecyclerView = findViewById(R.id.recycler_view);
        mEmptyTips = findViewById(R.id.empty_tips);
        mTimeMin = findViewById(R.id.time_min);
        mTimeSec = findViewById(R.id.time_sec);
        mFullRateValue = findViewById(R.id.full_rate_value);
        mConsumeValue = findViewById(R.id.consume_value);
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventParams.put("categoryId",completeResult.categoryId);
        eventParams.put("courseId",completeResult.courseId);
        AnalyticsUtil.addPageVisitEvent(TAG,eventParams);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Keeps the screen awake while the result is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Everything below, and onPause, relies on this parse giving a non-null result.
        completeResult= JSON.parseObject(getIntent().getStringExtra("resultInfo"), CompleteResult.class);
        if(completeResult.isFinish){
            mFullRateValue.setValueText("100");
        }else{
            // The percent of the total duration completed, truncated toward zero, e.g. timeLength
            // "90000" of "120000" gives 75.
            int intFullRate = (int) (Float.parseFloat(completeResult.timeLength) / Float.parseFloat(completeResult.timeTotalLength) * 100);
            mFullRateValue.setValueText(intFullRate+"");
        }
        String timeValue = StringUtils.formatTimeLength(Integer.parseInt(completeResult.timeLength));
        // The formatted length must contain a colon, since index 1 of the split is read. The part
        // before the colon fills minutes and the part after fills seconds.
        mTimeMin.setValueText(timeValue.split(":")[0]);
        mTimeSec.setValueText(timeValue.split(":")[1]);
        mConsumeValue.setValueText(String.valueOf(completeResult.heat));
        mPromptDesc.setText(completeResult.propmtTxt);
        mRecyclerView.addItemDecoration(new SeriesSpace());

        if(GlobalUtils.isLowMatchChannel()){
            // Low-match channels show only the first half of the list, rounded up: 5 items give
            // 2.5 + 0.5 = 3, 4 items give 2, and an empty list gives an empty sublist. Here the
            // list is neither deduplicated nor sorted.
            mRecyclerView.setAdapter(new BaseArrayBridgeAdapter<>(completeResult.listModels.subList(0, (int) (completeResult.listModels.size()/2f+0.5f)), new PoseResultPresenterLow()));
        }else{
            mRecyclerView.setAdapter(new BaseArrayBridgeAdapter<>(processList(completeResult.listModels), new PoseResultPresenter()));
        }

        // Gives the grid initial focus, so reaching the exit button needs a focus move.
        mRecyclerView.requestFocus();
        mResultScore.setText(completeResult.score);
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click closes the page only when the button already has focus; otherwise the
                // first click just moves focus onto it.
                if (mExitBtn.isFocused()) {
                    mActivityManager.popActivity();
                } else {
                    mExitBtn.requestFocus();
                }
            }
        });
    }

    /**
     * Example: items A@3, B@1, A@2 become A@3 and B@1 after deduplication (the first A is kept),
     * and sorting then gives B@1, A@3. Collections.sort is stable, so equal times keep their name
     * order.
     */
    public List<IncrrectActionListModel> processList(List<IncrrectActionListModel> listModels) {
        List<IncrrectActionListModel> newListModels = removeDupliById(listModels);
        Collections.sort(newListModels, new Comparator<IncrrectActionListModel>() {
            @Override
            public int compare(IncrrectActionListModel o1, IncrrectActionListModel o2) {
                return o1.actionTime.compareTo(o2.actionTime);
            }
        });
        return newListModels;
    }

    /**
     * Deduplicates by actionName through a TreeSet: for items that share a name, the one added
     * first is kept and later ones are dropped. The result comes out sorted by name, and a null
     * actionName makes compareTo throw.
     */
    public static List<IncrrectActionListModel> removeDupliById(List<IncrrectActionListModel> list) {
        Set<IncrrectActionListModel> set = new TreeSet<>((o1, o2) -> {
            //字符串,则按照asicc码升序排列
            return o1.actionName.compareTo(o2.actionName);
        });
        set.addAll(list);
        return new ArrayList<>(set);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sports_completed_error_action;
    }

    private class SeriesSpace extends RecyclerView.ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a 2-pixel gap above every grid item.
            outRect.set(0, 2, 0, 0);
        }
    }
}
