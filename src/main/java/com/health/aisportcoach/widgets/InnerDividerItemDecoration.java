/*
 * Reserves space after every item except the last and paints the divider drawable into that space.
 * getItemOffsets and onDraw use the same size() and the same last-item test, so the painted
 * divider fills exactly the reserved gap. Nothing is reserved or drawn until setDrawable supplies
 * a drawable.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider drawn between items only (none after the last one), 1px wide unless the drawable has
 * its own size.
 */
public class InnerDividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * HORIZONTAL puts dividers to the right of items. Any other value is treated as vertical and
     * puts them below.
     */
    private final int mOrientation;
    private Drawable mDivider;

    public InnerDividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
    }

    public void setDrawable(Drawable drawable) {
        mDivider = drawable;
    }

    /**
     * Called only after mDivider has been checked for null. A drawable without an intrinsic size
     * reports -1 and gets 1 px.
     */
    private int size() {
        int s = mOrientation == HORIZONTAL ? mDivider.getIntrinsicWidth() : mDivider.getIntrinsicHeight();
        return s > 0 ? s : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int count = parent.getChildCount();
        // state.getItemCount() counts all adapter items, so the last item is recognised even when
        // it is off screen.
        int last = state.getItemCount() - 1;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= last) {
                continue;
            }
            if (mOrientation == HORIZONTAL) {
                // Adding the child's translation keeps the divider attached to an item that is
                // being animated.
                int left = child.getRight() + Math.round(child.getTranslationX());
                mDivider.setBounds(left, child.getTop(), left + size(), child.getBottom());
            } else {
                int top = child.getBottom() + Math.round(child.getTranslationY());
                mDivider.setBounds(child.getLeft(), top, child.getRight(), top + size());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable, or for the last item, the rect is emptied, so no stale offset from a
        // previous layout pass remains.
        if (mDivider == null || parent.getChildAdapterPosition(view) >= state.getItemCount() - 1) {
            outRect.setEmpty();
        } else if (mOrientation == HORIZONTAL) {
            outRect.set(0, 0, size(), 0);
        } else {
            outRect.set(0, 0, 0, size());
        }
    }
}
