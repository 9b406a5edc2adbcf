/*
 * Renders one training course card with cover image, name, minutes, kcal, intensity stars, an
 * AI-sport badge and an optional corner tag. Focus enlarges the card and marquees the name. A
 * click logs an analytics event chosen by the bean's type, then opens NormalPlanDetailActivity
 * with the course id and type. Only the Context constructor fills the view fields, and it also
 * fixes the card size.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.NormalPlanDetailActivity;
import com.health.aisportcoach.ui.bean.CourseInfoBean;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.widgets.RatingBar;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class TrainCourseViewHolder extends BaseViewHolder {
    public ImageView mImgBg;
    public TextView mTvName;
    public RatingBar mRatingLevel;
    public TextView mTvTime;
    public TextView mTvKcal;
    public ImageView mImgAiSport;
    public ImageView mImgHot;

    public View mRootLayout;
    public TextView mTvTag;

    /**
     * Takes an existing view and looks nothing up, so every view field stays null for holders made
     * this way.
     */
    public TrainCourseViewHolder(Context context, View itemView) {
        super(context, itemView);
    }


    public TrainCourseViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_course_info, null));
        mImgBg = (ImageView) getView(R.id.img_bg);
        mTvName = (TextView) getView(R.id.tv_name);
        mRatingLevel = (RatingBar) getView(R.id.rating_level);
        mTvTime = (TextView) getView(R.id.tv_time);
        mTvKcal = (TextView) getView(R.id.tv_kcal);
        mImgAiSport = (ImageView) getView(R.id.img_ai_sport);
        mImgHot = (ImageView) getView(R.id.img_hot);
        mRootLayout = getView(R.id.ctl_root);
        mTvTag = (TextView) getView(R.id.tv_tag);

        // The inflated root has no layout params because no parent was given, so the card is fixed
        // at dpx(396) by dpx(367).
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(dpx(396), dpx(367));
        }
        convertView.setLayoutParams(lp);
    }

    @Override
    public void bindData(Object object, int position) {
        if (object instanceof CourseInfoBean) {
            CourseInfoBean courseInfoBean = (CourseInfoBean) object;
            View.OnFocusChangeListener focusChangeListener =  new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus grows the inner ctl_root to 105% over 100 ms and starts an endless
                        // marquee; a TextView only scrolls while selected.
                        mRootLayout.animate().scaleX(1.05f).scaleY(1.05f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                        mTvName.setSelected(true);
                        mTvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        mTvName.setMarqueeRepeatLimit(-1);
                    } else {
                        mRootLayout.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                        mTvName.setSelected(false);
                        // On blur the name goes back to a trailing ellipsis as the card shrinks to
                        // 100%.
                        mTvName.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            };
            mRootLayout.setOnFocusChangeListener(focusChangeListener);
            mTvName.setText(courseInfoBean.courseName);
            // Numbers are joined to fixed suffixes; for example, videoMinute 30 and consumeKcal
            // 120 give "30分钟·" and "120大卡".
            mTvTime.setText(courseInfoBean.videoMinute + "分钟·");
            mTvKcal.setText(courseInfoBean.consumeKcal + "大卡");
            // Calling equals on the literal means a null label simply hides the badge.
            if ("1".equals(courseInfoBean.getAttitudeLabel())) {
                mImgAiSport.setVisibility(View.VISIBLE);
            } else {
                mImgAiSport.setVisibility(View.GONE);
            }


            // The tag is hidden when its text is empty, so a recycled card does not keep the
            // previous course's corner mark.
            if(!TextUtils.isEmpty(courseInfoBean.cornerMark)){
                mTvTag.setVisibility(View.VISIBLE);
                mTvTag.setText(courseInfoBean.cornerMark);
            }else{
                mTvTag.setVisibility(View.GONE);
            }

            ImageLoadHelper.loadRoundImage(mImgBg, courseInfoBean.imageUrl, DisplayUtils.getDimensionPxFromPxValue(16));
            // An empty intensity leaves the stars from the previous bind; a non-numeric value
            // makes parseInt throw NumberFormatException.
            if (!TextUtils.isEmpty(courseInfoBean.courseIntensity)) {
                mRatingLevel.setStar(Integer.parseInt(courseInfoBean.courseIntensity));
            }

            getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> eventParamsMap = new HashMap<>();
                    eventParamsMap.put("categoryId", courseInfoBean.courseId);
                    // Type 0 logs "btn_jh_" plus the position and type 1 logs "btn_zt_item_" plus
                    // the position; for example, type 1 at position 2 gives "btn_zt_item_2". Any
                    // other type logs nothing but still navigates.
                    switch (((CourseInfoBean) object).type) {
                        case 0:
                            AnalyticsUtil.addButtonClickEvent("btn_jh_" + courseInfoBean.position, eventParamsMap);
                            break;
                        case 1:
                            AnalyticsUtil.addButtonClickEvent("btn_zt_item_" + courseInfoBean.position, eventParamsMap);
                            break;
                    }
                    MLog.d("_____click");
                    // courseType is turned into a String by concatenation; for example, 2 becomes
                    // "2".
                    NormalPlanDetailActivity.startSelf(getConvertView().getContext(), courseInfoBean.courseId, courseInfoBean.courseType + "");
                }
            });
        }
    }

    @Override
    public void clearImages() {

    }
}
