/*
 * Leanback ListRow that adds no behavior beyond a distinct row type, constructed with or without a
 * header item.
 */
package com.health.aisportcoach.widgets;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class HistoryCourseRow extends ListRow {

    public HistoryCourseRow(ObjectAdapter adapter) {
        super(adapter);
    }

    public HistoryCourseRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }

}
