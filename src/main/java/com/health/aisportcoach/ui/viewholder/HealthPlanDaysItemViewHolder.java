/*
 * Displays one day label in the health-plan day strip, using the bound item as text when it is a
 * String.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

public class HealthPlanDaysItemViewHolder extends BaseViewHolder {

    private TextView mTvDaysItem;
    private View mVTodayTag;

    public HealthPlanDaysItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public HealthPlanDaysItemViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.health_plan_days_item, null));
        // Only this constructor resolves mTvDaysItem and mVTodayTag; the itemView constructor
        // leaves them null.
        mTvDaysItem = (TextView) getView(R.id.tv_days_item);
        mVTodayTag = getView(R.id.v_today_tag);
    }

    @Override
    public void bindData(Object object, int position) {
        super.bindData(object, position);

        // Items that are not Strings leave the label at its previous text after the base bind
        // runs.
        if (object instanceof String) {
            mTvDaysItem.setText(String.valueOf(object));
        }
    }

}
