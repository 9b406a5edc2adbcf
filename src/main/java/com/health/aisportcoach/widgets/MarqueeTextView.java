/*
 * Single-line text with an unlimited marquee repeat count that reports itself as always focused.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text that scrolls whenever its ellipsize is MARQUEE, without needing focus itself
 * (focus stays on the card that holds it).
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        // -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView runs a marquee only for focused or selected text. Overriding the query, rather than
     * taking focus, leaves real focus elsewhere, though anything else that calls isFocused also
     * sees true.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
