/*
 * Shows a plain section title in the item_title_view row, looking up the text view on each bind.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

public class TitleViewHolder extends BaseViewHolder {
    public TitleViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public TitleViewHolder(Context context) {
        // Inflated with no parent view, so the row carries no layout params of its own.
        super(context, LayoutInflater.from(context).inflate(R.layout.item_title_view, null));
    }

    @Override
    public void bindData(Object object, int position) {
        // The bound item must be a String; any other type throws ClassCastException here.
        String title = (String) object;
        TextView tvTitle = (TextView) getView(R.id.tv_title);
        tvTitle.setText(title);
    }

    private Context getContext() {
        return getConvertView().getContext();
    }
}
