/*
 * Compound row view that inflates its layout, binds the icon, texts and progress bar, and
 * recomputes the shown number and the bar fill from three stored values: dotNum, maxValue and
 * value. Each of their setters stores its argument and then calls update, so they can be called in
 * any order and the last call leaves text and bar consistent. The text and drawable setters write
 * straight to their views.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.health.aisportcoach.R;

import java.util.Locale;

/**
 * Result row: icon, name, description, the value with dotNum decimals and its unit, and a bar
 * filled by value / max.
 */
public class JwResultProgressItemView extends LinearLayout {
    /**
     * The bar runs 0–1000 rather than 0–100, so a fraction is rounded to 0.1% instead of a whole
     * percent.
     */
    private static final int BAR_MAX = 1000;
    private final ImageView ivIcon;
    private final TextView tvName;
    private final TextView tvDesc;
    private final TextView tvValue;
    private final TextView tvUnit;
    private final ProgressBar pbProgress;
    private int dotNum;
    private float maxValue = 100;
    private float value;

    public JwResultProgressItemView(Context context) {
        this(context, null);
    }

    public JwResultProgressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_jw_result_progress_item, this);
        ivIcon = findViewById(R.id.iv_progress_icon);
        tvName = findViewById(R.id.tv_progress_name);
        tvDesc = findViewById(R.id.tv_progress_desc);
        tvValue = findViewById(R.id.tv_progress_value);
        tvUnit = findViewById(R.id.tv_progress_unit);
        pbProgress = findViewById(R.id.pb_progress);
        pbProgress.setMax(BAR_MAX);
        // Runs before any setter, showing value 0 with no decimals ("0") and an empty bar of scale
        // 100.
        update();
    }

    public void setImageRes(int resId) {
        ivIcon.setImageResource(resId);
    }

    public void setProgressName(String name) {
        tvName.setText(name);
    }

    public void setProgressDesc(String desc) {
        tvDesc.setText(desc);
    }

    public void setProgressUnit(String unit) {
        tvUnit.setText(unit);
    }

    public void setProgerssDrawable(Drawable drawable) {
        pbProgress.setProgressDrawable(drawable);
    }

    /**
     * Decimal places shown for the value.
     */
    public void setDotNum(int dotNum) {
        // Negative counts are clamped to 0, since "%.-1f" would not be a valid format string.
        this.dotNum = Math.max(0, dotNum);
        update();
    }

    public void setMaxProgressValue(float maxValue) {
        this.maxValue = maxValue;
        update();
    }

    public void setProgressValue(float value) {
        this.value = value;
        update();
    }

    private void update() {
        // The format pattern is built from dotNum. For example, dotNum 2 and value 3.14159 give
        // "%.2f" and "3.14". The default locale decides the decimal separator, which may be a
        // comma.
        tvValue.setText(String.format(Locale.getDefault(), "%." + dotNum + "f", value));
        // The fraction is clamped to 0..1. For example, value 45 with max 60 gives 0.75, so
        // progress is 750. A value above max fills the bar, and a max of 0 or less leaves it empty
        // instead of dividing by it.
        float ratio = maxValue > 0 ? Math.min(1f, Math.max(0f, value / maxValue)) : 0f;
        pbProgress.setProgress(Math.round(ratio * BAR_MAX));
    }
}
