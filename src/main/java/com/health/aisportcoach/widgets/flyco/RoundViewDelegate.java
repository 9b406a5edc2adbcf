package com.health.aisportcoach.widgets.flyco;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.health.aisportcoach.R;

/**
 * Gives a view a rounded solid/stroked background from the rv_* attributes.
 */
public class RoundViewDelegate {
    private final GradientDrawable background = new GradientDrawable();
    private final boolean radiusHalfHeight;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        background.setColor(ta.getColor(R.styleable.RoundTextView_rv_backgroundColor, Color.TRANSPARENT));
        background.setCornerRadius(ta.getDimension(R.styleable.RoundTextView_rv_cornerRadius, 0));
        background.setStroke(ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0),
                ta.getColor(R.styleable.RoundTextView_rv_strokeColor, Color.TRANSPARENT));
        radiusHalfHeight = ta.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false);
        ta.recycle();
        view.setBackground(background);
    }

    public void onSizeChanged(int height) {
        if (radiusHalfHeight) {
            background.setCornerRadius(height / 2f);
        }
    }
}
