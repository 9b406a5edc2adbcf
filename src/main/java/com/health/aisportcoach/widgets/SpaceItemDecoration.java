/*
 * Offset decoration for grids: every item gets rowSpace below it. Under a GridLayoutManager, the
 * left and right offsets are also split per column, so every gap between columns and both outer
 * edges come out the same width.
 */
package com.health.aisportcoach.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * For a vertical grid of fixed-width cards: spreads the width left over by the cards evenly as
 * gaps between and around the columns, and puts rowSpace below each row.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int itemWidth;
    private final int rowSpace;

    public SpaceItemDecoration(int itemWidth, int rowSpace) {
        this.itemWidth = itemWidth;
        this.rowSpace = rowSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = rowSpace;
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = manager.getSpanCount();
        int width = manager.getWidth() - manager.getPaddingLeft() - manager.getPaddingRight();
        // Example: a usable width of 1000, 3 spans and itemWidth 300 give a gap of (1000 - 900) /
        // 4 = 25. A negative leftover clamps the gap to 0.
        int gap = Math.max(0, (width - spanCount * itemWidth) / (spanCount + 1));
        int column = lp.getSpanIndex();
        // Column c starts at gap * (c + 1) + c * itemWidth.
        outRect.left = gap - column * gap / spanCount;
        // In that example, column 0 gets left 25 and right 8, and column 1 gets left 17 (25 -
        // 25/3) and right 16. With integer division, one item's right plus the next item's left
        // sums to the gap, 8 + 17 = 25.
        outRect.right = (column + lp.getSpanSize()) * gap / spanCount;
    }
}
