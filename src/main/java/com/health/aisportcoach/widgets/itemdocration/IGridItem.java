/*
 * Describes an item that a grid can place by tag, span width and visibility.
 */
package com.health.aisportcoach.widgets.itemdocration;

/**
 * Grid row item: its group tag, the spans it takes and whether it is shown.
 */
public interface IGridItem {
    String getTag();

    int getSpanSize();

    boolean isShow();
}
