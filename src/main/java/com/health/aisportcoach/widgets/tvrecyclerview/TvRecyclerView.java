/*
 * Keeps D-pad focus predictable in a RecyclerView. requestChildFocus records the adapter position
 * of each focused item, and addFocusables and onRequestFocusInDescendants use that position to
 * send incoming focus back to the same item. focusSearch decides when focus leaves: a target
 * outside the list clears mHasFocusExpect and gives the OnFocusOutListener a chance to take over.
 * The custom drawing order enabled in the constructor keeps the focused child on top.
 */
package com.health.aisportcoach.widgets.tvrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView for D-pad use: remembers the focused item and gives focus back to it when focus
 * re-enters the list, reports item selection (focus) and lets the screen redirect focus that is
 * about to leave the list.
 */
public class TvRecyclerView extends RecyclerView {
    /** Direction codes passed to OnFocusOutListener. */
    public static final int FOCUS_OUT_UP = 0;
    public static final int FOCUS_OUT_DOWN = 1;
    public static final int FOCUS_OUT_LEFT = 2;
    public static final int FOCUS_OUT_RIGHT = 3;

    public interface OnFocusOutListener {
        /**
         * @return true when the listener moved focus itself (the move is consumed)
         */
        boolean onFocusOut(View focused, int direction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View itemView, int position);
    }

    private OnFocusOutListener onFocusOutListener;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Adapter position of the last focused item, or NO_POSITION. It survives focus leaving the
     * list and changes only on a new focus, setSelectedPosition or clearFocusMemory.
     */
    private int mSelectedPosition = NO_POSITION;
    private boolean mHasFocusExpect;

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without this, getChildDrawingOrder below is never consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnFocusOutListener(OnFocusOutListener onFocusOutListener) {
        this.onFocusOutListener = onFocusOutListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * True while focus is inside the list or moving between its items; false once it is leaving.
     */
    public boolean getHasFocusExpect() {
        return mHasFocusExpect;
    }

    /**
     * Forgets the remembered item, so focus entering the list again goes to the first item.
     */
    public void clearFocusMemory() {
        mSelectedPosition = NO_POSITION;
    }

    /**
     * Remembers the position and scrolls to it; when the list holds focus, the item takes it.
     */
    public void setSelectedPosition(final int position) {
        mSelectedPosition = position;
        // The position is stored even when nothing can be scrolled yet, so focus that enters later
        // still goes to that item once it is laid out.
        if (getLayoutManager() == null || position < 0) {
            return;
        }
        View view = getLayoutManager().findViewByPosition(position);
        if (view == null) {
            // The item is off screen. scrollToPosition only takes effect on a later layout, so the
            // focus request is posted and looks the view up again; if it is still absent, focus
            // stays where it is.
            scrollToPosition(position);
            if (hasFocus()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        View v = getLayoutManager().findViewByPosition(position);
                        if (v != null) {
                            v.requestFocus();
                        }
                    }
                });
            }
        } else if (hasFocus()) {
            view.requestFocus();
        }
    }

    private View getRememberedView() {
        return mSelectedPosition == NO_POSITION || getLayoutManager() == null ? null
                : getLayoutManager().findViewByPosition(mSelectedPosition);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Compared before super runs, because super records child as the new focused child and the
        // two would then always be equal.
        boolean changed = getFocusedChild() != child;
        mHasFocusExpect = true;
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        // Children with no adapter position, such as ones being removed, leave both the memory and
        // the listener untouched.
        if (position != NO_POSITION) {
            mSelectedPosition = position;
        }
        if (changed && onItemSelectedListener != null && position != NO_POSITION) {
            onItemSelectedListener.onItemSelected(child, position);
        }
        invalidate();
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View remembered = getRememberedView();
        // If the remembered item is off screen or refuses focus, the default search picks a child
        // instead.
        if (remembered != null && remembered.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Focus coming from outside lands on the remembered item, not on the nearest one.
        View remembered = hasFocus() ? null : getRememberedView();
        // While the list already holds focus, every child is offered, so moves inside it work
        // normally; from outside, only the remembered item and its focusables are candidates.
        if (remembered != null && remembered.hasFocusable()) {
            remembered.addFocusables(views, direction, focusableMode);
            return;
        }
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        // super may return a view elsewhere in the window, and isInside tells that case apart as a
        // focus exit.
        if (next != null && isInside(next)) {
            return next;
        }
        int code = toFocusOutCode(direction);
        mHasFocusExpect = false;
        // A consumed exit returns whatever now holds focus, or the current view if focus did not
        // move, so the framework has no outside target. FOCUS_FORWARD and FOCUS_BACKWARD map to -1
        // and never reach the listener.
        if (code >= 0 && onFocusOutListener != null && onFocusOutListener.onFocusOut(focused, code)) {
            View now = getRootView().findFocus();
            return now != null && now != focused ? now : focused;
        }
        // With no target at all focus stays put, so the flag follows whether the list still has
        // focus.
        if (next == null) {
            mHasFocusExpect = hasFocus();
        }
        return next;
    }

    private boolean isInside(View view) {
        // Walks up the parents and stops at the first parent that is not a View.
        for (Object p = view; p instanceof View; p = ((View) p).getParent()) {
            if (p == this) {
                return true;
            }
        }
        return false;
    }

    private static int toFocusOutCode(int direction) {
        switch (direction) {
            case FOCUS_UP:
                return FOCUS_OUT_UP;
            case FOCUS_DOWN:
                return FOCUS_OUT_DOWN;
            case FOCUS_LEFT:
                return FOCUS_OUT_LEFT;
            case FOCUS_RIGHT:
                return FOCUS_OUT_RIGHT;
            default:
                return -1;
        }
    }

    /**
     * Draws the focused item last, so that a card scaled up on focus is not covered by its
     * neighbours.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focused = getFocusedChild();
        int focusedIndex = focused == null ? -1 : indexOfChild(focused);
        if (focusedIndex < 0) {
            return i;
        }
        // Example: 5 children with focus at index 1 draw as 0, 2, 3, 4, 1. From the focused index
        // on, each slot shifts up by one, and the last slot draws the focused child.
        if (i == childCount - 1) {
            return focusedIndex;
        }
        return i < focusedIndex ? i : i + 1;
    }
}
