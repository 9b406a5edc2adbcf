/*
 * Adds nothing to ConstraintLayout; the one- and two-argument constructors pass down to the
 * three-argument one, so creating it in code or inflating it from XML takes the same path.
 */
package com.health.aisportcoach.widgets.roundview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout under the name the code and layouts use.
 */
public class RoundConstraintLayout extends ConstraintLayout {

    public RoundConstraintLayout(Context context) {
        this(context, null);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
