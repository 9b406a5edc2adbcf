/*
 * Smooth scroller that moves the target item's center onto the center of the list area at a slower
 * fixed speed, then notifies an optional listener once it stops.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.health.aisportcoach.manager.ThreadManager;

public class CenterScroller extends LinearSmoothScroller {

    private OnScrollStopListener onScrollStopListener;

    public CenterScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                int snapPreference) {
        // snapPreference is ignored. With a box of 0 to 1000 and a view of 100 to 300, dt is 500 −
        // 200 = 300, and moving the view by 300 puts its center at 500.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Works out to 100 ms per inch of travel, whatever the screen density.
        return 100f / displayMetrics.densityDpi;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posting defers the callback until after the scroller has finished its own stop handling.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (onScrollStopListener != null) {
                    onScrollStopListener.onStop();
                }
            }
        });
    }

    public void setOnScrollStopListener(OnScrollStopListener onScrollStopListener) {
        this.onScrollStopListener = onScrollStopListener;
    }

    public interface OnScrollStopListener {
        void onStop();
    }

}
