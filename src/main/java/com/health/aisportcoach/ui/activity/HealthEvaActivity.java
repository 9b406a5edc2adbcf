/*
 * Runs a question-by-question health evaluation: it fetches question data, builds the basic-info
 * questions and the per-profile question banks, shows each question's options in a flex-wrapped
 * list, and records the chosen option codes per question. processQuestions fills questionMaps,
 * keyed by sort, and opens the gender question. Each answer goes through one of the goNextQuestion
 * overloads, which push the current sort onto passedQuestionSorts, open an empty answer set for
 * the next question and redraw through updateCurrentQuestionDisplay. Answering age merges in the
 * bank picked by gender and age. Back presses unwind passedQuestionSorts, and goPlan submits the
 * answers and opens the report page.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxItemDecoration;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.EvaluationApi;
import com.health.aisportcoach.api.bean.EvaQuestionResultBean;
import com.health.aisportcoach.api.bean.UserBaseDataBean;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.event.EvaSaveSuccessEvent;
import com.health.aisportcoach.ui.bean.HealthEvaOptionsBean;
import com.health.aisportcoach.ui.bean.HealthEvaQuesBankBean;
import com.health.aisportcoach.ui.bean.HealthEvaQuestionBean;
import com.health.aisportcoach.ui.bean.UserInfoOptionsBean;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StringUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.CenterScroller;
import com.health.aisportcoach.widgets.CenterScrollerLayoutManager;
import com.health.aisportcoach.widgets.EvaRecyclerView;
import com.health.aisportcoach.widgets.baseadapter.BaseQuickAdapter;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HealthEvaActivity extends BaseActivity {
    private BaseQuickAdapter<HealthEvaOptionsBean> adapter;
    private TextView mTvQuestionName;
    private EvaRecyclerView mTgvOptions;
    private TextView mTvCount;
    private TextView mTvTotalCount;
    private TextView mTvConfirm;
    private TextView mTvExit;

    /**
     * True while the save request started by goPlan is in flight; option clicks are ignored until
     * either of its callbacks clears it.
     */
    private boolean isGettingPlan = false;
    /**
     * Re-entry guard shared by option clicks and the confirm button. It is cleared on each path
     * that finishes a click: the unfocused single-choice branch, the end of the multi-choice
     * branch, the empty-answer toast, the scroll-stop listener after a redraw, and both goPlan
     * callbacks.
     */
    private boolean isClickEventProcessiong = false;


    private HealthEvaQuestionBean currentQuesionBean;
    /**
     * Question banks keyed by the evaluationExpr string that creatEvaluationexprString builds,
     * each holding that profile's question list.
     */
    private HashMap<String, List<HealthEvaQuestionBean>> questionBanks;

    //key是问题的sort
    private HashMap<String, HealthEvaQuestionBean> questionMaps;
    private JSONObject jsonObject;

    private String gender;  //性别
    private String height;  //身高
    private String weight;  //体重
    private String age;  //年龄
    //体测动态类型，根据性别和年龄定的
    private String evaluationExpr;

    //已回答问题的sort，按回答顺序保存，方便回退操作
    private LinkedList<String> passedQuestionSorts;

    /**
     * Question code mapped to its chosen option codes, in the order questions were reached. The
     * current question always has an entry, possibly empty, so size() is the 1-based position of
     * the current question; the counter and onBackPressed both rely on this.
     */
    private LinkedHashMap<String, HashSet<String>> choosedAnswers;

    /**
     * Shared by the option adapter's focus listener and updateCurrentQuestionDisplay, which both
     * aim centerScroller at a position and run it through this manager.
     */
    private CenterScrollerLayoutManager manager;
    private CenterScroller centerScroller;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_eva;
    }

    @Override
    protected void findViews() {
        mTvQuestionName = findViewById(R.id.tv_question_name);
        mTgvOptions = findViewById(R.id.tgv_options);
        mTvCount = findViewById(R.id.tv_count);
        mTvTotalCount = findViewById(R.id.tv_total_count);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mTvExit = findViewById(R.id.tv_exit);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // These collections must exist before initQuestionView binds listeners that read them and
        // before getData's callback fills them.
        passedQuestionSorts = new LinkedList<>();
        choosedAnswers = new LinkedHashMap<>();
        questionMaps = new HashMap<>();
        questionBanks = new HashMap<>();
        initQuestionView();

        showLoading();
        getData();
    }

    /**
     * Sets up the option list as wrapping rows, binds option views to the answer sets in
     * choosedAnswers, and wires option clicks, the confirm button and the exit button.
     */
    private void initQuestionView() {
        manager = new CenterScrollerLayoutManager(mContext);
        centerScroller = new CenterScroller(mTgvOptions.getContext());
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setJustifyContent(JustifyContent.FLEX_START);
        manager.setRecycleChildrenOnDetach(true);
        mTgvOptions.setLayoutManager(manager);
        FlexboxItemDecoration fid = new FlexboxItemDecoration(mContext);
        fid.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.standard_eva_divider));
        mTgvOptions.addItemDecoration(fid);

        //为解决item复用带来的选中状态混乱，不缓存item view
        mTgvOptions.setItemViewCacheSize(0);

        adapter = new BaseQuickAdapter<HealthEvaOptionsBean>(mContext, R.layout.item_eva_question, new ArrayList<HealthEvaOptionsBean>()) {
            @Override
            protected void convert(final BaseViewHolder viewHolder, HealthEvaOptionsBean item) {
                // currentQuesionBean is set before every setNewData call, and the adapter starts
                // empty, so it is non-null whenever convert runs.
                HashSet<String> currentAnswers = choosedAnswers.get(currentQuesionBean.questionCode);
                if (currentAnswers != null && currentAnswers.contains(item.optionCode)) {
                    viewHolder.convertView.setSelected(true);
                } else {
                    viewHolder.convertView.setSelected(false);
                }
                TextView optionView = (TextView) viewHolder.getView(R.id.tv_option);
                viewHolder.setText(R.id.tv_option, item.optionContent);
                // The option text is given a fixed width: its measured pixel width plus 20 px of
                // padding. For example, text measuring 100 px gets a width of 120.
                float v = optionView.getPaint().measureText(item.optionContent) + 20;
                MLog.d("HealthEvaActivity", "convert:v=" + v + ",textSize=" + optionView.getPaint().getTextSize() + ",item text=" + item.optionContent);
                if (optionView.getLayoutParams() != null) {
                    optionView.getLayoutParams().width = (int) v;
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) v, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.END_OF);
                    optionView.setLayoutParams(params);
                }
                viewHolder.getView(R.id.rl_option_wrapper).setLayoutParams(new FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpx(80)));
                // When an option gains focus, the list scrolls smoothly so that option is brought
                // to the target position of centerScroller, the holder's position as returned by
                // getRealPosition.
                viewHolder.getView(R.id.rl_option_wrapper).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            centerScroller.setTargetPosition(getRealPosition(viewHolder));
                            manager.startSmoothScroll(centerScroller);
                        }
                    }
                });
            }

        };


        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isClickEventProcessiong) {
                    return;
                }
                isClickEventProcessiong = true;
                if (isGettingPlan) {
                    isClickEventProcessiong = false;
                    return;
                }
                HealthEvaOptionsBean item = adapter.getItem(position);
                HashSet<String> stringHashSet = getCurrentAnswers(currentQuesionBean.questionCode);
                // Question type "1" is single choice; every other type is handled as multiple
                // choice.
                if ("1".equals(currentQuesionBean.questionType)) {
                    //单选题，点击直接进入下一题
                    if (view.isFocused()) {
                        view.setSelected(true);
                        stringHashSet.clear();
                        stringHashSet.add(item.optionCode);
                        // The option overload is used so that basic-info values are captured and
                        // an option-level next question code can steer the flow.
                        goNextQuestion(item);
                    } else {
                        isClickEventProcessiong = false;
                        view.requestFocus();
                    }
                } else {
                    //多选题，点击直接调整是否选中
                    if (view.isFocused()) {
                        if (view.isSelected()) {
                            view.setSelected(false);
                            stringHashSet.remove(item.optionCode);
                        } else {
                            view.setSelected(true);
                            // A unique option excludes all others, so choosing it empties the
                            // answer set. Choosing a normal option deselects any unique ones on
                            // screen and takes their codes out of the answer set.
                            if (item.unique) {
                                stringHashSet.clear();
                                clearOtherOptionViewState(position);
                            } else {
                                clearUniqueOptionViewState();
                            }
                            stringHashSet.add(item.optionCode);
                        }
                    } else {
                        view.requestFocus();
                    }
                    // Multiple-choice clicks never change question, so the guard is released right
                    // away; moving on is left to the confirm button.
                    isClickEventProcessiong = false;
                }

            }
        });
        mTgvOptions.setAdapter(adapter);
        mTvConfirm.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                if (isClickEventProcessiong) {
                    return;
                }
                isClickEventProcessiong = true;
                // The guard is released inside goNextQuestion or its follow-up redraw, so repeated
                // confirm presses during the transition are ignored.
                goNextQuestion();
            }
        });

        // Exit stays unfocusable during each redraw and becomes focusable again once the scroll to
        // the first option stops.
        mTvExit.setFocusable(false);
        mTvExit.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                HealthEvaActivity.this.mActivityManager.popActivity();
            }
        });
    }

    //只清除可见选项中是unique的选中状态，不影响其他选项的选中状态
    private void clearUniqueOptionViewState() {
        FlexboxLayoutManager layoutManager = (FlexboxLayoutManager) mTgvOptions.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            if (i < adapter.getItemCount() && adapter.getItem(i).unique) {
                getCurrentAnswers(currentQuesionBean.questionCode).remove(adapter.getItem(i).optionCode);
                View viewByPosition = layoutManager.findViewByPosition(i);
                if (viewByPosition != null) {
                    viewByPosition.setSelected(false);
                }
            }
        }
    }

    /**
     * Marks only the option at position as selected among the visible views. Off-screen options
     * pick up their state from the answer set when they are bound again, and the caller has just
     * reduced that set to this one option.
     */
    private void clearOtherOptionViewState(int position) {
        FlexboxLayoutManager layoutManager = (FlexboxLayoutManager) mTgvOptions.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View viewByPosition = layoutManager.findViewByPosition(i);
            if (viewByPosition != null) {
                viewByPosition.setSelected(i == position);
            }
        }
    }


    /**
     * Starts the evaluation screen with the given JSON under the extra key planinfoJson.
     */
    public static void startSelf(Context context, String planInfoJson) {
        Intent intent = new Intent(context, HealthEvaActivity.class);
        intent.putExtra("planinfoJson", planInfoJson);
        context.startActivity(intent);
    }


    /**
     * Loads the question data and builds the first question from it. On failure only the loading
     * view is hidden, and the question area stays empty.
     */
    private void getData() {
        EvaluationApi.getEvaQuestions(mContext).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject jsonObject) {
                super.onSusscess(jsonObject);
                processQuestions(jsonObject);
                hideLoading();
            }

            @Override
            public void onFail(Throwable e, String msg) {
                super.onFail(e, msg);
                hideLoading();
            }
        });
    }


    /**
     * Adds each question of the bank for evaluationExpr to questionMaps under its sort. Entries
     * with a matching sort are replaced, and entries from an earlier call that share no sort stay
     * in place. The bank for evaluationExpr must be present in questionBanks.
     */
    private void updateQuestionMaps(String evaluationExpr) {
        List<HealthEvaQuestionBean> healthEvaQuestionBeans = questionBanks.get(evaluationExpr);
        for (int i = 0; i < healthEvaQuestionBeans.size(); i++) {
            HealthEvaQuestionBean healthEvaQuestionBean = healthEvaQuestionBeans.get(i);
            questionMaps.put(healthEvaQuestionBean.sort, healthEvaQuestionBean);
        }
    }

    /**
     * Redraws the screen for currentQuesionBean and scrolls back to the first option. Until that
     * scroll stops, the exit button cannot take focus; afterwards focus moves into the option list
     * and the click guard is released.
     */
    private void updateCurrentQuestionDisplay() {
        mTvExit.setFocusable(false);
        mTvConfirm.setFocusable(true);
        mTvConfirm.setVisibility("1".equals(currentQuesionBean.questionType) ? View.GONE : View.VISIBLE);
        // Shows the position of the current question, for example "3" on the third question
        // reached, against the size of questionMaps.
        mTvCount.setText(String.valueOf(choosedAnswers.size()));
        mTvTotalCount.setText(" / " + questionMaps.size());
        mTvQuestionName.setText(currentQuesionBean.questionContent);
        mTgvOptions.removeAllViews();
        adapter.setNewData(currentQuesionBean.options);
        centerScroller.setTargetPosition(0);
        manager.startSmoothScroll(centerScroller);

        centerScroller.setOnScrollStopListener(new CenterScroller.OnScrollStopListener() {
            @Override
            public void onStop() {
                // The listener removes itself so it fires once per redraw.
                centerScroller.setOnScrollStopListener(null);
                mTgvOptions.requestFocus();
                mTvExit.setFocusable(true);
                isClickEventProcessiong = false;
            }
        });
    }

    /**
     * Confirm path for multiple-choice questions: it requires at least one chosen option, then
     * follows the question-level next code, or submits when there is none.
     */
    private void goNextQuestion() {
        if (getCurrentAnswers(currentQuesionBean.questionCode).size() <= 0) {
            isClickEventProcessiong = false;
            showToast("请选择至少一个选项");
        } else {
            if (!TextUtils.isEmpty(currentQuesionBean.nextQuesCode)) {
                passedQuestionSorts.add(currentQuesionBean.sort);
                // Next codes are looked up as questionMaps keys, so they must equal the target
                // question's sort.
                currentQuesionBean = questionMaps.get(currentQuesionBean.nextQuesCode);
                // Any earlier answers to the next question are replaced by an empty set, so coming
                // forward again starts that question fresh.
                choosedAnswers.put(currentQuesionBean.questionCode, new HashSet<String>());
                updateCurrentQuestionDisplay();
            } else {
                goPlan();
            }
        }
    }

    /**
     * Single-choice path: it records basic-info values by question code, then prefers the chosen
     * option's next code over the question's own next code, and submits the evaluation when
     * neither is set.
     */
    private void goNextQuestion(HealthEvaOptionsBean optionBean) {
        if ("gender".equals(currentQuesionBean.questionCode)) {
            gender = optionBean.optionValue;
        }

        if ("height_female".equals(currentQuesionBean.questionCode) || "height_male".equals(currentQuesionBean.questionCode)) {
            height = optionBean.optionValue;
        }

        if ("weight_female".equals(currentQuesionBean.questionCode) || "weight_male".equals(currentQuesionBean.questionCode)) {
            weight = optionBean.optionValue;
        }

        if ("age".equals(currentQuesionBean.questionCode)) {
            age = optionBean.optionValue;
            // gender must already be answered to be part of the expression; when it is empty, the
            // gender pair is left out.
            evaluationExpr = creatEvaluationexprString(gender, age);
            MLog.d(TAG, "evaluationExpr=" + evaluationExpr);
            updateQuestionMaps(evaluationExpr);
        }

        if (!TextUtils.isEmpty(optionBean.nextQuesCode)) {
            passedQuestionSorts.add(currentQuesionBean.sort);
            currentQuesionBean = questionMaps.get(optionBean.nextQuesCode);
            choosedAnswers.put(currentQuesionBean.questionCode, new HashSet<String>());
            updateCurrentQuestionDisplay();
        } else if (!TextUtils.isEmpty(currentQuesionBean.nextQuesCode)) {
            passedQuestionSorts.add(currentQuesionBean.sort);
            currentQuesionBean = questionMaps.get(currentQuesionBean.nextQuesCode);
            choosedAnswers.put(currentQuesionBean.questionCode, new HashSet<String>());
            updateCurrentQuestionDisplay();
        } else {
            goPlan();
        }
    }

    /**
     * Discards the current question's answers and returns to the last passed question. That
     * question's answer set is still in choosedAnswers, so its earlier choices show as selected
     * again.
     */
    private void goPreQuestion() {
        // Removing this entry shrinks choosedAnswers by one, which keeps its size in step with the
        // question position once the previous question is shown.
        choosedAnswers.remove(currentQuesionBean.questionCode);
        String sort = passedQuestionSorts.pollLast();
        if (!TextUtils.isEmpty(sort)) {
            currentQuesionBean = questionMaps.get(sort);
            updateCurrentQuestionDisplay();
        }
    }

    /**
     * Submits the evaluation. Basic values go in UserBaseDataBean together with evaluationExpr,
     * and every other answered question becomes an EvaQuestionResultBean, in the order the
     * questions were reached.
     */
    private void goPlan() {
        showLoadingNoBg();

        // The counter is set to the total so that it reads as complete while the request runs.
        mTvCount.setText("" + questionMaps.size());
        isGettingPlan = true;
        UserBaseDataBean baseDataBean = new UserBaseDataBean();
        baseDataBean.age = age;
        baseDataBean.gender = gender;
        baseDataBean.height = height;
        baseDataBean.weight = weight;


        List<EvaQuestionResultBean> answerBean = new ArrayList<>(choosedAnswers.size() - 4);
        for (Map.Entry<String, HashSet<String>> entry : choosedAnswers.entrySet()) {
            if (!isBaseInfoQuestion(entry.getKey())) {
                EvaQuestionResultBean result = new EvaQuestionResultBean();
                result.questionCode = entry.getKey();
                result.optionCodes = new ArrayList<>(entry.getValue());
                answerBean.add(result);
            }
        }
        //保存测评结果，成功后打开报告页
        EvaluationApi.saveEvaResult(mContext, baseDataBean, evaluationExpr, answerBean).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject jsonObject) {
                super.onSusscess(jsonObject);
                isClickEventProcessiong = false;
                HealthEvaActivity.this.isGettingPlan = false;
                String resultId = jsonObject.getString("resultId");
                // Only a non-empty resultId closes this screen, notifies subscribers through
                // EvaSaveSuccessEvent and opens the report. Otherwise the flags are reset and the
                // user stays on the last question.
                if (!TextUtils.isEmpty(resultId)) {
                    EventBus.getDefault().post(new EvaSaveSuccessEvent());
                    HealthEvaActivity.this.mActivityManager.popActivity();
                    // The report address is built from a base chosen by GlobalUtils.serverOr, with
                    // a different default passed in debug builds, and the current user's id and
                    // resultId are filled into its query.
                    if (GlobalUtils.isDebug()) {
                        BrowserActivity.startSelf(mContext, String.format(GlobalUtils.serverOr("http://dev.eva-report.example/") + "coach/?userId=%s&resultId=%s#/report", GlobalUtils.getUserInfo().userId, resultId));
                    } else {
                        BrowserActivity.startSelf(mContext, String.format(GlobalUtils.serverOr("https://eva-report.example/") + "coach/?userId=%s&resultId=%s#/report", GlobalUtils.getUserInfo().userId, resultId));
                    }
                }
                hideLoading();
            }

            @Override
            public void onFail(Throwable e, String msg) {
                super.onFail(e, msg);
                // Resetting both flags lets the user submit again from the last question.
                isClickEventProcessiong = false;
                hideLoading();
                isGettingPlan = false;
            }
        });
    }

    /**
     * Names the six question codes whose answers are sent as basic user data rather than as
     * evaluation answers.
     */
    private boolean isBaseInfoQuestion(String questionCode) {
        return "gender".equals(questionCode) || "height_male".equals(questionCode) || "height_female".equals(questionCode)
                || "weight_male".equals(questionCode) || "weight_female".equals(questionCode) || "age".equals(questionCode);
    }


    /**
     * Rebuilds all questions from the response. The gender question comes from a raw JSON
     * resource; height and weight questions are made once per gender entry in userInfoOptions,
     * plus one age question. The banks are then keyed by evaluationExpr, and the gender question
     * is shown first.
     */
    public void processQuestions(JSONObject jsonObject) {
        if (questionMaps == null) {
            questionMaps = new LinkedHashMap<>();
        } else {
            questionMaps.clear();
        }
        HealthEvaQuestionBean genderBean = JSON.parseObject(getRawString(R.raw.health_eva_question_gender), HealthEvaQuestionBean.class);
        questionMaps.put(genderBean.sort, genderBean);
        JSONObject userInfoOptions = jsonObject.getJSONObject("userInfoOptions");
        List<UserInfoOptionsBean> heightOptions = JSON.parseArray(userInfoOptions.getString("heightOptions"), UserInfoOptionsBean.class);
        for (int i = 0; i < heightOptions.size(); i++) {
            HealthEvaQuestionBean bean = HealthEvaQuestionBean.obtainHeightBean(heightOptions.get(i).gender, heightOptions.get(i).options);
            questionMaps.put(bean.sort, bean);
        }
        List<UserInfoOptionsBean> weightOptions = JSON.parseArray(userInfoOptions.getString("weightOptions"), UserInfoOptionsBean.class);
        for (int i = 0; i < weightOptions.size(); i++) {
            HealthEvaQuestionBean bean = HealthEvaQuestionBean.obtainWeightBean(weightOptions.get(i).gender, weightOptions.get(i).options);
            questionMaps.put(bean.sort, bean);
        }
        List<UserInfoOptionsBean.OptionBean> ageOptions = JSON.parseArray(userInfoOptions.getString("ageOptions"), UserInfoOptionsBean.OptionBean.class);
        HealthEvaQuestionBean ageBean = HealthEvaQuestionBean.obtainAgeBean(ageOptions);
        questionMaps.put(ageBean.sort, ageBean);

        if (questionBanks == null) {
            questionBanks = new HashMap<>();
        } else {
            questionBanks.clear();
        }
        List<HealthEvaQuesBankBean> quesBankBeans = JSON.parseArray(jsonObject.getString("evaluationBank"), HealthEvaQuesBankBean.class);
        for (int i = 0; i < quesBankBeans.size(); i++) {
            questionBanks.put(quesBankBeans.get(i).evaluationExpr, quesBankBeans.get(i).quesOptions);
        }
        // Merges the bank for gender "1" and age "20" in advance, so questionMaps already holds
        // bank questions, and the shown total counts them, before the real gender and age are
        // answered.
        updateQuestionMaps(creatEvaluationexprString("1", "20"));
        currentQuesionBean = genderBean;
        choosedAnswers.put(genderBean.questionCode, new HashSet<String>());
        updateCurrentQuestionDisplay();

    }

    /**
     * Returns the answer set for questionCode and stores a new empty one when it is missing, so
     * that changes to the returned set persist in choosedAnswers.
     */
    private HashSet<String> getCurrentAnswers(String questionCode) {
        HashSet<String> strings = choosedAnswers.get(questionCode);
        if (strings == null) {
            strings = new HashSet<>();
            choosedAnswers.put(questionCode, strings);
        }
        return strings;
    }


    /**
     * Builds the bank key from optional age and gender around a fixed evaluationCode pair. For
     * example, gender "2" and age "30" give "age=30&evaluationCode=EHHE&gender=2"; an empty age
     * gives "evaluationCode=EHHE&gender=2".
     */
    private String creatEvaluationexprString(String gender, String age) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(age)) {
            sb.append("age=" + age);
            sb.append("&");
        }
        sb.append("evaluationCode=EHHE");
        if (!TextUtils.isEmpty(gender)) {
            sb.append("&");
            sb.append("gender=" + gender);
        }
        return sb.toString();
    }


    //通过反射的方式获取LinkedHashMap最后一个元素
    public <K, V> Map.Entry<K, V> getTailByReflection(LinkedHashMap<K, V> map) {
        try {
            Field field;
            try {
                field = map.getClass().getDeclaredField("tail");
                field.setAccessible(true);
                return (Map.Entry<K, V>) field.get(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    //通过遍历的方式获取LinkedHashMap最后一个元素
    public <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> map) {
        Map.Entry<K, V> tail = null;
        Iterator<Map.Entry<K, V>> tailIterator = map.entrySet().iterator();
        while (tailIterator.hasNext()) {
            tail = tailIterator.next();
        }
        return tail;
    }


    /**
     * Reads a raw resource fully into a string through StringUtils.
     */
    public String getRawString(int resId) {
        return StringUtils.stringFromInputStream(getResources().openRawResource(resId));
    }


    @Override
    public void onBackPressed() {
        if (choosedAnswers.size() > 1) {
            goPreQuestion();
        } else {
            super.onBackPressed();
        }
    }
}
