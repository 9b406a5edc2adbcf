/*
 * ViewPager that wraps focus search so that moving left from the first page goes to a configured
 * view.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Banner pager for D-pad use: LEFT/RIGHT page through the banners, and LEFT on the first page
 * hands focus to the view set with setLeftOutFocusView.
 */
public class TabViewPager extends ViewPager {
    private View leftOutFocusView;

    public TabViewPager(Context context) {
        this(context, null);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftOutFocusView(View leftOutFocusView) {
        this.leftOutFocusView = leftOutFocusView;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        // The redirect applies only when the default search finds nothing or lands outside the
        // pager, so a left target inside the current page still wins. On later pages the default
        // result always stands.
        if (direction == FOCUS_LEFT && leftOutFocusView != null && getCurrentItem() == 0
                && (next == null || !isDescendant(next))) {
            return leftOutFocusView;
        }
        return next;
    }

    private boolean isDescendant(View view) {
        // Walks up the parents until a non-View parent (the view root) ends the chain. The pager
        // itself does not count as its own descendant.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == this) {
                return true;
            }
        }
        return false;
    }
}
