/*
 * Shows the detail of one health sport plan, identified by an evaluationId. It builds three
 * horizontal TV lists: day tabs, course cards for the selected day, and two description tabs. It
 * then fetches the plan, and the parsed model fills the day row and the description texts.
 * Selecting a day runs changeDays, which shows either that day's course cards or a rest panel.
 * Courses whose sequence number is above todayIndex appear locked and ignore clicks. Clicking an
 * unlocked course prepares its video through the SDK on a worker thread and opens the playback
 * screen on success. Focus moving down is routed from the day row to the courses or the rest
 * panel, and from the courses to the tab row.
 */
package com.health.aisportcoach.ui.activity.healthplan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.CourseApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.ui.activity.videoplay.HealthPlayVideoActivity;
import com.health.aisportcoach.ui.bean.HealthPlanCourseInfoBean;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.viewholder.HealthPlanCourseViewHolder;
import com.health.aisportcoach.ui.viewholder.HealthPlanDaysItemViewHolder;
import com.health.aisportcoach.ui.viewholder.HealthPlanSugTitleViewHolder;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.FocusConstraintLayout;
import com.health.aisportcoach.widgets.FocusRelativeLayout;
import com.health.aisportcoach.widgets.PlandescItemView;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;
import com.health.aisportcoach.widgets.tvrecyclerview.BaseTvAdapter;
import com.health.aisportcoach.widgets.tvrecyclerview.TvLinearLayoutManager;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;
import com.health.videoplay.util.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

public class HealthSportPlanDetailActivity extends BaseActivity {
    private TvRecyclerView mTrlDays;
    private View mVLine;
    private TvRecyclerView mTrlCourses;
    private LinearLayout mLlScrollContent;
    private NestedScrollView mScrollDesc;
    private FocusConstraintLayout mFclRest;
    private TextView mTvContent;
    private TvRecyclerView mTrlTitles;
    /**
     * The order matters: the tab at index 0 shows the two PlandescItemViews, and every other index
     * shows the plain attention text.
     */
    private static final String titlsString[] = new String[]{"训练建议", "运动注意事项"};
    private BaseTvAdapter mDaysAdapter;
    private BaseTvAdapter mCoursesAdapter;
    private PlandescItemView mPiv1;
    private PlandescItemView mPiv2;
    private FocusRelativeLayout mFrlScroll;
    /**
     * -1 means no day has been handled yet. The day selection listener compares against this value
     * to skip a repeated selection of the same day.
     */
    private int currentDaysPosition = -1;

    @Override
    protected void findViews() {
        mTrlDays = findViewById(R.id.trl_days);
        mVLine = findViewById(R.id.v_line);
        mTrlCourses = findViewById(R.id.trl_courses);
        mLlScrollContent = findViewById(R.id.ll_scroll_content);
        mScrollDesc = findViewById(R.id.scroll_desc);
        mFclRest = findViewById(R.id.fcl_rest);
        mTvContent = findViewById(R.id.tv_content);
        mTrlTitles = findViewById(R.id.trl_titles);
        mScrollDesc = findViewById(R.id.scroll_desc);
        mFrlScroll = findViewById(R.id.frl_scroll);
        mPiv1 = findViewById(R.id.piv_1);
        mPiv2 = findViewById(R.id.piv_2);
    }

    private String evaluationId;

    public static void startSelf(Context mContext, String evaluationId) {
        Intent intent = new Intent(mContext, HealthSportPlanDetailActivity.class);
        intent.putExtra("evaluationId", evaluationId);
        mContext.startActivity(intent);
    }

    @Override
    public void onBaseGlobalFocusChanged(View oldFocus, View newFocus) {
        MLog.d("onBaseGlobalFocusChanged", "oldFocus = " + oldFocus + ",newFocus = " + newFocus);
    }

