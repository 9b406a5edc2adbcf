/*
 * Shows a day-by-day meal plan as a vertical column of dates beside three horizontal rows for
 * breakfast, lunch and dinner foods. onCreated builds the adapters first, then requests the plan
 * with an empty date. The first response carries beginDate and endDate, from which the date column
 * is built once, and its foodList arrays fill the three meal rows. Moving the selection in the
 * date column turns the label back into yyyyMMdd and requests that day's meals. The date labels
 * are the shared key between what is displayed and what is requested, so the label format and
 * transToRecordDate must stay in step.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.EvaluationApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.base.BasePresenter;
import com.health.aisportcoach.base.BaseViewHolder;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.FoodBean;
import com.health.aisportcoach.util.DateUtil;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.CustomHorizontalGridView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DietActivity extends BaseActivity {
    /**
     * Label that replaces the current day in the date list. The item presenter, the header text
     * and transToRecordDate all compare against it, so it must differ from every formatted date.
     */
    private static final String TODAY_STR = "今天";
    private VerticalGridView mVgvDate;
    private TextView mTvDate;
    private CustomHorizontalGridView mChgBreakfast;
    private CustomHorizontalGridView mChgLunch;
    private CustomHorizontalGridView mChgDinner;
    private ConstraintLayout mCtlRecipes;

    private BaseArrayBridgeAdapter<String> dateAdapter;
    private BaseArrayBridgeAdapter<FoodBean> breakfastAdapter;
    private BaseArrayBridgeAdapter<FoodBean> lunchAdapter;
    private BaseArrayBridgeAdapter<FoodBean> dinnerAdapter;
    /**
     * Subscription of the latest meal request, replaced in onSubscribe.
     */
    private Disposable requestDis;
    /**
     * Position of TODAY_STR in the date list, or 0 when today falls outside the plan's range; the
     * delayed scroll in setDates reads it.
     */
    private int todayIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diet;
    }

    @Override
    protected void findViews() {
        mVgvDate = (VerticalGridView) findViewById(R.id.vgv_date);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mChgBreakfast = (CustomHorizontalGridView) findViewById(R.id.chg_breakfast);
        mChgLunch = (CustomHorizontalGridView) findViewById(R.id.chg_lunch);
        mChgDinner = (CustomHorizontalGridView) findViewById(R.id.chg_dinner);
        mCtlRecipes = (ConstraintLayout) findViewById(R.id.ctl_recipes);
    }

    /**
     * Starts the screen with no extras; all of its data comes from the network.
     */
    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, DietActivity.class));
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The adapters must exist before getData runs, because the response handler reads
        // dateAdapter's item count.
        initDateViews();
        initFoodViews();
        showLoading();
        // An empty date is sent for the first load, and its response is the one that builds the
        // date list.
        getData("");
    }

    private void initFoodViews() {
        // The three meal rows share the same binding logic. The food image is loaded only when a
        // URL is present; otherwise loading is skipped for that item.
        breakfastAdapter = new BaseArrayBridgeAdapter<>(new ArrayList<>(), new BasePresenter<FoodBean>(R.layout.item_diet_meal) {
            @Override
            public void convert(BaseViewHolder holder, FoodBean foodBean, int position) {
                if(!TextUtils.isEmpty(foodBean.imageUrl)){
                    ImageLoadHelper.loadRoundImage((ImageView) holder.getView(R.id.riv_food_img),foodBean.imageUrl,500);
                }
                holder.setText(R.id.tv_food_name,foodBean.foodName);
                // The description reads kcal, then portion. For example, foodKcal 120, quantity
                // 100 and unit g give 120大卡/100g.
                holder.setText(R.id.tv_food_desc,String.format(Locale.CHINESE,"%s大卡/%s%s",foodBean.foodKcal,foodBean.quantity,foodBean.unit));
            }
        });
        // The row height of 210 goes through dpx, like the other sizes on this screen.
        mChgBreakfast.setRowHeight(dpx(210));
        mChgBreakfast.setAdapter(breakfastAdapter);

        lunchAdapter = new BaseArrayBridgeAdapter<>(new ArrayList<>(), new BasePresenter<FoodBean>(R.layout.item_diet_meal) {
            @Override
            public void convert(BaseViewHolder holder, FoodBean foodBean, int position) {
                if(!TextUtils.isEmpty(foodBean.imageUrl)){
                    ImageLoadHelper.loadRoundImage((ImageView) holder.getView(R.id.riv_food_img),foodBean.imageUrl,500);
                }
                holder.setText(R.id.tv_food_name,foodBean.foodName);
                holder.setText(R.id.tv_food_desc,String.format(Locale.CHINESE,"%s大卡/%s%s",foodBean.foodKcal,foodBean.quantity,foodBean.unit));
            }
        });
        mChgLunch.setRowHeight(dpx(210));
        mChgLunch.setAdapter(lunchAdapter);

        dinnerAdapter = new BaseArrayBridgeAdapter<>(new ArrayList<>(), new BasePresenter<FoodBean>(R.layout.item_diet_meal) {
            @Override
            public void convert(BaseViewHolder holder, FoodBean foodBean, int position) {
                if(!TextUtils.isEmpty(foodBean.imageUrl)){
                    ImageLoadHelper.loadRoundImage((ImageView) holder.getView(R.id.riv_food_img),foodBean.imageUrl,500);
                }
                holder.setText(R.id.tv_food_name,foodBean.foodName);
                holder.setText(R.id.tv_food_desc,String.format(Locale.CHINESE,"%s大卡/%s%s",foodBean.foodKcal,foodBean.quantity,foodBean.unit));
            }
        });
        mChgDinner.setRowHeight(dpx(210));
        mChgDinner.setAdapter(dinnerAdapter);
    }

    /**
     * Expects mealPlan to hold breakfast, lunch and dinner objects, each with a foodList JSON
     * array string. Each parsed list replaces its row's data as a whole.
     */
    private void setFoods(JSONObject mealPlan) {
        List<FoodBean> breakfastBeans = JSON.parseArray(mealPlan.getJSONObject("breakfast").getString("foodList"),FoodBean.class);
        List<FoodBean> lunchBeans = JSON.parseArray(mealPlan.getJSONObject("lunch").getString("foodList"),FoodBean.class);
        List<FoodBean> dineerBeans = JSON.parseArray(mealPlan.getJSONObject("dinner").getString("foodList"),FoodBean.class);
        breakfastAdapter.setNewData(breakfastBeans);
        lunchAdapter.setNewData(lunchBeans);
        dinnerAdapter.setNewData(dineerBeans);
    }

    /**
     * Requests one day's meals in yyyyMMdd, or an empty string for the first load. A successful
     * response feeds setDates (only when the date list is still empty) and setFoods.
     */
    private void getData(String dateFrom) {
        EvaluationApi.getDietMeals(mContext,dateFrom)
                .subscribe(new NetWorkObserver(){
                    @Override
                    public void onSubscribe(Disposable s) {
                        super.onSubscribe(s);
                        // Keeps the subscription so the request can be tracked; each date
                        // selection starts a new request and cancels the previous one.
                        if (requestDis != null && !requestDis.isDisposed()) {
                            requestDis.dispose();
                        }
                        requestDis = s;
                    }

                    @Override
                    public void onSusscess(JSONObject jsonObject) {
                        super.onSusscess(jsonObject);
                        // Loading is hidden on both outcomes, because onCreated shows it before
                        // the first call.
                        hideLoading();
                        JSONObject mealPlan = jsonObject.getJSONObject("mealPlan");
                        if(mealPlan != null){
                            // Only a response that arrives while the date list is empty builds the
                            // date column. Later responses, one per selected date, only refresh
                            // the foods, so the date range stays as first loaded.
                            if(dateAdapter.getItemCount() == 0){
                                setDates(mealPlan);
                            }
                            setFoods(mealPlan);
                        }
                    }

                    @Override
                    public void onFail(Throwable e, String errorMsg) {
                        super.onFail(e, errorMsg);
                        // On failure, the foods already on screen stay as they are.
                        hideLoading();
                    }
                });
    }

    /**
     * Builds one label per day from beginDate up to but not including endDate, stepping one day at
     * a time in yyyyMMdd. The current day is replaced with TODAY_STR.
     */
    private void setDates(JSONObject mealPlan) {
        todayIndex = 0;
        List<String> dateStrs = new ArrayList<>();
        String beginDate = mealPlan.getString("beginDate");
        String endDate = mealPlan.getString("endDate");

        // The loop ends only when the stepped string equals endDate exactly, so both must be in
        // yyyyMMdd. Equal begin and end dates give an empty list.
        while (!beginDate.equals(endDate)){
            if(beginDate.equals(DateUtil.getCurTimeByFormat("yyyyMMdd"))){
                dateStrs.add(TODAY_STR);
                // Records today's position so the column can start there.
                todayIndex = dateStrs.size()-1;
            }else{
                // Other days keep the year so transToRecordDate can rebuild the full date; the
                // presenter and the header drop the year for display.
                dateStrs.add(DateUtil.canlendarDateFormat(beginDate,"yyyy年MM月dd日"));
            }
            beginDate = DateUtil.getFormatDateTommorrow(beginDate,"yyyyMMdd");
        }
        dateAdapter.setNewData(dateStrs);
        // The scroll waits 200 ms, giving the grid time to lay out the new items before it moves
        // to today.
        mVgvDate.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVgvDate.scrollToPosition(todayIndex);
            }
        },200);
        // Focus goes to the date column, so remote key presses move through the dates first.
        mVgvDate.requestFocus();
    }

    private void initDateViews() {
        // Shows TODAY_STR as it is and drops the year from other labels. yyyy年 is five characters,
        // so substring(5) leaves MM月dd日.
        dateAdapter = new BaseArrayBridgeAdapter<>(new ArrayList(), new BasePresenter<String>(R.layout.list_diet_date_item) {
            @Override
            public void convert(BaseViewHolder holder, String model, int position) {
                TextView tv = (TextView) holder.getView(R.id.tv_date);
                if(TODAY_STR.equals(model)){
                    holder.setText(R.id.tv_date,model);
                }else{
                    holder.setText(R.id.tv_date,model.substring(5));
                }
                holder.convertView.setOnClickListener(new BaseClickFocusLisenter() {
                    @Override
                    public void onFocusClick(View v) {

                    }
                });

                holder.convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Enlarges the focused date label; sizes go through dpx, so they scale
                        // with the same density as the layout spacing, and are set as pixels.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpx(hasFocus ? 45 : 36));
                    }
                });
            }
        });

        // A single wrap-content column with 23 of spacing forms the vertical date list.
        mVgvDate.setColumnWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mVgvDate.setNumColumns(1);
        mVgvDate.setVerticalSpacing(dpx(23));
        mVgvDate.setAdapter(dateAdapter);
        // Every selection change updates the header label and reloads meals for the selected date.
        // This includes a selection moved by scrollToPosition after setDates.
        mVgvDate.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener(){
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The adapter holds the raw labels with the year, so TODAY_STR still compares
                // equal here.
                String date = (String) dateAdapter.getArrayAdapter().get(position);
                if(TODAY_STR.equals(date)){
                    mTvDate.setText(date);
                }else{
                    mTvDate.setText(date.substring(5));
                }
                getData(transToRecordDate(date));
            }
        });
    }

    /**
     * Reverses the label format. TODAY_STR maps to the current date; any other label is parsed
     * with yyyy年MM月dd日 and reformatted as yyyyMMdd.
     */
    private String transToRecordDate(String date) {
        if(TODAY_STR.equals(date)){
            return DateUtil.getCurrentDateString("yyyyMMdd");
        }else{
            return DateUtil.getFormatDateTime(DateUtil.getDate(date,"yyyy年MM月dd日"),"yyyyMMdd");
        }
    }
}
