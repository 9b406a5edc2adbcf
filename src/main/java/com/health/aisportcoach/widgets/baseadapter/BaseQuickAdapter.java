/*
 * Generic RecyclerView adapter base: it keeps the data list, inflates the same layout for every
 * row into a BaseViewHolder, attaches one item click handler per holder, and leaves binding each
 * item to the subclass's convert. The list passed in is stored as is, not copied, so later edits
 * to it need a notify call before the view shows them.
 */
package com.health.aisportcoach.widgets.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout adapter: each row inflates layoutResId and subclasses fill it in convert.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        mContext = context;
        mLayoutResId = layoutResId;
        // Null becomes an empty list, so getItemCount and getItem never meet a null list. getItem
        // with a position outside the list still throws.
        mData = data == null ? new ArrayList<T>() : data;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onRecyclerViewItemClickListener = listener;
    }

    public void setNewData(List<T> data) {
        // notifyDataSetChanged rebinds every visible row, with no per-item animations.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Data position of the holder (this adapter has no header rows).
     */
    protected int getRealPosition(BaseViewHolder holder) {
        // getLayoutPosition is the position as of the last layout pass. The click handler calls
        // this overridable method, so a subclass can map it to a data index.
        return holder.getLayoutPosition();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = new BaseViewHolder(mContext, LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
        // The handler is attached once per holder and reads the position and the listener at click
        // time. Recycled holders therefore report their current row, and a listener set after the
        // holders were created still works. NO_POSITION skips clicks on a view being removed.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getRealPosition(holder);
                if (onRecyclerViewItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onRecyclerViewItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    /**
     * Called on every bind, including rebinding recycled holders, so an implementation must set
     * every view it touches, or old values from a previous row remain.
     */
    protected abstract void convert(BaseViewHolder helper, T item);
}
