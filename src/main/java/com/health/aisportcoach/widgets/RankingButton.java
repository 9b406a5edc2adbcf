/*
 * Tab button built on a text view: it centres its text, stays focusable in touch mode, and falls
 * back to a focus selector background when XML sets none.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.health.aisportcoach.R;

/**
 * Focusable tab button of the ranking screen; the chosen tab keeps its selected look while focus
 * is elsewhere.
 */
public class RankingButton extends AppCompatTextView {
    private boolean selectedState;

    public RankingButton(Context context) {
        this(context, null);
    }

    public RankingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.selector_focus_button);
        }
    }

    /**
     * selectedState mirrors View's selected flag, which the background selector uses to show the
     * chosen tab. getSelectedState returns this stored copy, which can differ from isSelected if
     * setSelected is called directly.
     */
    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
        setSelected(selectedState);
    }

    public boolean getSelectedState() {
        return selectedState;
    }
}
