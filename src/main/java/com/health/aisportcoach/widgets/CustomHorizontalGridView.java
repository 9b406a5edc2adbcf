/*
 * A leanback horizontal grid with extra D-pad handling for when focus would leave the grid
 * sideways. If nothing inside the grid can take focus in that direction, focusSearch and
 * arrowScroll hand focus to the view given through the matching setNext…OutFocusView setter. With
 * no such view set, they play a shake animation on the focused item instead. Up and down use a
 * custom exit view if one is set, and otherwise the superclass search. Key events reach
 * arrowScroll only after super.dispatchKeyEvent leaves them unconsumed, and includeFocus reports
 * focus held by the grid or by one of its direct children.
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
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.R;

public class CustomHorizontalGridView extends HorizontalGridView implements FocusContainer {

    private Context mContext;
    private int topOutFocusViewId;
    private int rightOutFocusViewId;
    private int leftOutFocusViewId;
    private int bottomOutFocusViewId;
    /**
     * Id looked up inside the focused item to pick a sub-view to shake; 0, the value when the
     * attribute is absent, turns the lookup off.
     */
    private int shakeAnimaViewId;
    /**
     * Exit views returned for a direction when no focusable view inside the grid lies that way;
     * null means none is set for that side.
     */
    private View nextTopOutFocusView;
    private View nextBottomOutFocusView;
    private View nextLeftOutFocusView;
    private View nextRightOutFocusView;
    /**
     * When non-null, this view is shaken in preference to any lookup by shakeAnimaViewId.
     */
    private View shakeAnimaView;

    public CustomHorizontalGridView(Context context) {
        this(context, null);
    }

    public CustomHorizontalGridView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Attributes are read by index into the styleable array, and an absent attribute yields 0;
        // recycle must follow so the TypedArray can be reused.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.CustomHorizontalGridView);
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
     * Maps a FOCUS_UP/DOWN/LEFT/RIGHT direction to its exit view; any other direction, such as
     * FOCUS_FORWARD, gives null.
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
     * Picks the view to shake: the shakeAnimaView field first, then the descendant of focusedView
     * that has shakeAnimaViewId (which may be focusedView itself), else null, in which case
     * callers shake focusedView.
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
            // The search covers only this grid's descendants, so null means no attached focusable
            // item lies in that direction.
            View nextFocusedView = FocusFinder.getInstance().findNextFocus(this, focused, direction);
            switch (direction) {
                case FOCUS_LEFT:
                case FOCUS_RIGHT:
                    // Exits or shakes only while the grid is idle, so a search made during a
                    // scroll goes on to the superclass. Example: focus is on the last item, RIGHT
                    // is pressed and no right exit view is set; the item or its shake sub-view
                    // shakes, and null is returned, so this search moves no focus.
                    if (nextFocusedView == null && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        View nextCustomFocusView = findCustomNextFocusView(direction);
                        if (nextCustomFocusView != null) {
                            return nextCustomFocusView;
                        } else {
                            // 没有找到，直接抖动
                            if (shakeX == null) {
                                // Loaded once and reused by later shakes in this method;
                                // arrowScroll uses its own mShakeX.
                                shakeX = AnimationUtils.loadAnimation(getContext(), R.anim.host_shake);
                            }
                            View shouldShakeView = findshouldShakeView(focused);
                            if (shouldShakeView != null) {
                                focused = shouldShakeView;
                            }
                            // Clearing first makes a shake that is still running start again from
                            // the beginning.
                            focused.clearAnimation();
                            focused.startAnimation(shakeX);
                            return null;
                        }
                    }
                    break;
                case FOCUS_DOWN:
                case FOCUS_UP:
                    if (nextFocusedView == null && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        View nextCustomFocusView = findCustomNextFocusView(direction);
                        if (nextCustomFocusView != null) {
                            return nextCustomFocusView;
                        }
                        // Vertical moves with no custom exit view go to the superclass search.
                        return super.focusSearch(focused, direction);
                    }
                    break;
            }
        }
        return super.focusSearch(focused, direction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The superclass gets the event first; only an event it does not consume reaches
        // executeKeyEvent.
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
        // Only key-downs of left and right are acted on; key-ups and all other keys return false.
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
        // If the grid itself is focused, or the focused view does not have this grid in its parent
        // chain, the start view becomes null. FocusFinder then searches from the grid's edge
        // instead of from that view.
        View currentFocused = findFocus();
        if (currentFocused == this) {
            currentFocused = null;
        } else if (currentFocused != null) {
            boolean isChild = false;
            // Climbs the parent chain while parents are ViewGroups and records whether this grid
            // is one of them.
            for (ViewParent parent = currentFocused.getParent(); parent instanceof ViewGroup;
                 parent = parent.getParent()) {
                if (parent == this) {
                    isChild = true;
                    break;
                }
            }
            if (!isChild) {
                // This would cause the focus search down below to fail in fun ways.
                final StringBuilder sb = new StringBuilder();
                sb.append(currentFocused.getClass().getSimpleName());
                for (ViewParent parent = currentFocused.getParent(); parent instanceof ViewGroup;
                     parent = parent.getParent()) {
                    sb.append(" => ").append(parent.getClass().getSimpleName());
                }
                currentFocused = null;
            }
        }

        boolean handled = false;

        View nextFocused = FocusFinder.getInstance().findNextFocus(this,
                currentFocused, direction);

        // A result equal to currentFocused counts as no move. Up and down fall outside the switch
        // and return false.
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
                    // Reported as handled even when currentFocused is null and shakeX plays
                    // nothing, so the key is consumed either way.
                    handled = true;
                    break;
            }
        }
        return handled;
    }


    private Animation mShakeX;

    /**
     * Shakes only when there is a focused view and the grid is idle; the animation is loaded on
     * first use and then reused.
     */
    private void shakeX(View currentFocused) {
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

    /**
     * Animation cached for focusSearch, kept apart from mShakeX.
     */
    private Animation shakeX;

    @Override
    public boolean includeFocus() {
        // Checks only the grid and its direct children. Example: a button focused inside an item's
        // layout leaves the item itself unfocused, so the result is false.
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
