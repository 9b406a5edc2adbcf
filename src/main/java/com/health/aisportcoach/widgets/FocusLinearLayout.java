/*
 * LinearLayout that is focusable in touch mode and draws its focus ring through
 * FocusLayoutDelegate's background selector. It animates its scale over 100 ms whenever focus
 * changes.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class FocusLinearLayout extends LinearLayout {

    private FocusLayoutDelegate delegate;

    public FocusLinearLayout(Context context) {
        this(context, null);
    }

    public FocusLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        delegate = new FocusLayoutDelegate(this, context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            // The target scale comes from the delegate's focused-state drawable, so setFocusScale
            // on the delegate changes it.
            animate().scaleX(delegate.getFocusScale()).scaleY(delegate.getFocusScale()).setDuration(100).start();
        } else {
            animate().scaleX(1f).scaleY(1f).setDuration(100).start();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after each layout so the radius follows the current height; the half-height branch
        // goes through setCornerRadius, which also rebuilds the selector.
        if (delegate.isRadiusHalfHeight()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.setBgSelector();
        }

    }
}
