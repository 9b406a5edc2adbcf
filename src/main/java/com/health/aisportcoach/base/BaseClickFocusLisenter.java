/*
 * Click listener that runs onFocusClick only for a view that already has focus; an unfocused view
 * just takes focus, so a touch on it needs two clicks to act.
 */
package com.health.aisportcoach.base;

import android.view.View;

/**
 * 未获焦时点击先请求焦点，已获焦时才响应点击
 */
public abstract class BaseClickFocusLisenter implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v.isFocused()) {
            onFocusClick(v);
        }else {
            v.requestFocus();
        }
    }

    public abstract void onFocusClick(View v);
}
