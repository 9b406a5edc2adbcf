/*
 * Adds no behavior to AppCompatTextView; the shorter constructors chain to the three-argument one
 * with a null attribute set and a zero default style.
 */
package com.health.aisportcoach.widgets.flyco;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView under the name the code and layouts use.
 */
public class RoundTextView extends AppCompatTextView {

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
