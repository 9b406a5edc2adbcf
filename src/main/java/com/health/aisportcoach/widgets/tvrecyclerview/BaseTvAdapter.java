/*
 * Drives a list of MultiDataBean rows through RecyclerView: subclasses create the holders for each
 * view type, and each bind offers the row to onBindBaseViewHolder first, falls back to the
 * holder's own bindData, then wires the item click. mDatas is shared state read by every callback,
 * so setNewDatas replaces it only on the main thread. The span lookup is installed when the
 * adapter is attached, so a GridLayoutManager must already be set on the list before setAdapter.
 */
package com.health.aisportcoach.widgets.tvrecyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over MultiDataBean rows: the view type is layoutType, the grid span is layoutSpan, and
 * each BaseViewHolder is bound with the row's data.
 */
public abstract class BaseTvAdapter<T extends MultiDataBean> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Object itemData, int itemPosition);
    }

    protected Context mContext;
    protected TvRecyclerView mRecyclerView;
    protected List<T> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public BaseTvAdapter(List<T> datas, Context context, TvRecyclerView recyclerView) {
        // A null list becomes an empty one, so getItemCount and getItem never see null; a non-null
        // list is kept as given, not copied, and later changes to it appear only after a notify
        // call.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mContext = context;
        mRecyclerView = recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * Replaces all rows. May be called from any thread; the change is applied on the main thread.
     */
    public void setNewDatas(final List<T> datas) {
        // Off the main thread the call posts itself to the main looper and returns at once, so the
        // swap and notifyDataSetChanged happen together on the thread that reads the data.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setNewDatas(datas);
                }
            });
            return;
        }
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).layoutType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof BaseViewHolder)) {
            return;
        }
        final BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        Object data = getItem(position).data;
        if (!onBindBaseViewHolder(baseViewHolder, data, position)) {
            baseViewHolder.bindData(data, position);
        }
        if (mOnItemClickListener != null) {
            // A new listener is set on every bind. The position is read at click time with
            // getAdapterPosition because the bound position may be stale after inserts or moves;
            // NO_POSITION means the holder is being removed, and the callback is skipped.
            baseViewHolder.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = baseViewHolder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getItem(pos).data, pos);
                    }
                }
            });
        }
    }

    /**
     * Hook run before the holder's own bindData; return true to skip bindData.
     */
    protected boolean onBindBaseViewHolder(BaseViewHolder holder, Object data, int position) {
        return false;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).clearImages();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The span is clamped to 1..spanCount: with 4 spans, layoutSpan 0 gives 1, 2
                    // gives 2 and 6 gives 4.
                    return Math.max(1, Math.min(getItem(position).layoutSpan, manager.getSpanCount()));
                }
            });
        }
    }
}
