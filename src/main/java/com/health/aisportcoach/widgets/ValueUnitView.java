/*
 * Compound view that inflates view_value_unit and fills both texts from its styleable XML
 * attributes. Afterwards only the value can change.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.aisportcoach.R;

/**
 * A large value followed by its unit (app:unitText), e.g. "12 分".
 */
public class ValueUnitView extends LinearLayout {
    private final TextView tvValue;

    public ValueUnitView(Context context) {
        this(context, null);
    }

    public ValueUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_value_unit, this);
        tvValue = findViewById(R.id.tv_value);
        TextView tvUnit = findViewById(R.id.tv_unit);
        // When built from code, attrs is null, so both getText calls return null and both texts
        // start empty.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ValueUnitView);
        tvValue.setText(ta.getText(R.styleable.ValueUnitView_valueText));
        tvUnit.setText(ta.getText(R.styleable.ValueUnitView_unitText));
        ta.recycle();
    }

    /**
     * The unit has no setter: it is set only by app:unitText, read once in the constructor.
     */
    public void setValueText(String value) {
        tvValue.setText(value);
    }
}
