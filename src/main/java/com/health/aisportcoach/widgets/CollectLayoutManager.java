/*
 * Grid layout manager for key-driven focus that keeps focus inside the list across its scroll
 * axis. It smooth-scrolls each child that asks to be shown until the child's center meets the
 * list's center, shifted by mOffset when vertical. Optional fixed views override the cross-axis
 * moves, and the last child passed to requestChildRectangleOnScreen is kept in mSelectedView.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CollectLayoutManager extends GridLayoutManager {
    private Context mContext;
    public View mSelectedView = null;
    /**
     * Pixels added to the vertical target center; only the vertical branch uses it, and the
     * four-argument constructor sets it to 0.
     */
    private int mOffset;
    private int childCenter = -1;
    /**
     * When set, a cross-axis move in this direction goes straight to this view instead of
     * searching inside the list.
     */
    private View nextLeftFocusView;
    private View nextRightFocusView;
    private View nextUpFocusView;
    private View nextDownFocusView;

    public CollectLayoutManager(Context context, int spanCount, int offset) {
        super(context, spanCount);
        mContext = context;
        mOffset = offset;
    }

    public CollectLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        mContext = context;
        mOffset = 0;
    }

    public void setNextLeftFocusView(View nextLeftFocusView) {
        this.nextLeftFocusView = nextLeftFocusView;
    }

    public void setNextRightFocusView(View nextRightFocusView) {
        this.nextRightFocusView = nextRightFocusView;
    }

    public void setNextUpFocusView(View nextUpFocusView) {
        this.nextUpFocusView = nextUpFocusView;
    }

    public void setNextDownFocusView(View nextDownFocusView) {
        this.nextDownFocusView = nextDownFocusView;
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        View result = null;
        // In a vertical grid, left and right are the cross axis and are handled here; up and down
        // fall through to the default search.
        if (getOrientation() == VERTICAL) {//纵向滚动时拦截左右方向的焦点
            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {//lock
                if (direction == View.FOCUS_LEFT && nextLeftFocusView != null) {
                    return nextLeftFocusView;
                }
                if (direction == View.FOCUS_RIGHT && nextRightFocusView != null) {
                    return nextRightFocusView;
                }
                // The search root is the RecyclerView when it is the focused view's parent or
                // grandparent; otherwise result stays null and focus holds.
                ViewGroup itemView = (ViewGroup) focused.getParent();
                ViewGroup parent = (ViewGroup) itemView.getParent();
                if (itemView instanceof androidx.recyclerview.widget.RecyclerView) {
                    result = FocusFinder.getInstance().findNextFocus(itemView, focused, direction);
                } else if (parent instanceof androidx.recyclerview.widget.RecyclerView) {
                    result = FocusFinder.getInstance().findNextFocus(parent, focused, direction);
                }
                // Returning focused keeps focus where it is, so a press at the edge of a row does
                // not leave the list.
                if (result != null) {
                    return result;
                } else {
                    return focused;
                }
            }
        } else {
            // Horizontal mirror of the branch above: up and down are the cross axis and follow the
            // same rules.
            if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {//lock
                if (direction == View.FOCUS_DOWN && nextDownFocusView != null) {
                    return nextDownFocusView;
                }
                if (direction == View.FOCUS_UP && nextUpFocusView != null) {
                    return nextUpFocusView;
                }
                ViewGroup itemView = (ViewGroup) focused.getParent();
                ViewGroup parent = (ViewGroup) itemView.getParent();
                if (itemView instanceof androidx.recyclerview.widget.RecyclerView) {
                    result = FocusFinder.getInstance().findNextFocus(itemView, focused, direction);
                } else if (parent instanceof androidx.recyclerview.widget.RecyclerView) {
                    result = FocusFinder.getInstance().findNextFocus(parent, focused, direction);
                }
                if (result != null) {
                    return result;
                } else {
                    return focused;
                }
            }
        }
        return super.onInterceptFocusSearch(focused, direction);
    }


    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        // focusedChildVisible is ignored, so both entry points center the child the same way.
        return requestChildRectangleOnScreen(parent, child, rect, immediate);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        int childLeft = 0;
        int childTop = 0;
        if (child != null) {
            // A null child leaves mSelectedView as it was and measures from 0, 0.
            mSelectedView = child;
            childLeft = child.getLeft();
            childTop = child.getTop();
        }
        boolean isHorizontal = getOrientation() == HORIZONTAL;
        if (isHorizontal) {
            final int parentRight = getWidth() / 2;
            // Example: width 1000, child left 700, rect left 0 and width 200 give 800 − 500, so
            // the list scrolls 300 px and the child's center lands at 500.
            final int otherRight = childLeft + rect.left + (rect.width() / 2);
            final int dx = otherRight - parentRight;
            if (dx != 0) {
                parent.smoothScrollBy(dx, 0);
                return true;
            }
        } else {
            // Example: height 800 and mOffset 40 give a target of 440; child top 900 with a rect
            // of height 200 gives 1000 − 440 = 560 px of scroll.
            final int parentBottom = (getHeight() / 2) + mOffset;
            final int otherBottom = childTop + rect.top + (rect.height() / 2);
            final int dy = otherBottom - parentBottom;
            if (dy != 0) {
                parent.smoothScrollBy(0, dy);
                return true;
            }

        }
        // False means the child was already centered and no scroll was started.
        return false;
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        return super.onRequestChildFocus(parent, state, child, focused);
    }

    @Override
    public void moveView(int fromIndex, int toIndex) {
        super.moveView(fromIndex, toIndex);
    }
}
