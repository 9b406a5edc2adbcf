/*
 * Settings-row compound view that inflates its layout, reads android:text from the SettingButton
 * styleable into the title, and routes key and click input to one listener. The value text becomes
 * visible only once setValue is called. Horizontal D-pad keys reach onLeftClick and onRightClick
 * through onKeyDown, and clicks reach onOkClick through a click listener installed in the
 * constructor.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.aisportcoach.R;

/**
 * Focusable settings row: a title (android:text) and an optional value. D-pad LEFT/RIGHT go to
 * the listener first (it returns true to consume them), OK/click calls onOkClick.
 */
public class SettingButton extends LinearLayout {

    public interface OnSettingButtonClickListener {
        boolean onLeftClick();

        boolean onRightClick();

        void onOkClick();
    }

    private final TextView tvValue;
    private OnSettingButtonClickListener onSettingButtonClickListener;

    public SettingButton(Context context) {
        this(context, null);
    }

    public SettingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_setting_button, this);
        TextView tvTitle = findViewById(R.id.tv_setting_title);
        tvValue = findViewById(R.id.tv_setting_value);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingButton);
        tvTitle.setText(ta.getText(R.styleable.SettingButton_android_text));
        // After recycle the TypedArray must not be read again, so everything needed is read above.
        ta.recycle();
        setFocusable(true);
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.selector_item_focus);
        }
        // The listener is installed through super, and the class does not override
        // setOnClickListener. A caller's own setOnClickListener would therefore replace it and
        // stop onOkClick.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (onSettingButtonClickListener != null) {
                    onSettingButtonClickListener.onOkClick();
                }
            }
        });
    }

    public void setOnSettingButtonClickListener(OnSettingButtonClickListener listener) {
        this.onSettingButtonClickListener = listener;
    }

    public void setValue(String value) {
        tvValue.setVisibility(VISIBLE);
        // For example, "60" becomes "〈  60  〉". A null value is shown as the text "null".
        tvValue.setText("〈  " + value + "  〉");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onSettingButtonClickListener != null) {
            // When the listener returns false, the key falls through to super unconsumed, so the
            // framework's usual handling, such as moving focus to a neighbour, goes ahead.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && onSettingButtonClickListener.onLeftClick()) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && onSettingButtonClickListener.onRightClick()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
