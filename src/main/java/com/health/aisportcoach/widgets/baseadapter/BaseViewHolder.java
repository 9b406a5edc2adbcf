/*
 * Gives adapter rows a view holder that looks up child views once and keeps them in a SparseArray
 * keyed by id, so repeated binds skip findViewById. BaseTvAdapter calls bindData on every bind and
 * clearImages on recycle; both do nothing here and are left to subclasses.
 */
package com.health.aisportcoach.widgets.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.util.DisplayUtils;

/**
 * RecyclerView holder that caches child views by id. Subclasses inflate their own layout and bind
 * one item in bindData.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    protected final Context mContext;
    public View convertView;

    public BaseViewHolder(Context context, View view) {
        super(view);
        mContext = context;
        convertView = view;
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * The cast is unchecked: asking for the wrong view type compiles, and it fails with
     * ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // An id that convertView lacks stores null, so that lookup runs again on every call.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Returns the holder so calls can be chained; the id must name a TextView or a subclass of it.
     */
    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Binds one item; called by BaseTvAdapter with MultiDataBean.data and the adapter position.
     */
    public void bindData(Object data, int position) {
    }

    /**
     * Called when the holder is recycled.
     */
    public void clearImages() {
    }

    public int dpx(int px) {
        return DisplayUtils.getDimensionPxFromPxValue(px);
    }
}
