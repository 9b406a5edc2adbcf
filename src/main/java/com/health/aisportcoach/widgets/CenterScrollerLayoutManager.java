/*
 * Flexbox layout manager whose smooth scrolls use CenterScroller, so the target item ends up
 * centered; the constructors only pass their arguments to the base class.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.health.aisportcoach.util.MLog;

public class CenterScrollerLayoutManager extends FlexboxLayoutManager {
    public CenterScrollerLayoutManager(Context context) {
        super(context);
    }

    public CenterScrollerLayoutManager(Context context, int flexDirection) {
        super(context, flexDirection);
    }

    public CenterScrollerLayoutManager(Context context, int flexDirection, int flexWrap) {
        super(context, flexDirection, flexWrap);
    }

    public CenterScrollerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        MLog.d("CenterScrollerLayoutManager", "smoothScrollToPosition:" + position);
        // Each call makes a new scroller with no stop listener attached, so scrolls started here
        // send no stop callback; startSmoothScroll replaces any scroll already running.
        CenterScroller centerScroller = new CenterScroller(recyclerView.getContext());
        centerScroller.setTargetPosition(position);
        startSmoothScroll(centerScroller);
    }
}
