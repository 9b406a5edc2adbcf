/*
 * Only inflates the item_active_code layout; bindData is not overridden, so binding is whatever
 * the base holder does.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;

import com.health.aisportcoach.R;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

public class ActiveCodeViewHolder extends BaseViewHolder {
    public ActiveCodeViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_active_code, null));
    }
}
