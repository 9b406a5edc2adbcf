/*
 * Represents a "more" grid cell whose only data is its tag.
 */
package com.health.aisportcoach.ui.bean;

import com.health.aisportcoach.widgets.itemdocration.IGridItem;

public class MoreBean implements IGridItem {

    public String tag;

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Always spans 3 columns, unlike CourseInfoBean, which defaults to 1.
     */
    @Override
    public int getSpanSize() {
        return 3;
    }

    @Override
    public boolean isShow() {
        return true;
    }
}
