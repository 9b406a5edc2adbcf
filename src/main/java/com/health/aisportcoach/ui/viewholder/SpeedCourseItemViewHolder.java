/*
 * Shows a speed-challenge course row with its module name and up to three stars, selected
 * according to carryOutLevel.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.health.aisportcoach.R;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeCourseBean;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

public class SpeedCourseItemViewHolder extends BaseViewHolder {
    public SpeedCourseItemViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_speed_challenge_course, null));
    }

    @Override
    public void bindData(Object object, int position) {
        if (object instanceof SpeedChallengeCourseBean) {
            SpeedChallengeCourseBean bean = (SpeedChallengeCourseBean) object;

            // An empty name keeps the text already on the view.
            if (!TextUtils.isEmpty(bean.moduleName)) {
                setText(R.id.tv_course_name, bean.moduleName);
            }

            // Each star is selected once carryOutLevel reaches its index. For example, level 2
            // selects stars 1 and 2, level 0 selects none, and level 5 selects all three.
            getView(R.id.iv_star1).setSelected(bean.carryOutLevel >= 1);
            getView(R.id.iv_star2).setSelected(bean.carryOutLevel >= 2);
            getView(R.id.iv_star3).setSelected(bean.carryOutLevel >= 3);

        }
    }
}
