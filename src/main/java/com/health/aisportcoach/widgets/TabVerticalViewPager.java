/*
 * ViewPager subclass that turns off the built-in key paging by overriding executeKeyEvent, and
 * routes setCurrentItem through pageTransDuration to choose an instant or a smooth switch.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Content pager driven by the tab list: pages change only through setCurrentItem (D-pad keys move
 * focus inside the page and never turn it), optionally stacked vertically; a page change duration
 * of 0 switches at once, otherwise the pager scrolls smoothly.
 */
public class TabVerticalViewPager extends ViewPager {
    /**
     * Defaults to -1, so only an explicit 0 turns off smooth scrolling. Any other value keeps the
     * stock smooth scroll, and the number is never used as a duration.
     */
    private int pageTransDuration = -1;

    public TabVerticalViewPager(Context context) {
        this(context, null);
    }

    public TabVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pages slide up and down instead of sideways.
     */
    public void setVertical() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Shifting the page back by its own horizontal offset cancels the sideways slide,
                // and the page then moves vertically by the same fraction. For example, at
                // position -1 the previous page sits one full height above.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    public void setPageTransDuration(int duration) {
        this.pageTransDuration = duration;
    }

    @Override
    public void setCurrentItem(int item) {
        if (pageTransDuration == 0) {
            super.setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Returning false leaves arrow keys unhandled by the pager, so they go to normal focus
        // navigation.
        return false;
    }
}
