/*
 * Bridge adapter that reports item clicks to a typed listener along with the clicked item and its
 * position. While a listener is set, onBind attaches a click handler to each bound view and
 * onUnbind removes it.
 */
package com.health.aisportcoach.base;

import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

public class BaseBridgeAdapter<T> extends PositonItemBridgeAdapter {

    private OnBaseItemViewClickedListener<T> mOnItemViewClickedListener;

    public final OnBaseItemViewClickedListener<T> getOnItemViewClickedListener() {
        return mOnItemViewClickedListener;
    }

    public final void setOnItemViewClickedListener(OnBaseItemViewClickedListener<T> listener) {
        mOnItemViewClickedListener = listener;
    }

    @Override
    public void onBind(final ViewHolder itemViewHolder) {
        // The listener is checked at bind time, so views bound before a listener is set get no
        // click handler until they are bound again.
        if (getOnItemViewClickedListener() != null) {
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again on click, so a handler left on a view after the listener is
                    // cleared does nothing.
                    if (getOnItemViewClickedListener() != null) {
                        ObjectAdapter adapter = getAdapter();
                        // The position stays -1 unless the adapter is an ArrayObjectAdapter, and
                        // indexOf also gives -1 when the item is no longer in it.
                        int position = -1;
                        if (adapter instanceof ArrayObjectAdapter) {
                            ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) adapter;
                            position = arrayObjectAdapter.indexOf(itemViewHolder.getItem());
                        }
                        // The item is cast to T without a check, so a mismatched type fails inside
                        // the listener.
                        getOnItemViewClickedListener().onItemClicked(itemViewHolder.getViewHolder(), (T) itemViewHolder.getItem(), position);
                    }
                }
            });
        }
    }

    @Override
    public void onUnbind(ViewHolder viewHolder) {
        if (getOnItemViewClickedListener() != null) {
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public void onAttachedToWindow(PositonItemBridgeAdapter.ViewHolder holder) {
        // Every item view is marked activated as it is attached.
        holder.itemView.setActivated(true);
    }

    public interface OnBaseItemViewClickedListener<T> {

        void onItemClicked(Presenter.ViewHolder itemViewHolder, T item, int position);
    }
}
