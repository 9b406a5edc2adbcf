/*
 * Horizontal compound view of two choices whose selected flags always mirror aiMode. Both choices
 * share one click listener, which calls selectMode with whether the AI choice was clicked. The
 * listener hears only real changes: selectMode refreshes both flags every time but returns before
 * notifying when the mode is unchanged.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.health.aisportcoach.R;

/**
 * Two-choice switch between AI mode (camera coaching) and normal mode. Clicking a
 * choice (OK) selects it; AI mode is the initial choice.
 */
public class SwitchModeView extends LinearLayout {

    public interface OnModeSelectListener {
        void onAISelected();

        void onNorSelected();
    }

    private final View tvAiMode;
    private final View tvNorMode;
    /**
     * True to match the AI choice selected in the constructor. No callback fires for this initial
     * state.
     */
    private boolean aiMode = true;
    private OnModeSelectListener onModeSelectListener;

    public SwitchModeView(Context context) {
        this(context, null);
    }

    public SwitchModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_switch_mode, this);
        tvAiMode = findViewById(R.id.tv_ai_mode);
        tvNorMode = findViewById(R.id.tv_nor_mode);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than the AI choice, which can only be tvNorMode, selects normal
                // mode.
                selectMode(v == tvAiMode);
            }
        };
        tvAiMode.setOnClickListener(clickListener);
        tvNorMode.setOnClickListener(clickListener);
        tvAiMode.setSelected(true);
    }

    public void setOnModeSelectListener(OnModeSelectListener onModeSelectListener) {
        this.onModeSelectListener = onModeSelectListener;
    }

    public boolean isAiMode() {
        return aiMode;
    }

    /**
     * Only normal mode is offered: the AI choice is hidden and normal mode selected.
     */
    public void setNorOnly() {
        tvAiMode.setVisibility(GONE);
        // Because aiMode starts true, the first setNorOnly fires onNorSelected if a listener is
        // already set, so set the listener first to hear it. Calling it again notifies nothing
        // more.
        selectMode(false);
    }

    private void selectMode(boolean ai) {
        tvAiMode.setSelected(ai);
        tvNorMode.setSelected(!ai);
        // Flags are set before this check, so even a repeated selection repaints both choices.
        if (aiMode == ai) {
            return;
        }
        aiMode = ai;
        if (onModeSelectListener != null) {
            if (ai) {
                onModeSelectListener.onAISelected();
            } else {
                onModeSelectListener.onNorSelected();
            }
        }
    }
}
