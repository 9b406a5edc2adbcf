/*
 * Shows a health-plan course module as a rounded image in the item_health_plan_course row, loading
 * the module's image URL when one is present.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.HealthPlanCourseInfoBean;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

public class HealthPlanCourseViewHolder extends BaseViewHolder {

    private ImageView mIvCourseImg;
    private View mVMask;
    private ImageView mIvLock;

    public HealthPlanCourseViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_health_plan_course, null));
        // The view fields are looked up only here; the constructor that takes an existing itemView
        // leaves all three null.
        mIvCourseImg = (ImageView) getView(R.id.iv_course_img);
        mVMask = getView(R.id.v_mask);
        mIvLock = (ImageView) getView(R.id.iv_lock);
    }

    public HealthPlanCourseViewHolder(Context context, View itemView) {
        super(context, itemView);

    }

    @Override
    public void bindData(Object object, int position) {
        if (object instanceof HealthPlanCourseInfoBean.ModuleInfoBean) {

            HealthPlanCourseInfoBean.ModuleInfoBean courseModuleInfo = (HealthPlanCourseInfoBean.ModuleInfoBean) object;

            // A bind with another item type or an empty URL returns without touching the image,
            // leaving the previous picture in place. Otherwise the image is loaded with corners
            // rounded by dpx(16).
            if (!TextUtils.isEmpty(courseModuleInfo.moduleImageUrl)) {
                ImageLoadHelper.loadRoundImage(mIvCourseImg, courseModuleInfo.moduleImageUrl, dpx(16));
            }
        }

    }

}
