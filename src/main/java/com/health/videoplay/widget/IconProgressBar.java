/*
 * Compound view that inflates one of two layouts chosen by the type_low attribute and exposes an
 * icon, a description and current and total value text views. XML can preset the description and
 * icon. setCurrentValue and setTotalValue show the given text, or hide their view when the text is
 * empty.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.videoplay.R;

public class IconProgressBar extends RelativeLayout {
    public ImageView ivIcon;
    private int maxProgress;
    public TextView tvDesc;
    public TextView tvCurrentValue;
    public TextView tvTotalValue;
    private LayoutInflater mInflater;
    private boolean isLowType;
    private DisplayMetrics displayMetrics;

    public IconProgressBar(Context context) {
        this(context, null);
    }

    public IconProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        displayMetrics = context.getResources().getDisplayMetrics();
        mInflater = LayoutInflater.from(context);
        String desc = null;
        int iconId = 0;
        // Without attrs the defaults stay: no description, no icon and the regular layout.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconProgressBar);
            desc = ta.getString(R.styleable.IconProgressBar_ipb_desc_text);
            iconId = ta.getResourceId(R.styleable.IconProgressBar_ipb_icon, 0);
            isLowType = ta.getBoolean(R.styleable.IconProgressBar_type_low, false);
            ta.recycle();
        }
        if (isLowType) {
            // Inflating with this as root attaches the layout's views to this view, so initView
            // searches the returned root.
            initView(mInflater.inflate(R.layout.chh_item_progressbar2, this));
        } else {
            initView(mInflater.inflate(R.layout.chh_item_progressbar, this));
        }
        // An absent or empty description keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        }
        // A resource id of 0 means the icon attribute was not set.
        if (iconId > 0) {
            ivIcon.setImageResource(iconId);
        }
    }

    public void setCurrentValue(String value) {
        if (TextUtils.isEmpty(value)) {
            // GONE removes the view from layout instead of leaving blank space.
            tvCurrentValue.setVisibility(View.GONE);
        } else {
            tvCurrentValue.setVisibility(View.VISIBLE);
            tvCurrentValue.setText(value);
        }

    }

    public void setTotalValue(String value) {
        if (TextUtils.isEmpty(value)) {
            // tvTotalValue stays null in the low layout, since initView looks it up only
            // otherwise, so both branches check it.
            if (tvTotalValue != null) {
                tvTotalValue.setVisibility(View.GONE);
            }
        } else {
            if (tvTotalValue != null) {
                tvTotalValue.setVisibility(View.VISIBLE);
                tvTotalValue.setText(value);
            }

        }
    }

    public int getCurrentProgress() {
        return 0;
    }

    public void setMaxProgress(int maxValue) {

    }

    public void setProgress(int vale) {

    }

    private int dp2px(float dp) {
        float scale = displayMetrics.density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
        return (int) (dp * scale + 0.5f);
    }


    private void initView(View rootView) {
        tvCurrentValue = (TextView) rootView.findViewById(R.id.tv_current_value);
        if (!isLowType) {
            tvTotalValue =  rootView.findViewById(R.id.tv_total_value);
        }
        tvDesc = (TextView) rootView.findViewById(R.id.tv_desc);
        ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);

    }
}
