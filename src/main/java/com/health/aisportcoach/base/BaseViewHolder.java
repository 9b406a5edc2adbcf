/*
 * Leanback view holder that looks up each child view by id once and keeps it in a SparseArray, so
 * binders can call getView, setText and setVisible many times without repeated findViewById walks;
 * the setters return this so calls can be chained.
 */
package com.health.aisportcoach.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

/**
 * Leanback view holder that caches the child views it looks up.
 */
public class BaseViewHolder extends Presenter.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    protected Context mContext;
    public View convertView;

    public BaseViewHolder(Context context, View view) {
        super(view);
        mContext = context;
        convertView = view;
    }

    /**
     * The first call for an id searches convertView and caches the result. An id that is not found
     * stays null and is searched again on the next call. T is an unchecked cast, so a wrong type
     * only fails where the caller uses the view.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        // GONE is used rather than INVISIBLE, so a hidden view also gives up its layout space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
