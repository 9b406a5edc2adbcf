/*
 * Adapts a leanback ObjectAdapter to a RecyclerView. setAdapter registers a DataObserver that
 * passes every change in the ObjectAdapter to the matching RecyclerView notify call. View types
 * are indexes into mPresenters, a list that grows as getItemViewType meets new presenters;
 * onCreateViewHolder maps a type back to its presenter and wraps that presenter's view holder.
 * Binding, recycling and attach/detach go to the presenter stored on each ViewHolder, and
 * subclasses hook in through onBind, onUnbind and onAttachedToWindow.
 */
package com.health.aisportcoach.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Bridges a leanback ObjectAdapter to a RecyclerView like ItemBridgeAdapter does, and hands the
 * adapter position to a PositionPresenter when an item is bound.
 */
public class PositonItemBridgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ObjectAdapter mAdapter;
    private PresenterSelector mPresenterSelector;
    private final ArrayList<Presenter> mPresenters = new ArrayList<>();
    /**
     * Kept as one final instance so that setAdapter can unregister exactly the object it
     * registered on the previous adapter.
     */
    private final ObjectAdapter.DataObserver mDataObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    public void setAdapter(ObjectAdapter adapter) {
        // Setting the same adapter again does nothing. Otherwise the observer moves from the old
        // adapter to the new one, so the old adapter can no longer send notify calls here, and a
        // full refresh follows. Passing null empties the list, because getItemCount then returns
        // 0.
        if (adapter == mAdapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerObserver(mDataObserver);
        }
        notifyDataSetChanged();
    }

    public ObjectAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Overrides the adapter's own presenter selector.
     */
    public void setPresenter(PresenterSelector presenterSelector) {
        // Passing null falls back to the adapter's own selector. Presenters already recorded in
        // mPresenters stay, so the type numbers already handed out still point to the right
        // presenter.
        mPresenterSelector = presenterSelector;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type numbers stay fixed for the life of this adapter: a presenter is added once and
        // keeps its index. For example, if presenter A is seen first and B second, A is type 0 and
        // B is type 1, whatever order later items ask in. Matching uses indexOf, which compares
        // with equals.
        PresenterSelector selector = mPresenterSelector != null ? mPresenterSelector : mAdapter.getPresenterSelector();
        Presenter presenter = selector.getPresenter(mAdapter.get(position));
        int type = mPresenters.indexOf(presenter);
        if (type < 0) {
            mPresenters.add(presenter);
            type = mPresenters.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is always an index produced by getItemViewType, so the presenter is found
        // without asking the selector again.
        Presenter presenter = mPresenters.get(viewType);
        Presenter.ViewHolder presenterVh = presenter.onCreateViewHolder(parent);
        // The RecyclerView holder wraps the presenter holder's own view, so the presenter still
        // owns the layout and the binding.
        return new ViewHolder(presenter, presenterVh.view, presenterVh);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // The item is stored on the holder so that getItem and the onBind hook see what was bound.
        vh.mItem = mAdapter.get(position);
        // A PositionPresenter also receives the adapter position; any other presenter gets the
        // plain two-argument bind.
        if (vh.mPresenter instanceof PositionPresenter) {
            ((PositionPresenter) vh.mPresenter).onBindViewHolder(vh.mHolder, vh.mItem, position);
        } else {
            vh.mPresenter.onBindViewHolder(vh.mHolder, vh.mItem);
        }
        onBind(vh);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        // The presenter unbinds before the subclass hook runs, and the item is cleared last so
        // onUnbind can still read it.
        vh.mPresenter.onUnbindViewHolder(vh.mHolder);
        onUnbind(vh);
        vh.mItem = null;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        vh.mPresenter.onViewAttachedToWindow(vh.mHolder);
        onAttachedToWindow(vh);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        vh.mPresenter.onViewDetachedFromWindow(vh.mHolder);
    }

    protected void onBind(ViewHolder viewHolder) {
    }

    protected void onUnbind(ViewHolder viewHolder) {
    }

    protected void onAttachedToWindow(ViewHolder viewHolder) {
    }

    /**
     * Pairs the RecyclerView view with the presenter that created it and that presenter's own view
     * holder; mItem is set on bind and set back to null on recycle.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final Presenter mPresenter;
        final Presenter.ViewHolder mHolder;
        Object mItem;

        ViewHolder(Presenter presenter, View view, Presenter.ViewHolder holder) {
            super(view);
            mPresenter = presenter;
            mHolder = holder;
        }

        public final Presenter.ViewHolder getViewHolder() {
            return mHolder;
        }

        public final Object getItem() {
            return mItem;
        }
    }
}
