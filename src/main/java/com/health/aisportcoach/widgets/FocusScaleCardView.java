/*
 * CardView that scales up and raises its elevation while focused. On a d-pad key press with no
 * focus target in that direction, it plays a shake animation for that direction. Scale, elevation
 * and an optional background come from the FocusScaleCardView styled attributes, and setShake
 * turns the shake off.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.health.aisportcoach.R;

public class FocusScaleCardView extends CardView {

    private float scale = 1;
    private float elevation;
    /**
     * Starts on; only setShake changes it.
     */
    private boolean shake = true;

    public FocusScaleCardView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FocusScaleCardView attributes, read by index
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusScaleCardView);
        // Read as a plain float rather than a dimension, so the value is not converted to pixels.
        elevation = typedArray.getFloat(1, 0);
        scale = typedArray.getFloat(2, 1);
        Drawable bg = typedArray.getDrawable(0);
        typedArray.recycle();
        // The background is replaced only when the attribute supplies a drawable.
        if (bg != null) {
            setBackground(bg);
        }
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public FocusScaleCardView(@NonNull Context context) {
        this(context, null);
    }

    public FocusScaleCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            animate().scaleX(scale).scaleY(scale).setDuration(100).start();
            // Elevation changes at once while the scale animates over 100 ms. Losing focus resets
            // elevation to 0, not to any value set earlier.
            setCardElevation(elevation);
        } else {
            animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            setCardElevation(0);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are checked, so a press and its release shake once, not twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN && shake) {
            View view;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    view = focusSearch(View.FOCUS_UP);
                    // focusSearch returning null or this view means focus cannot move up; the
                    // other three directions use the same test.
                    if (view == null || this == view) {
                        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.cant_move_shake_up));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    view = focusSearch(View.FOCUS_RIGHT);
                    if (view == null || this == view) {
                        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.cant_move_shake_right));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    view = focusSearch(View.FOCUS_DOWN);
                    if (view == null || this == view) {
                        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.cant_move_shake_down));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    view = focusSearch(View.FOCUS_LEFT);
                    if (view == null || this == view) {
                        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.cant_move_shake_left));
                    }
                    break;
            }
        }
        // Every event still reaches the superclass, so the shake never consumes a key or blocks
        // normal focus movement.
        return super.dispatchKeyEvent(event);
    }

}
