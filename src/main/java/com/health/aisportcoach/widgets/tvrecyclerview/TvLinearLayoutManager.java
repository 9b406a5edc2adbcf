/*
 * A plain LinearLayoutManager with the constructor that takes context, orientation and reverse
 * layout.
 */
package com.health.aisportcoach.widgets.tvrecyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for TvRecyclerView.
 */
public class TvLinearLayoutManager extends LinearLayoutManager {
    public TvLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