    /**
     * The loading indicator is hidden on both success and failure. A response without courseInfo
     * leaves model unchanged, so the lists stay as they were.
     */
    private void getData() {
        showLoading();
        CourseApi.healthPlanDetail(mContext, evaluationId)
                .subscribe(new NetWorkObserver() {
                    @Override
                    public void onSusscess(JSONObject jsonResultObject) {
                        super.onSusscess(jsonResultObject);
                        if (jsonResultObject != null && jsonResultObject.containsKey("courseInfo")) {
                            // courseInfo is read as a string and parsed a second time into the
                            // bean.
                            model = JSON.parseObject(jsonResultObject.getString("courseInfo"), HealthPlanCourseInfoBean.class);
                            setDaysList();
                            setSugInfo();
                        }

                        hideLoading();
                    }

                    @Override
                    public void onFail(Throwable e, String msg) {
                        super.onFail(e, msg);
                        hideLoading();
                    }
                });
    }

    private void setSugInfo() {
        // Until a fetch succeeds, model is null and nothing is written to the description views.
        if (model != null) {
            mPiv1.setTitleText("禁忌人群：");
            mPiv1.setContentText(parseTabooCrowd(model.tabooCrowdList).toString());

            mPiv2.setTitleText("训练建议：");
            mPiv2.setContentText(parseSuggest(model.courseAdvice).toString());

            mTvContent.setText(model.mattersNeeding);
        }
    }

    /**
     * Null until the first successful fetch. changeDays, setDaysList and the course click handler
     * all check for null before using it.
     */
    private HealthPlanCourseInfoBean model;
    /**
     * A 1-based day number: the day at list position p is today when p + 1 equals it. Course cards
     * with a courseSeq above it are locked. It is -1 before data arrives.
     */
    private int todayIndex;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        evaluationId = getIntent().getStringExtra("evaluationId");

        // The adapters must exist before getData's success callback runs, because setDaysList
        // hands its items to mDaysAdapter.
        initCoursesList();
        initDaysList();
        initTitles();

