/*
 * Leanback presenter whose subclasses bind items together with a position.
 */
package com.health.aisportcoach.base;

import androidx.leanback.widget.Presenter;

public abstract class PositionPresenter extends Presenter {
    public PositionPresenter() {
    }

    public abstract void onBindViewHolder(ViewHolder viewHolder, Object item, int position);

    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // -1 stands for "no position known" when the framework calls the two-argument bind.
        this.onBindViewHolder(viewHolder, item, -1);
    }
}
