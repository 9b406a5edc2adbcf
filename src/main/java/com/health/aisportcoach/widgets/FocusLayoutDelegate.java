/*
 * Gives a view a state-dependent background: focus ring drawables for the selected and focused
 * states, and the view's original background otherwise. It also adds padding that keeps the
 * content inside the ring. Each setter changes only the focused-state drawable and then rebuilds
 * the whole selector and the padding.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

public class FocusLayoutDelegate {

    private FocusDrawable focusDrawable;

    private FocusDrawable selectedDrawable;

    /**
     * Captured once, before setBgSelector replaces the background, so later rebuilds reuse the
     * view's original background.
     */
    private Drawable unFocusDrawable;

    private View view;

    private Context mContext;

    public FocusLayoutDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.mContext = context;
        focusDrawable = new FocusDrawable(context, attrs);
        selectedDrawable = new FocusDrawable(context, attrs);
        unFocusDrawable = view.getBackground();
        setBgSelector();
    }

    public void setBgSelector() {
        // Pads every side by the ring's thickness: a 2 px stroke plus a 2 px divider gives 4 px,
        // replacing whatever padding the view had.
        int padding = focusDrawable.getStrokeWidth() + focusDrawable.getDividerWidth();
        view.setPadding(padding, padding, padding, padding);
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable picks the first matching entry, so selected wins over focused, and
        // only a view that is neither gets the original background.
        bg.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        bg.addState(new int[]{android.R.attr.state_focused}, focusDrawable);
        bg.addState(new int[]{-android.R.attr.state_focused}, unFocusDrawable);
        view.setBackground(bg);
    }

    public int getFocusStrokeWidth() {
        return focusDrawable.getStrokeWidth();
    }

    public void setFocusStrokeWidth(int strokeWidth) {
        focusDrawable.setStrokeWidth(strokeWidth);
        setBgSelector();
    }

    public int getFocusStrokeColor() {
        return focusDrawable.getStrokeColor();
    }

    public void setFocusStrokeColor(int strokeColor) {
        focusDrawable.setStrokeColor(strokeColor);
        setBgSelector();
    }

    public int getFocusDividerWidth() {
        return focusDrawable.getDividerWidth();
    }

    public void setFocusDividerWidth(int dividerWidth) {
        focusDrawable.setDividerWidth(dividerWidth);
        setBgSelector();
    }

    public float getFocusScale() {
        return focusDrawable.getScale();
    }

    public void setFocusScale(float scale) {
        focusDrawable.setScale(scale);
        setBgSelector();
    }

    public boolean isRadiusHalfHeight() {
        return focusDrawable.isRadiusHalfHeight();
    }

    /**
     * Takes the height at call time; before layout the height is 0, so the radius becomes 0.
     */
    public void setRadiusHalfHeight() {
        focusDrawable.setCornerRadius(view.getHeight() / 2);
        setBgSelector();
    }

    public void setCornerRadius(int cornerRadius) {
        focusDrawable.setCornerRadius(cornerRadius);
        setBgSelector();
    }

}
