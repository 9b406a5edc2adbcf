/*
 * Generic leanback presenter whose item view comes either from a layout resource or from a view
 * given to the constructor. It wraps that view in a BaseViewHolder and forwards each bind to the
 * subclass's convert, with the item cast to T and its position.
 */
package com.health.aisportcoach.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

public abstract class BasePresenter<T> extends PositionPresenter {
    private int mLayoutResId;
    private View mView;

    public BasePresenter(View view) {
        this.mView = view;
    }
    public BasePresenter(int layoutResId) {
        this.mLayoutResId = layoutResId;
    }

    public abstract void convert(BaseViewHolder holder, T data, int position);

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A positive id means the layout constructor was used, so each holder gets a newly
        // inflated view; otherwise every holder wraps the one view passed in.
        if(mLayoutResId>0){
            mView=LayoutInflater.from(parent.getContext()).inflate(mLayoutResId,null,false);
        }
        return new BaseViewHolder(parent.getContext(),mView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item, int position) {
        // The cast to T is unchecked, so an item of the wrong type fails only where convert uses
        // it as T.
        convert((BaseViewHolder) viewHolder, (T) item,position);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
