/*
 * Builds navigation tab views from NavTitleBean items, each a text view with its icon drawn above
 * the label. The title's selected state mirrors the tab's focus, and a click only requests focus,
 * so clicking acts like moving focus onto the tab. Both listeners are attached once at creation
 * because they depend only on the view, not on the bound item.
 */
package com.health.aisportcoach.ui.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.NavTitleBean;

public class NavTitlePresenter extends Presenter {

    private Context mContext;

    public NavTitlePresenter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The context is captured from the first parent only and reused for every later inflation.
        if(mContext==null)mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_tab, parent, false);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focused) {
                // The title is looked up on each focus change, and its selected state follows
                // focus, so any selected-state resources on it switch with focus.
                v.findViewById(R.id.tv_menu_title).setSelected(focused);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing more than move focus here. Any reaction to choosing a tab
                // must come from the focus listener or the hosting row.
                v.requestFocus();
            }
        });
        return new NavViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof NavTitleBean) {
            final NavTitleBean bean = (NavTitleBean) item;

            NavViewHolder holder = (NavViewHolder) viewHolder;
            // The icon goes into the top compound slot, and 0 in the other slots means no drawable
            // there; a drawableRes of 0 leaves the tab with no icon.
            holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, bean.drawableRes, 0, 0);
            holder.mTextView.setText(bean.navText);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // The image loader is cleared on the root view, not on the text view that holds the icon.
        ImageLoadHelper.clear(viewHolder.view);
    }

    public class NavViewHolder extends ViewHolder {

        public TextView mTextView;
        public FrameLayout mTitleLayout;

        public NavViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.tv_menu_title);
            mTitleLayout = (FrameLayout) view.findViewById(R.id.layout_title);
        }
    }

}