        getData();
    }

    private void showSuggest() {
        mPiv1.setVisibility(View.VISIBLE);
        mPiv2.setVisibility(View.VISIBLE);
        mTvContent.setVisibility(View.GONE);
    }

    private void showAttention() {
        mPiv1.setVisibility(View.GONE);
        mPiv2.setVisibility(View.GONE);
        mTvContent.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the entries with commas, for example ["a","b","c"] gives "a,b,c". A null or empty list
     * yields the fixed placeholder word instead.
     */
    private StringBuilder parseTabooCrowd(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                sb.append(list.get(j));
                if (j < list.size() - 1) {
                    sb.append(",");
                }
            }
        } else {
            sb.append("无");
        }
        return sb;
    }

    /**
     * With several entries each one is numbered and ends with a newline, for example ["x","y"]
     * gives "1.x\n2.y\n". A single entry is used as is, without a number. A null or empty list
     * gives an empty builder.
     */
    private StringBuilder parseSuggest(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                for (int j = 0; j < list.size(); j++) {
                    sb.append((j + 1) + ".");
                    sb.append(list.get(j));
                    sb.append("\n");
                }
            } else {
                sb.append(list.get(0));
            }
        }
        return sb;
    }

    private void initTitles() {
        // Redraws the surrounding frame whenever the scroll view gains or loses focus, so its
        // focus appearance follows.
        mScrollDesc.setOnFocusChangeListener((v, hasFocus) -> mFrlScroll.postInvalidate());
        // Starts in the suggestion state, matching the first tab, which the binder marks selected.
        showSuggest();
        mTrlTitles.setLayoutManager(new TvLinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false));
        mTrlTitles.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // Only items after the first get a left gap, so the row starts flush.
                if (childAdapterPosition > 0) {
                    outRect.left = dpx(20);
                }
            }
        });
        List<MultiDataBean> datas = new ArrayList<>(titlsString.length);
        for (int i = 0; i < titlsString.length; i++) {
            datas.add(new MultiDataBean(titlsString[i]));
        }
        mTrlTitles.setAdapter(new BaseTvAdapter(datas, mContext, mTrlTitles) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HealthPlanSugTitleViewHolder(mContext);
            }

            @Override
            protected boolean onBindBaseViewHolder(BaseViewHolder holder, Object bean, int position) {
                // Position 0 starts selected. Afterwards selection follows focus only while
                // getHasFocusExpect() is true; otherwise the item keeps its selected state.
                if (position == 0) {
                    holder.convertView.setSelected(true);
                }
                holder.convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (mTrlTitles.getHasFocusExpect()) {
                            v.setSelected(hasFocus);
                        }
                    }
                });
                return false;
            }

        });

        mTrlTitles.setOnItemSelectedListener(new TvRecyclerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View itemView, int position) {
                // Index 0 shows the suggestion views, and any other tab shows the attention text.
                if (position == 0) {
                    showSuggest();
                } else {
                    showAttention();
                }
            }
        });
    }

    private void initCoursesList() {
        mTrlCourses.setLayoutManager(new TvLinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false));
        mTrlCourses.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition > 0) {
                    outRect.left = dpx(40);
                }
            }
        });

        mTrlCourses.setOnFocusOutListener(new TvRecyclerView.OnFocusOutListener() {
            @Override
            public boolean onFocusOut(View focused, int direction) {
                // Moving down out of the course row moves focus to the tab row instead of the
                // default neighbour.
                if (direction == TvRecyclerView.FOCUS_OUT_DOWN) {
                    mTrlTitles.requestFocus();
                    return true;
                }
                return false;
            }
        });

        mCoursesAdapter = new BaseTvAdapter(new ArrayList(), mContext, mTrlCourses) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HealthPlanCourseViewHolder(mContext);
            }

            @Override
            protected boolean onBindBaseViewHolder(BaseViewHolder holder, Object bean, int position) {
                HealthPlanCourseInfoBean.ModuleInfoBean moduleInfoBean = (HealthPlanCourseInfoBean.ModuleInfoBean) bean;
                View ivLock = holder.getView(R.id.iv_lock);
                View vMask = holder.getView(R.id.v_mask);
                // Each card gets a mask with 16dp rounded corners, filled with the translucent
                // colour resource.
                vMask.setBackground(new DrawableCreator.Builder()
                        .setCornersRadius(dpx(16))
                        .setSolidColor(ContextCompat.getColor(mContext, R.color.trans_30_percent))
                        .build());
                // courseSeq must be numeric or parseInt throws. For example, with todayIndex 3, a
                // card with courseSeq "4" shows the lock and mask, and one with "3" hides both.
                ivLock.setVisibility(Integer.parseInt(moduleInfoBean.courseSeq) > todayIndex ? View.VISIBLE : View.GONE);
                vMask.setVisibility(Integer.parseInt(moduleInfoBean.courseSeq) > todayIndex ? View.VISIBLE : View.GONE);
                return false;
            }


        };
        mCoursesAdapter.setOnItemClickListener(new BaseTvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object itemData, int itemPosition) {
                if (HealthSportPlanDetailActivity.this.model != null && itemData instanceof HealthPlanCourseInfoBean.ModuleInfoBean) {
                    HealthPlanCourseInfoBean.ModuleInfoBean moduleInfo = (HealthPlanCourseInfoBean.ModuleInfoBean) itemData;
                    // Same lock rule as the binder: clicks on cards beyond today are ignored.
                    if (Integer.parseInt(moduleInfo.courseSeq)>todayIndex){
                        return;
                    }
                    // The SDK call returns its result directly, so it runs off the main thread.
                    // The playback screen is then started from that worker thread.
                    ThreadManager.executeOnSubThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonResultObject = HealthSportCoachSdk.getInstance()
                                    .initHealthPlanVideoFile(GlobalUtils.getUserInfo().userId, HealthSportPlanDetailActivity.this.model.userCourseId
                                            , moduleInfo.courseId, moduleInfo.moduleId, moduleInfo.courseSeq);
                            MLog.d("HttpUtils", jsonResultObject.toJSONString());
                            // The player opens only when resData is present and its retCode is
                            // "SUCCESS", starting at position 0. Otherwise the response is just
                            // logged.
                            if (jsonResultObject.containsKey("resData")) {
                                JSONObject object = jsonResultObject.getJSONObject("resData");
                                if ("SUCCESS".equals(object.getString("retCode"))) {
                                    HealthPlayVideoActivity.startSelf(mContext, object.toJSONString(), 0);
                                }
                            }
                        }
                    });
                }
            }
        });
        mTrlCourses.setAdapter(mCoursesAdapter);
    }

    /**
     * Rebuilds the day row from the model's day names. todayIndex is set before setNewDatas so the
     * binder can already place the today tag.
     */
    private void setDaysList() {
        if (model == null) {
            return;
        }
        List<String> dayNams = model.getDayNams();
        List<MultiDataBean> items = new ArrayList<>(dayNams.size());
        for (int i = 0; i < dayNams.size(); i++) {
            items.add(new MultiDataBean(dayNams.get(i)));
        }
        todayIndex = model.getTodayIndex();
        mDaysAdapter.setNewDatas(items);
        // The day row takes focus now, but selecting today is deferred by 200 ms. For example,
        // todayIndex 3 selects list position 2.
        mTrlDays.requestFocus();
        mTrlDays.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTrlDays.setSelectedPosition(todayIndex - 1);
            }
        }, 200);

    }

    private void initDaysList() {
        // Reset to "no data" until a plan is loaded.
        todayIndex = -1;
        mTrlDays.setLayoutManager(new TvLinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false));
        mTrlDays.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition > 0) {
                    outRect.left = dpx(20);
                }
            }
        });
        mTrlDays.setOnFocusOutListener(new TvRecyclerView.OnFocusOutListener() {
            @Override
            public boolean onFocusOut(View focused, int direction) {
                // Moving down goes to the course row if it is visible, otherwise to the rest panel
                // if that is visible. It returns true in both cases, so focus never leaves by
                // default rules, even when neither target is shown.
                if (direction == TvRecyclerView.FOCUS_OUT_DOWN) {
                    if (mTrlCourses.getVisibility() == View.VISIBLE) {
                        mTrlCourses.requestFocus();
                    } else if (mFclRest.getVisibility() ==View.VISIBLE){
                        mFclRest.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        mDaysAdapter = new BaseTvAdapter(new ArrayList(), mContext, mTrlDays) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                HealthPlanDaysItemViewHolder viewHolder = new HealthPlanDaysItemViewHolder(mContext);
                // Selection follows focus only while the day row's getHasFocusExpect() is true.
                viewHolder.convertView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (mTrlDays.getHasFocusExpect()) {
                        v.setSelected(hasFocus);
                    }
                });
                return viewHolder;
            }

            @Override
            protected boolean onBindBaseViewHolder(BaseViewHolder holder, Object bean, int position) {
                View vTodayTag = holder.getView(R.id.v_today_tag);
                // INVISIBLE rather than GONE keeps each day item the same size whether or not it
                // carries the tag.
                vTodayTag.setVisibility(position + 1 == todayIndex ? View.VISIBLE : View.INVISIBLE);
                return false;
            }
        };
        mTrlDays.setOnItemSelectedListener(new TvRecyclerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View itemView, int position) {
                // The same day selected again is ignored. A new day's course refresh is posted to
                // the main handler rather than run inside the selection callback.
                if (currentDaysPosition < 0 || currentDaysPosition != position) {
                    currentDaysPosition = position;
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            changeDays(position);
                        }
                    });
                }
            }
        });
        mTrlDays.setAdapter(mDaysAdapter);
    }

    /**
     * A null module list for the day shows the rest panel in place of the course row. Otherwise
     * the course row is refilled, its remembered focus is cleared and it scrolls to the first
     * card.
     */
    public void changeDays(int position) {
        if (model == null) {
            return;
        }
        List<HealthPlanCourseInfoBean.ModuleInfoBean> moduleInfoByDay = model.getModuleInfoByDay(position);
        if (moduleInfoByDay == null) {
            mFclRest.setVisibility(View.VISIBLE);
            mTrlCourses.setVisibility(View.GONE);
        } else {
            mFclRest.setVisibility(View.GONE);
            mTrlCourses.setVisibility(View.VISIBLE);
            List<MultiDataBean> datas = new ArrayList<>(moduleInfoByDay.size());
            for (int i = 0; i < moduleInfoByDay.size(); i++) {
                datas.add(new MultiDataBean(moduleInfoByDay.get(i)));
            }
            mCoursesAdapter.setNewDatas(datas);
            mTrlCourses.clearFocusMemory();
            mTrlCourses.scrollToPosition(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_sport_plan_detail;
    }

}
