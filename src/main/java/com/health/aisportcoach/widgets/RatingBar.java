/*
 * Horizontal row of five image views built in code, all sharing one star selector. A star is lit
 * through each view's selected state.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.health.aisportcoach.R;

/**
 * Row of five stars; setStar(n) lights the first n.
 */
public class RatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 12 dp converted to px and rounded. For example, density 2.0 gives 24 px square stars,
        // each with a 6 px right margin.
        int size = Math.round(12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.selector_rating_star);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = size / 4;
            addView(star, lp);
        }
    }

    public void setStar(int star) {
        for (int i = 0; i < getChildCount(); i++) {
            // setStar(3) selects children 0–2. Values of 0 or less light none, and 5 or more light
            // all.
            getChildAt(i).setSelected(i < star);
        }
    }
}
