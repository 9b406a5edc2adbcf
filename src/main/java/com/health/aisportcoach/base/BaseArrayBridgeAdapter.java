/*
 * Bridge adapter backed by a leanback ArrayObjectAdapter, with helpers that either replace the
 * whole item list or append to it; the presenter comes from the constructor or from
 * setSinglePresenter.
 */
package com.health.aisportcoach.base;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.SinglePresenterSelector;

import java.util.List;

public class BaseArrayBridgeAdapter<T> extends BaseBridgeAdapter<T> {

    public BaseArrayBridgeAdapter() {
        super();
        setAdapter(new ArrayObjectAdapter());
    }

    public BaseArrayBridgeAdapter(List<T> dataList) {
        super();
        ArrayObjectAdapter adapter = new ArrayObjectAdapter();
        // setItems with no diff callback replaces all items and reports a full change.
        adapter.setItems(dataList, null);
        setAdapter(adapter);
    }

    public BaseArrayBridgeAdapter(List<T> dataList, Presenter presenter) {
        super();
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
        adapter.setItems(dataList, null);
        setAdapter(adapter);
    }

    public ArrayObjectAdapter getArrayAdapter() {
        // The cast assumes the adapter is still the ArrayObjectAdapter set in a constructor; any
        // other adapter set later makes this throw ClassCastException.
        return (ArrayObjectAdapter) getAdapter();
    }

    public void setSinglePresenter(Presenter presenter) {
        setPresenter(new SinglePresenterSelector(presenter));
    }

    public void setNewData(List<T> data) {
        getArrayAdapter().setItems(data, null);
    }

    public void addNewData(List<T> dataList) {
        // Inserts at the current item count, so the new items go after the existing ones.
        getArrayAdapter().addAll(getItemCount(), dataList);
    }
}
