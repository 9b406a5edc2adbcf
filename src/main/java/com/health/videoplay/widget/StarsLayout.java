/*
 * A horizontal row of equally weighted star images; setStarsNum rebuilds the row and setLevel
 * lights stars from the left.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 一排星星，点亮的数量只增不减
 */
public class StarsLayout extends LinearLayout {
    private int level;

    public StarsLayout(Context context) {
        this(context, null);
    }

    public StarsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setStarsNum(int num) {
        removeAllViews();
        // Rebuilding resets the level, so the next setLevel can light stars again from zero.
        level = 0;
        for (int i = 0; i < num; i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(android.R.drawable.btn_star_big_off);
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setLevel(int stars) {
        // Lower or equal counts are ignored and higher ones are capped at the star count: with 3
        // stars, setLevel(2) lights two, setLevel(1) does nothing, and setLevel(5) lights all
        // three.
        if (stars <= level) return;
        level = Math.min(stars, getChildCount());
        for (int i = 0; i < level; i++) {
            ((ImageView) getChildAt(i)).setImageResource(android.R.drawable.btn_star_big_on);
        }
    }
}
