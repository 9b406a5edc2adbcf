/*
 * Shows a suggestion section title, taken from the bound item, in the item_health_plan_sug_titles
 * row.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

public class HealthPlanSugTitleViewHolder extends BaseViewHolder {

    private TextView mTvSuggestionTitle;

    public HealthPlanSugTitleViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_health_plan_sug_titles, null));
        // Only this constructor fills mTvSuggestionTitle, which bindData relies on.
        mTvSuggestionTitle = (TextView) getView(R.id.tv_suggestion_title);
    }

    public HealthPlanSugTitleViewHolder(Context context, View itemView) {
        super(context, itemView);

    }

    @Override
    public void bindData(Object object, int position) {
        // String.valueOf accepts any object: a null item shows the text "null" and other types
        // show their toString().
        mTvSuggestionTitle.setText(String.valueOf(object));
    }

}
