/*
 * Shows one subject as a background image and a horizontal grid of its courses fetched from the
 * server. onCreated reads the subject and sub-subject ids from the Intent, sets the grid spacing,
 * shows a loading state and calls getData. On success the response supplies the background image
 * URL and the course list, which setCourseListView binds to the grid. Clicking a course logs an
 * analytics event and opens its plan detail, and the focused item is enlarged.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.SubjectApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseArrayBridgeAdapter;
import com.health.aisportcoach.base.BasePresenter;
import com.health.aisportcoach.base.BaseViewHolder;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.CourseInfoBean;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.CustomHorizontalGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectDetailActivity extends BaseActivity {

    private ImageView mBgSujectImg;
    private  String mSubSubjectId;
    private  String mSubjectId;
    private BaseArrayBridgeAdapter bridgeAdapter;
    private CustomHorizontalGridView mHgvPlanItems;

    public static void startSelf(Context context, String subjectId, String subsubjectId) {
        Intent intent = new Intent(context, SubjectDetailActivity.class);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("subSubjectId", subsubjectId);
        context.startActivity(intent);
    }

    @Override
    protected void findViews() {
        mHgvPlanItems = findViewById(R.id.hgv_plan_items);
        mBgSujectImg= findViewById(R.id.bg_suject_img);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {

        // Either id may be null if the caller left it out; both are sent as they are to the detail
        // request and the analytics events.
        mSubjectId=getIntent().getStringExtra("subjectId");
        mSubSubjectId=getIntent().getStringExtra("subSubjectId");
        // Items are spaced 20 dp apart, and the row height follows the item views, which set their
        // own 402×250 dp size.
        mHgvPlanItems.setHorizontalSpacing(dpx(20));
        mHgvPlanItems.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        showLoading();
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports both ids in a page-visit event each time the screen pauses.
        eventParams.put("subjectId",mSubjectId);
        eventParams.put("subsubjectId",mSubSubjectId);
        AnalyticsUtil.addPageVisitEvent(TAG,eventParams);
    }

    private void getData() {
        // onSusscess receives the response JSON and hides the loading state before the views are
        // filled.
        SubjectApi.getSubjectDetail(mContext,mSubjectId,mSubSubjectId).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject data) {
                hideLoading();
                String  mSubjectImg= data.getString("imageUrl");
                // courseInfoList is read as a string and then parsed into CourseInfoBean objects.
                List<CourseInfoBean> mCourseInfoList=JSON.parseArray(data.getString("courseInfoList"),CourseInfoBean.class);
                ImageLoadHelper.loadImage(mBgSujectImg,mSubjectImg);
                setCourseListView(mCourseInfoList);
            }

            @Override
            public void onFail(Throwable e, String errorMsg) {
                // Only the base observer's failure handling runs.
                super.onFail(e, errorMsg);
            }

        });

    }
    private void setCourseListView( List<CourseInfoBean> mCourseInfoList){

        // A new adapter is built for each successful response and replaces any earlier one.
        bridgeAdapter = new BaseArrayBridgeAdapter<>(mCourseInfoList, new BasePresenter<CourseInfoBean>(R.layout.item_normal_plan) {
            @Override
            public void convert(BaseViewHolder viewHolder, final CourseInfoBean item, final int position) {
                // The fixed item size in dp is set on every bind, so recycled views keep it too.
                viewHolder.convertView.setLayoutParams(new ViewGroup.LayoutParams(dpx(402), dpx(250)));
                ImageView ivImage = viewHolder.getView(R.id.riv_plan_image);
                // A null or empty URL skips loading; otherwise the image is drawn with a 16 dp
                // corner radius.
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    ImageLoadHelper.loadRoundImage(ivImage, item.imageUrl, dpx(16));
                }
                viewHolder.setText(R.id.rtv_action_name, item.courseName);
                viewHolder.convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map eventMaParams = new HashMap();
                        eventMaParams.put("subsubjectId",mSubSubjectId);
                        eventMaParams.put("subjectId",mSubjectId);
                        eventMaParams.put("courseId",item.courseId);
                        // The event name carries the item position, e.g. the third item logs
                        // btn_zt_item_2, together with both ids and the course id.
                        AnalyticsUtil.addButtonClickEvent("btn_zt_item_"+position,eventMaParams);
                        // courseType is passed on as a string, e.g. 1 becomes "1".
                        NormalPlanDetailActivity.startSelf(mContext,item.courseId,String.valueOf(item.courseType));
                    }
                });

                viewHolder.convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // A focused item scales to 110% over 100 ms with a linear curve.
                            v.animate().scaleX(1.1f).scaleY(1.1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                        } else {
                            // Only shrink when focus moved to another item of the grid
                            if(mHgvPlanItems.includeFocus()){
                                    v.animate().scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                            }
                        }
                    }
                });
            }
        });
        mHgvPlanItems.setAdapter(bridgeAdapter);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_suject_detail;
    }

}
