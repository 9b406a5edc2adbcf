/*
 * Leanback ListRow built from a header and an adapter, adding no behavior beyond a distinct row
 * type.
 */
package com.health.aisportcoach.widgets;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class GridRow extends ListRow {
    public GridRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
