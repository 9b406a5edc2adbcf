/*
 * ConstraintLayout that, on gaining focus, swaps its background for a FocusDrawable ring, pads
 * itself to fit inside the ring, raises its Z and animates to the configured scale. On losing
 * focus it restores the earlier background, padding, Z and scale. The ring values come from the
 * FocusScaleConstraintLayout styled attributes and are copied into the drawable once, in the
 * constructor. The listener reads the thickness and scale back from the drawable, so changes made
 * through getFocusDrawable affect the next focus change.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.health.aisportcoach.R;
import com.health.aisportcoach.util.DisplayUtils;

public class FocusScaleConstraintLayout extends ConstraintLayout {

    private int strokeWidth = dps(2);
    private int strokeColor = 0xFFFFFFFF;
    private int dividerWidth = dps(2);
    private int cornerRadius = dps(8);
    private float scale;
    private boolean isRadiusHalfHeight;
    /**
     * Holds the left, top, right and bottom padding saved on focus gain. It starts as zeros, so a
     * loss arriving before any gain would restore zero padding.
     */
    private final int[] unFocusPadding = new int[4];

    private FocusDrawable focusDrawable;
    /**
     * The background in place at construction; it is restored on every focus loss.
     */
    private Drawable unFocusDrawable;

    public FocusScaleConstraintLayout(@NonNull Context context) {
        this(context, null);
    }

    public FocusScaleConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusScaleConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        obtainAttributes(context, attrs);
        // The drawable copies the values present at this point. setRadiusHalfHeight passes the mode on to it.
        focusDrawable = new FocusDrawable(strokeWidth, strokeColor, dividerWidth, cornerRadius, scale, isRadiusHalfHeight);
        unFocusDrawable = getBackground();
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Stroke plus divider, for example 2 + 2 = 4 px on every side.
                int padding = focusDrawable.getStrokeWidth() + focusDrawable.getDividerWidth();
                if (hasFocus) {
                    setBackground(focusDrawable);
                    // Padding is applied on focus and the previous padding is restored on blur.
                    unFocusPadding[0] = getPaddingLeft();
                    unFocusPadding[1] = getPaddingTop();
                    unFocusPadding[2] = getPaddingRight();
                    unFocusPadding[3] = getPaddingBottom();
                    setPadding(padding, padding, padding, padding);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // setZ exists only from Lollipop on; a Z of 3 draws this view above
                        // siblings with a lower Z.
                        setZ(3.0f);
                    }
                    // Uses a linear interpolator over 100 ms in both directions.
                    animate().scaleX(focusDrawable.getScale()).scaleY(focusDrawable.getScale()).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                } else {
                    setBackground(unFocusDrawable);
                    setPadding(unFocusPadding[0], unFocusPadding[1], unFocusPadding[2], unFocusPadding[3]);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        setZ(0f);
                    }
                    animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                }
            }
        });
    }

    public FocusDrawable getFocusDrawable() {
        return focusDrawable;
    }

    /**
     * Updates both the field and the drawable, because the drawable holds its own copy from
     * construction.
     */
    public void setRadiusHalfHeight(boolean isRadiusHalfHeight) {
        this.isRadiusHalfHeight = isRadiusHalfHeight;
        focusDrawable.setRadiusHalfHeight(isRadiusHalfHeight);
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        // FocusScaleConstraintLayout attributes, read by index
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusScaleConstraintLayout);
        // The fallbacks here are dps(2), dps(2) and dps(8), unlike the dps(0) fallbacks in the
        // other focus widgets.
        strokeWidth = typedArray.getDimensionPixelSize(5, dps(2));
        dividerWidth = typedArray.getDimensionPixelSize(4, dps(2));
        cornerRadius = typedArray.getDimensionPixelSize(0, dps(8));
        strokeColor = typedArray.getColor(3, 0xFFFFFFFF);
        isRadiusHalfHeight = typedArray.getBoolean(1, false);
        scale = typedArray.getFloat(2, 1);
        typedArray.recycle();
    }

    public static int dps(int px) {
        return DisplayUtils.getDimensionPxFromPxValue(px);
    }
}
