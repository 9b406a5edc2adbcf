/*
 * Leanback presenter for course cards. onCreateViewHolder inflates a card and stores the parent's
 * context, which the click handler later uses to open NormalPlanDetailActivity. Binding a
 * CourseInfoBean sets the name with a level suffix, duration, calories, badges, rounded cover
 * image and intensity stars. Focus on the card root scales it and runs the name as a marquee. A
 * click logs an analytics event keyed by item type and position before starting the detail screen,
 * and unbinding clears the cover image.
 */
package com.health.aisportcoach.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.NormalPlanDetailActivity;
import com.health.aisportcoach.ui.bean.CourseInfoBean;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.widgets.RatingBar;

import java.util.HashMap;
import java.util.Map;

public class TypeCoursePresenter extends Presenter {

    /**
     * Public holder exposing the card's child views, each looked up once when the card is
     * inflated.
     */
    public static class CourseViewHolder extends ViewHolder {
        public ImageView mImgBg;
        public TextView mTvName;
        public RatingBar mRatingLevel;
        public TextView mTvTime;
        public TextView mTvKcal;
        public ImageView mImgAiSport;
        public ImageView mImgHot;
        public View mRootLayout;
        public TextView mTvTag;

        public CourseViewHolder(View view) {
            super(view);
            mImgBg = view.findViewById(R.id.img_bg);
            mTvName = view.findViewById(R.id.tv_name);
            mRatingLevel = view.findViewById(R.id.rating_level);
            mTvTime = view.findViewById(R.id.tv_time);
            mTvKcal = view.findViewById(R.id.tv_kcal);
            mImgAiSport = view.findViewById(R.id.img_ai_sport);
            mImgHot = view.findViewById(R.id.img_hot);
            mRootLayout = view.findViewById(R.id.ctl_root);
            mTvTag = view.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Overwritten by each onCreateViewHolder call and read inside click handlers.
     */
    private Context mContext;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_course_info, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final Object item) {
        final CourseViewHolder vh = (CourseViewHolder) viewHolder;
        // Reset before the type check so a reused card does not start with the previous item's
        // marquee still running.
        vh.mTvName.setSelected(false);
        vh.mTvName.setEllipsize(TextUtils.TruncateAt.END);
        if (item instanceof CourseInfoBean) {
            final CourseInfoBean courseInfoBean = (CourseInfoBean) item;
            View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The root layout grows to 105% over 100 ms; selecting the name with an
                        // endless repeat limit keeps its marquee scrolling while focused.
                        vh.mRootLayout.animate().scaleX(1.05f).scaleY(1.05f)
                                .setInterpolator(new LinearInterpolator())
                                .setDuration(100)
                                .start();
                        vh.mTvName.setSelected(true);
                        vh.mTvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        vh.mTvName.setMarqueeRepeatLimit(-1);
                    } else {
                        vh.mRootLayout.animate().scaleX(1.0f).scaleY(1.0f)
                                .setInterpolator(new LinearInterpolator())
                                .setDuration(100)
                                .start();
                        vh.mTvName.setSelected(false);
                        vh.mTvName.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            };
            vh.mRootLayout.setOnFocusChangeListener(listener);

            // Levels "1" to "3" each append a fixed suffix string to the name; any other value,
            // including null, shows the name alone.
            if ("1".equals(courseInfoBean.courseLevel)) {
                vh.mTvName.setText(courseInfoBean.courseName+"初级篇");
            }else  if ("2".equals(courseInfoBean.courseLevel)) {
                vh.mTvName.setText(courseInfoBean.courseName+"中级篇");
            }else  if ("3".equals(courseInfoBean.courseLevel)) {
                vh.mTvName.setText(courseInfoBean.courseName+"高级篇");
            }else {
                vh.mTvName.setText(courseInfoBean.courseName);
            }
            // Numbers get unit literals appended; a videoMinute of 20 becomes "20" followed by the
            // minute literal and a separator dot.
            vh.mTvTime.setText(courseInfoBean.videoMinute + "分钟·");
            vh.mTvKcal.setText(courseInfoBean.consumeKcal + "大卡");
            // Only attitude label "1" shows the AI sport badge.
            if ("1".equals(courseInfoBean.getAttitudeLabel())) {
                vh.mImgAiSport.setVisibility(View.VISIBLE);
            } else {
                vh.mImgAiSport.setVisibility(View.GONE);
            }

            // The tag shows the corner mark text when non-empty and is hidden with GONE otherwise,
            // so its space collapses.
            if (!TextUtils.isEmpty(courseInfoBean.cornerMark)) {
                vh.mTvTag.setVisibility(View.VISIBLE);
                vh.mTvTag.setText(courseInfoBean.cornerMark);
            } else {
                vh.mTvTag.setVisibility(View.GONE);
            }
            int raduis = DisplayUtils.getDimensionPxFromPxValue(16);
            ImageLoadHelper.loadRoundImage(vh.mImgBg, courseInfoBean.imageUrl, raduis);
            // courseIntensity must parse as an int; a non-numeric value makes Integer.parseInt
            // throw NumberFormatException during bind, while empty or null skips the star update.
            if (!TextUtils.isEmpty(courseInfoBean.courseIntensity)) {
                vh.mRatingLevel.setStar(Integer.parseInt(courseInfoBean.courseIntensity));
            }
            vh.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Map<String, String> eventValue = new HashMap<>();
                    eventValue.put("categoryId", courseInfoBean.courseId);

                    // Types 0 and 1 select two event name prefixes, each suffixed with the item's
                    // position; type 0 at position 3 logs "btn_jh_3". Any other type logs no event
                    // but still opens the detail screen.
                    switch (((CourseInfoBean)item).type){
                        case 0:
                            AnalyticsUtil.addButtonClickEvent("btn_jh_" + courseInfoBean.position, eventValue);

                            break;
                        case 1:
                            AnalyticsUtil.addButtonClickEvent("btn_zt_item_" + courseInfoBean.position, eventValue);
                            break;
                    }
                    MLog.d("_____click");
                    // courseType+"" turns the course type into a String for the activity's
                    // argument.
                    NormalPlanDetailActivity.startSelf(mContext, courseInfoBean.courseId, courseInfoBean.courseType+"");

                }
            });
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
            ImageLoadHelper.clear(((CourseViewHolder)viewHolder).mImgBg);
    }
}
