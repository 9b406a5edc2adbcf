/*
 * Adapts MultiDataBean items for a TvRecyclerView VIP page with two view-holder kinds. After the
 * base bind, every BaseViewHolder row gets click and focus listeners. These scale the row, or its
 * pay layout when present, and forward the item and position to the optional selection and click
 * listeners. Both listener setters can be called at any time, because the callbacks read the
 * fields when they fire.
 */
package com.health.aisportcoach.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.viewholder.ActiveCodeViewHolder;
import com.health.aisportcoach.ui.viewholder.VipItemViewHolder;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;
import com.health.aisportcoach.widgets.tvrecyclerview.BaseTvAdapter;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;

import java.util.List;

public class VipPageAdapter extends BaseTvAdapter {

    /**
     * Fired only when a row gains focus, never on losing it.
     */
    public interface OnItemSelectedListener{
        void onItemSelected(MultiDataBean multiDataBean, int adpterPosition);
    }

    /**
     * Fired from BaseClickFocusLisenter's onFocusClick, not from a plain onClick.
     */
    public interface OnItemClickListener{
        void onItemClick(MultiDataBean multiDataBean, int adpterPosition);
    }

    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public VipPageAdapter(List<MultiDataBean> dataList, Context context, TvRecyclerView tvRecyclerView) {
        super(dataList, context, tvRecyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // View type 0 builds a VipItemViewHolder. Every other value, for example 1 or -1, builds
         // an ActiveCodeViewHolder.
         switch (viewType) {
            case 0:
                return new VipItemViewHolder(mContext);
            default:
             return new ActiveCodeViewHolder(mContext);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first; the listeners set here replace any click or focus listener it
        // put on convertView.
        super.onBindViewHolder(holder, position);
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder baseViewHolder=(BaseViewHolder)holder;
            // This may be null for layouts without ctl_pay_layout2. In that case the whole
            // convertView is scaled instead.
            View pay_layout = baseViewHolder.getView(R.id.ctl_pay_layout2);
            // The listener captures the position from bind time, so getItem(position) refers to
            // the item at that index when the row was bound.
            baseViewHolder.convertView.setOnClickListener(new BaseClickFocusLisenter() {
                @Override
                public void onFocusClick(View v) {
                    if (onItemClickListener!=null){
                        onItemClickListener.onItemClick(getItem(position),position);
                    }
                }
            });
            baseViewHolder.convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus, the target grows to 1.1× over 200 ms. On blur, it returns to 1.0×
                    // over 100 ms, both linearly.
                    if (hasFocus){
                        if (pay_layout!=null){
                            pay_layout.animate().scaleY(1.1f).scaleX(1.1f).setDuration(200).setInterpolator(new LinearInterpolator()).start();
                        }else {
                            baseViewHolder.convertView.animate().scaleY(1.1f).scaleX(1.1f).setDuration(200).setInterpolator(new LinearInterpolator()).start();
                        }
                        // The selection callback follows the scale-up animation start and is
                        // skipped when no listener is set.
                        if (onItemSelectedListener!=null){
                            onItemSelectedListener.onItemSelected(getItem(position),position);
                        }
                    }else{
                        if (pay_layout!=null){
                            pay_layout.animate().scaleY(1.0f).scaleX(1.0f).setDuration(100).setInterpolator(new LinearInterpolator()).start();
                        }else {
                            baseViewHolder.convertView.animate().scaleY(1.0f).scaleX(1.0f).setDuration(100).setInterpolator(new LinearInterpolator()).start();
                        }
                    }
                }
            });
        }
    }
}
