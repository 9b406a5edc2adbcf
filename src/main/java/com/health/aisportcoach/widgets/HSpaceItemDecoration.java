/*
 * Decoration for horizontal lists that sets only each item's left offset.
 */
package com.health.aisportcoach.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal gap between the items of a row; none before the first item.
 */
public class HSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public HSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0, and NO_POSITION (-1) for a view being removed, get no gap.
        outRect.left = parent.getChildAdapterPosition(view) > 0 ? space : 0;
    }
}
