/*
 * Adds no behavior to GridLayoutManager; it only passes the span count, orientation and reverse
 * layout, and the adapter installs its span lookup on it when attached.
 */
package com.health.aisportcoach.widgets.tvrecyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * GridLayoutManager for TvRecyclerView; BaseTvAdapter supplies the span of each row.
 */
public class TvGridLayoutManager extends GridLayoutManager {
    public TvGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
