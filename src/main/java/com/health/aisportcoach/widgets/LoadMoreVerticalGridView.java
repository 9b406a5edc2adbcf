/*
 * Leanback vertical grid with paging: every selection change runs checkLoadMore, which fires the
 * listener once and then stays quiet until loadMoreComplete clears isLoading. Callers must call
 * loadMoreComplete after every page, including failed ones, or no further request is made. After
 * loadMoreLast, this instance never requests again.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical grid that asks for the next page when the selection comes within threshold items of
 * the end. loadMoreComplete re-arms it after a page arrives; loadMoreLast stops it for good.
 */
public class LoadMoreVerticalGridView extends VerticalGridView {

    public interface OnLoadMoreListener {
        /**
         * @param skip number of items already loaded
         */
        void onLoadMore(int skip);
    }

    private OnLoadMoreListener onLoadMoreListener;
    private int threshold;
    private boolean isLoading;
    private boolean isLast;

    public LoadMoreVerticalGridView(Context context) {
        this(context, null);
    }

    public LoadMoreVerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                checkLoadMore(position);
            }
        });
    }

    /**
     * Replacing the listener or threshold does not reset isLoading or isLast.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener, int threshold) {
        this.onLoadMoreListener = onLoadMoreListener;
        this.threshold = threshold;
    }

    private void checkLoadMore(int position) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        // Example: with 20 items and threshold 3, the listener fires once the selected position
        // reaches 16 (20 - 1 - 3). Threshold 0 fires only on the last item. A missing or empty
        // adapter never fires.
        if (onLoadMoreListener != null && !isLoading && !isLast && count > 0 && position >= count - 1 - threshold) {
            isLoading = true;
            // The current item count is passed as skip, so the next page starts right after the
            // loaded items. isLoading is set before the call, so a listener that changes the
            // selection synchronously cannot trigger a second request.
            onLoadMoreListener.onLoadMore(count);
        }
    }

    /**
     * The requested page arrived (or failed); the next approach to the end asks again.
     */
    public void loadMoreComplete() {
        isLoading = false;
    }

    /**
     * No more pages.
     */
    public void loadMoreLast() {
        isLast = true;
    }
}
