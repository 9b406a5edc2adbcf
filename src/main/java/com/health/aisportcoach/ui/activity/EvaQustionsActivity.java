/*
 * Walks the user through a questionnaire taken from the plan JSON in the intent, one question per
 * screen, and then asks the server to create a custom course plan from the answers. Questions are
 * split into male, female and shared lists. Until the gender question is answered, the full list
 * is used; after that, the list for the chosen gender is used, so the same index can point at a
 * different question once gender is known. Clicking an option records the answer and then either
 * shows the next question or, on the last one, calls getPlan; Back steps to the previous question
 * and keeps the answers already given. When the plan is created with a course id, popActivity is
 * called on the activity manager and CustomPlanDetailActivity opens.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.SinglePresenterSelector;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.CourseApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseBridgeAdapter;
import com.health.aisportcoach.base.BasePresenter;
import com.health.aisportcoach.base.BaseViewHolder;
import com.health.aisportcoach.event.PlanStateChangedEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.ui.bean.CustomPlanBean;
import com.health.aisportcoach.ui.bean.QuestionBean;
import com.health.aisportcoach.ui.dialog.SmallPlanLoadingDialog;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.UiUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.CustomVerticalGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EvaQustionsActivity extends BaseActivity {

    private TextView mTvQuestionName;
    private CustomVerticalGridView mTgvOptions;
    private TextView mTvCount;
    private TextView mTvTotalCount;
    private TextView mTvPlanName;
    /**
     * Options of the current question. It is cleared and refilled on each step, and bridgeAdapter
     * connects it to the grid.
     */
    private ArrayObjectAdapter adapter=new ArrayObjectAdapter();
    private BaseBridgeAdapter bridgeAdapter =new BaseBridgeAdapter();
    /**
     * Answer values keyed by question field, in first-answer order. This map is sent to create the
     * plan, and answering a field again overwrites its value.
     */
    private Map<String, String> questionResult=new LinkedHashMap<>();
    private List<QuestionBean> questions;
    /**
     * Sort value of the chosen option for each field. It is used to move the grid back to that
     * option when a question is shown again.
     */
    private Map<String,Integer> questionSelectionResult=new LinkedHashMap<>();
    /**
     * Index into whichever list fillterQuestionBean picks, not necessarily into questions.
     */
    private int currentQuestionIndex= 0;
    private List<QuestionBean> maleQuestions=new ArrayList<>();
    private List<QuestionBean> femaleQuestions=new ArrayList<>();
    /**
     * Value of the option chosen for the question whose field is gender. It stays null until that
     * question is answered, which keeps the full list in use.
     */
    private String gender;
    private String planinfoJson;
    private CustomPlanBean customPlanBean;
    /**
     * Set while a plan request is pending, so repeated clicks on the last question send only one
     * request. It is reset on both success and failure.
     */
    private boolean hasGetPlan=false;
    private SmallPlanLoadingDialog smallPlanLoadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eva_questions;
    }

    @Override
    protected void findViews() {
        mTvQuestionName = (TextView) findViewById(R.id.tv_question_name);
        mTgvOptions = (CustomVerticalGridView) findViewById(R.id.tgv_options);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mTvTotalCount = (TextView) findViewById(R.id.tv_total_count);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The plan JSON is kept as a string as well as parsed, because it is passed on unchanged
        // to the detail screen.
        planinfoJson = getIntent().getStringExtra("planinfoJson");
        customPlanBean=JSON.parseObject(planinfoJson,CustomPlanBean.class);
        setUpQuestion();
    }

    public static void startSelf(Context context,String planinfoJson){
        Intent intent=new Intent(context,EvaQustionsActivity.class);
        intent.putExtra("planinfoJson",planinfoJson);
        context.startActivity(intent);
    }

    private void setUpQuestion() {
        questions = customPlanBean.questionList;
        // displayIdentifier "1" = male only, "2" = female only, otherwise shown to both
        for (int i=0;i<questions.size();i++){
            QuestionBean question = questions.get(i);
            if (("1").equals(question.displayIdentifier)){
                maleQuestions.add(question);
            }else if (("2").equals(question.displayIdentifier)){
                femaleQuestions.add(question);
            }else{
                femaleQuestions.add(question);
                maleQuestions.add(question);
            }
        }
        // The first screen shows questions.get(0) from the full list, because gender is not known
        // yet.
        mTvCount.setText("1");
        mTvTotalCount.setText(" / "+femaleQuestions.size());
        mTvQuestionName.setText(questions.get(0).question);
        // Options are added at index 0 of the empty adapter, in the order the server sent them.
        adapter.addAll(0, questions.get(0).answerList);
        mTgvOptions.setNumColumns(3);
        mTgvOptions.setVerticalSpacing(dpx(40));
        mTgvOptions.setHorizontalSpacing(dpx(40));
        mTgvOptions.setColumnWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        bridgeAdapter.setAdapter(adapter);
        // Each option cell is as wide as its measured label plus 60 and is 80 high, so the
        // three-column wrap-content grid sizes to the text.
        bridgeAdapter.setPresenter(new SinglePresenterSelector(new BasePresenter<QuestionBean.AnswerBean>(R.layout.custom_item_eva_question) {
            @Override
            public void convert(BaseViewHolder holder, QuestionBean.AnswerBean answerBean, int position) {
                TextView tvOption=(TextView) holder.getView(R.id.tv_option);
                holder.setText(R.id.tv_option,answerBean.answer);
                float strWidth = tvOption.getPaint().measureText(answerBean.answer);
                holder.convertView.setLayoutParams(new ViewGroup.LayoutParams((int) strWidth+dpx(60),dpx(80)));
            }
        }));
        bridgeAdapter.setOnItemViewClickedListener(new BaseBridgeAdapter.OnBaseItemViewClickedListener<QuestionBean.AnswerBean>(){
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, QuestionBean.AnswerBean model, int position) {
                // Returns early when UiUtils.isFastClick reports true, so rapid presses do not
                // skip questions.
                if(UiUtils.isFastClick()) return;
                // The answer is stored before the count check, so choosing a gender here already
                // switches getQuestionsNum to that gender's list. For example, with 10 questions
                // of which 2 are female-only, answering gender 1 makes the count 8.
                gainAnswer(model);
                if (currentQuestionIndex<getQuestionsNum()-1){
                    currentQuestionIndex++;
                    updateQuestion(currentQuestionIndex);
                }else {
                    getPlan();
                }
            }
        });
        mTgvOptions.setAdapter(bridgeAdapter);
    }

    /**
     * Sends the collected answers with the plan's course kind, sub kind, type and customization
     * id. Type 1 goes to createZYCustomCoursePlan and any other type to createXYCustomCoursePlan,
     * each with a matching result handler.
     */
    private void getPlan() {
        // Ignores calls while a request is pending.
        if(hasGetPlan) return;
        hasGetPlan = true;
        showPlanLoading();
        if(("1").equals(customPlanBean.type)) {
            CourseApi.createZYCustomCoursePlan(mContext, customPlanBean.courseKind, customPlanBean.subCourseKind, customPlanBean.type, customPlanBean.customizationCourseId, questionResult)
                    .subscribe(new NetWorkObserver() {
                        @Override
                        public void onSusscess(JSONObject jsonObject) {
                            super.onSusscess(jsonObject);
                            hasGetPlan = false;
                            String courseId = jsonObject.getString("courseId");
                            // Only a non-empty courseId moves on. Otherwise a toast is shown and
                            // the user stays on the last question.
                            if(!TextUtils.isEmpty(courseId)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("categoryId", courseId);
                                // Logs the completion click with the new course id as categoryId.
                                AnalyticsUtil.addButtonClickEvent("btn_dzjh_dzwc", params);
                                mActivityManager.popActivity();
                                // Notifies EventBus subscribers that the plan state has changed.
                                EventBus.getDefault().post(new PlanStateChangedEvent());
                                // The detail screen receives the new course id and the original
                                // plan JSON.
                                CustomPlanDetailActivity.startSelf(mContext, courseId,planinfoJson);
                            }else{
                                showToast("courseId is null!");
                            }
                            hidePlanLoading();
                        }

                        @Override
                        public void onFail(Throwable e, String errorMsg) {
                            super.onFail(e, errorMsg);
                            // Clearing the flag lets the user retry by answering the last question
                            // again.
                            hasGetPlan = false;
                            hidePlanLoading();
                        }
                    });
        }else {
            CourseApi.createXYCustomCoursePlan(mContext, customPlanBean.courseKind, customPlanBean.subCourseKind, customPlanBean.type, customPlanBean.customizationCourseId, questionResult)
                    .subscribe(new NetWorkObserver() {
                        @Override
                        public void onSusscess(JSONObject jsonObject) {
                            hasGetPlan = false;
                            String courseId = jsonObject.getString("courseId");
                            if(!TextUtils.isEmpty(courseId)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("categoryId", courseId);
                                AnalyticsUtil.addButtonClickEvent("btn_dzjh_dzwc", params);
                                mActivityManager.popActivity();
                                EventBus.getDefault().post(new PlanStateChangedEvent());
                                CustomPlanDetailActivity.startSelf(mContext, courseId,planinfoJson);
                            }else{
                                showToast("courseId is null!");
                            }
                            hidePlanLoading();
                        }

                        @Override
                        public void onFail(Throwable e, String errorMsg) {
                            super.onFail(e, errorMsg);
                            hasGetPlan = false;
                            hidePlanLoading();
                        }
                    });
        }
    }


    @Override
    public void onBackPressed() {
        // Back moves to the previous question and scrolls to the answer chosen there before. Only
        // on the first question does it leave the screen.
        if (currentQuestionIndex > 0){
                currentQuestionIndex--;
                updateQuestion(currentQuestionIndex);
            }else {
            super.onBackPressed();
        }
    }

    /**
     * Records the option for the question at currentQuestionIndex, taken from the list chosen by
     * the current gender.
     */
    private void gainAnswer(QuestionBean.AnswerBean option){
        QuestionBean question = fillterQuestionBean(currentQuestionIndex);
        if (("gender").equals(question.field)){
            gender = option.value;
        }
        questionResult.put(question.field, option.value);
        questionSelectionResult.put(question.field, option.sort);
        MLog.d(TAG, "当前第" + currentQuestionIndex +  "题，已选答案是："+JSON.toJSONString(questionResult));
    }

    /**
     * Refreshes the counter, title and options for the given index. The counter reads the field
     * currentQuestionIndex, which every caller sets to the same value before calling.
     */
    private void updateQuestion(int currentQuestionIndex){
        QuestionBean question = fillterQuestionBean(currentQuestionIndex);
        mTvCount.setText(""+(this.currentQuestionIndex +1));
        mTvTotalCount.setText(" / "+getQuestionsNum());
        mTvQuestionName.setText(question.question);
        adapter.clear();
        adapter.addAll(0, question.answerList);
        bridgeAdapter.notifyDataSetChanged();
        // For a question answered before, the grid scrolls to that option. The stored sort is
        // treated as 1-based, so sort 3 scrolls to position 2; an unanswered question starts at
        // the first option.
        if (questionSelectionResult.get(question.field) != null) {
            mTgvOptions.scrollToPosition(questionSelectionResult.get(question.field) - 1);
        } else {
            mTgvOptions.scrollToPosition(0);
        }
    }

    /**
     * Uses the same index on a list chosen by gender: 1 picks maleQuestions, 2 picks
     * femaleQuestions, and anything else the full list.
     */
    private QuestionBean fillterQuestionBean(int index) {
        if (("1").equals(gender)){
            return maleQuestions.get(index);
        }else if (("2").equals(gender)){
            return femaleQuestions.get(index);
        }else {
            return questions.get(index);
        }
    }

    /**
     * Total shown after the slash, also used to detect the last question. It follows the same
     * gender rule as fillterQuestionBean.
     */
    private int getQuestionsNum() {
        if (("1").equals(gender)){
            return maleQuestions.size();
        }else if (("2").equals(gender)){
            return femaleQuestions.size();
        }else {
            return questions.size();
        }
    }

    /**
     * Creates the dialog on first use and shows it only if it is not already showing.
     */
    private void showPlanLoading(){
        if (smallPlanLoadingDialog == null)
            smallPlanLoadingDialog = new SmallPlanLoadingDialog(mContext);

        if (!smallPlanLoadingDialog.isShowing()){
            smallPlanLoadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void hidePlanLoading(){
        if (smallPlanLoadingDialog != null && smallPlanLoadingDialog.isShowing()){
            smallPlanLoadingDialog.dismiss();
        }
    }


}
