/*
 * A leanback vertical grid with the same edge-of-list focus handling as the horizontal grid,
 * turned for a column. In focusSearch, up and down at the ends move to the top or bottom exit view
 * set through the setters; with none set, the focused item shakes. Left and right use a side exit
 * view if one is set, and otherwise the superclass search. Left and right key-downs that
 * super.dispatchKeyEvent leaves unconsumed still reach arrowScroll, which moves to a side exit
 * view or shakes. includeFocus reports focus held by the grid or a direct child.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.R;

public class CustomVerticalGridView extends VerticalGridView implements FocusContainer {

    private Context mContext;
    private int topOutFocusViewId;
    private int rightOutFocusViewId;
    private int leftOutFocusViewId;
    private int bottomOutFocusViewId;
    /**
     * Id looked up inside the focused item to choose a sub-view to shake; 0 means no lookup.
     */
    private int shakeAnimaViewId;
    /**
     * Exit views per direction, used only when nothing inside the grid can take focus that way;
     * null means none is set.
     */
    private View nextTopOutFocusView;
    private View nextBottomOutFocusView;
    private View nextLeftOutFocusView;
    private View nextRightOutFocusView;
    /**
     * Lazily loaded shake animations: shakeX serves focusSearch and mShakeX serves shakeX(View).
     */
    private Animation shakeX;
    private Animation mShakeX;
    /**
     * When non-null, this view is shaken ahead of any lookup by id.
     */
    private View shakeAnimaView;

    public CustomVerticalGridView(Context context) {
        this(context, null);
    }

    public CustomVerticalGridView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomVerticalGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Attributes are read by index with a default of 0, then the TypedArray is recycled.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.CustomVerticalGridView);
        topOutFocusViewId = ta.getResourceId(3, 0);
        rightOutFocusViewId = ta.getResourceId(2, 0);
        leftOutFocusViewId = ta.getResourceId(1, 0);
        bottomOutFocusViewId = ta.getResourceId(0, 0);
        shakeAnimaViewId = ta.getResourceId(4, 0);
        ta.recycle();
    }

    public void setNextTopOutFocusView(View nextTopOutFocusView) {
        this.nextTopOutFocusView = nextTopOutFocusView;
    }

    public void setNextBottomOutFocusView(View nextBottomOutFocusView) {
        this.nextBottomOutFocusView = nextBottomOutFocusView;
    }

    public void setNextLeftOutFocusView(View nextLeftOutFocusView) {
        this.nextLeftOutFocusView = nextLeftOutFocusView;
    }

    public void setNextRightOutFocusView(View nextRightOutFocusView) {
        this.nextRightOutFocusView = nextRightOutFocusView;
    }

    /**
     * Returns the exit view for a FOCUS_UP/DOWN/LEFT/RIGHT direction; any other direction gives
     * null.
     */
    private View findCustomNextFocusView(int direction) {
        View nextFocusView = null;
        switch (direction) {
            case FOCUS_DOWN:
                nextFocusView = nextBottomOutFocusView;
                break;
            case FOCUS_UP:
                nextFocusView = nextTopOutFocusView;
                break;
            case FOCUS_LEFT:
                nextFocusView = nextLeftOutFocusView;
                break;
            case FOCUS_RIGHT:
                nextFocusView = nextRightOutFocusView;
                break;
        }

        return nextFocusView;
    }

    /**
     * Prefers shakeAnimaView, then the descendant of focusedView with shakeAnimaViewId; null tells
     * callers to shake focusedView itself.
     */
    private View findshouldShakeView(View focusedView) {
        View shakeView = null;
        if (shakeAnimaView != null) {
            shakeView = shakeAnimaView;
        } else if (shakeAnimaViewId > 0) {
            shakeView = focusedView.findViewById(shakeAnimaViewId);
        }
        return shakeView;
    }

    @Nullable
    @Override
    public View focusSearch(@Nullable View focused, int direction) {
        if (null != focused) {
            // The search is limited to this grid's descendants, so null means no attached item
            // lies that way.
            View nextFocusedView = FocusFinder.getInstance().findNextFocus(this, focused, direction);
            switch (direction) {
                case FOCUS_DOWN:
                case FOCUS_UP:
                    // Example: focus is on the bottom row, DOWN is pressed, no bottom view is set
                    // and the grid is idle; the item shakes and null is returned, so focus stays.
                    // During a scroll the search goes on to the superclass instead.
                    if (nextFocusedView == null && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        View nextCustomFocusView = findCustomNextFocusView(direction);
                        if (nextCustomFocusView != null) {
                            return nextCustomFocusView;
                        } else {
                            // 没有找到，直接抖动
                            if (shakeX == null) {
                                shakeX = AnimationUtils.loadAnimation(getContext(), R.anim.host_shake);
                            }
                            View shouldShakeView = findshouldShakeView(focused);
                            if (shouldShakeView != null) {
                                focused = shouldShakeView;
                            }
                            // Clearing first restarts a shake that is still running.
                            focused.clearAnimation();
                            focused.startAnimation(shakeX);
                            return null;
                        }
                    }
                    break;
                case FOCUS_LEFT:
                case FOCUS_RIGHT:
                    if (nextFocusedView == null && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        View nextCustomFocusView = findCustomNextFocusView(direction);
                        if (nextCustomFocusView != null) {
                            return nextCustomFocusView;
                        }
                        // Sideways moves with no custom exit view go to the superclass search.
                        return super.focusSearch(focused, direction);
                    }
                    break;
            }
        }
        return super.focusSearch(focused, direction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only events the superclass leaves unconsumed go on to executeKeyEvent.
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        return executeKeyEvent(event);
    }

    /**
     * Handles a left/right key event that was not consumed by the view hierarchy.
     *
     * @param event The key event to execute.
     * @return Return true if the event was handled, else false.
     */
    public boolean executeKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Only left and right key-downs are handled here; the handling of up and down at the ends
        // rests on focusSearch alone.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = arrowScroll(FOCUS_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = arrowScroll(FOCUS_RIGHT);
                    break;
            }
        }
        return handled;
    }

    /**
     * Handle left /right arrow keys when no further item can take focus.
     *
     * @param direction The desired focus direction
     * @return Whether focus was moved to the custom out view or the focused view was shaken.
     */
    public boolean arrowScroll(int direction) {
        // A focus on the grid itself, or outside its parent chain, is reset to null so FocusFinder
        // searches from the grid's edge.
        View currentFocused = findFocus();
        if (currentFocused == this) {
            currentFocused = null;
        } else if (currentFocused != null) {
            boolean isChild = false;
            // Walks up through ViewGroup parents, looking for this grid.
            for (ViewParent parent = currentFocused.getParent(); parent instanceof ViewGroup;
                 parent = parent.getParent()) {
                if (parent == this) {
                    isChild = true;
                    break;
                }
            }
            if (!isChild) {
                // This would cause the focus search down below to fail in fun ways.
                currentFocused = null;
            }
        }

        boolean handled = false;

        View nextFocused = FocusFinder.getInstance().findNextFocus(this,
                currentFocused, direction);

        // Example: with focus on a left-column item, LEFT finds nothing, so focus goes to
        // nextLeftOutFocusView or the item shakes, and true is returned in both cases. Up and down
        // return false.
        if (nextFocused == null || nextFocused == currentFocused) {
            switch (direction) {
                case FOCUS_LEFT:
                case FOCUS_RIGHT:
                    View nextFocusedView = findCustomNextFocusView(direction);
                    if (nextFocusedView != null) {
                        nextFocusedView.requestFocus();
                    } else {
                        shakeX(currentFocused);
                    }
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    private void shakeX(View currentFocused) {
        // Does nothing when there is no focused view or the grid is scrolling, yet arrowScroll
        // still reports the key as handled.
        if (currentFocused != null && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            if (mShakeX == null) {
                mShakeX = AnimationUtils.loadAnimation(getContext(), R.anim.host_shake);
            }
            View shouldShakeView = findshouldShakeView(currentFocused);
            if (shouldShakeView != null) {
                currentFocused = shouldShakeView;
            }
            currentFocused.clearAnimation();
            currentFocused.startAnimation(mShakeX);
        }
    }

    @Override
    public boolean includeFocus() {
        // Only the grid and its direct children count; focus held deeper inside a child gives
        // false.
        if (isFocused()) {
            return true;
        }
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.isFocused()) {
                    return true;
                }
            }
        }
        return false;
    }
}
