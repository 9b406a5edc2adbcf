/*
 * Focusable, clickable card that inflates its own layout into itself, keeps the inner content
 * frame, and draws a focus-frame foreground drawable. Callers swap the content with
 * setContentResId, find child views through getView, and get clicks through
 * setOnLayoutClickListener. Focus changes drive the zoom animation.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.health.aisportcoach.R;

/**
 * Focusable home-page card: a background image (riv_bg_image) under an optional content layout;
 * grows slightly and shows a frame while focused.
 */
public class HomeCardItemView extends FrameLayout {
    private final FrameLayout flContent;

    public HomeCardItemView(Context context) {
        this(context, null);
    }

    public HomeCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_home_card_item, this);
        flContent = findViewById(R.id.fl_card_content);
        setFocusable(true);
        setClickable(true);
        setForeground(getResources().getDrawable(R.drawable.selector_card_focus));
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Replaces the card's content with the given layout.
     */
    public void setContentResId(int layoutResId) {
        flContent.removeAllViews();
        // attachToRoot true adds the inflated views under flContent with that frame's layout
        // params. The removeAllViews call before it makes each call replace the content rather
        // than stack onto it.
        LayoutInflater.from(getContext()).inflate(layoutResId, flContent, true);
    }

    public View getView(int id) {
        // Searches the whole card, so ids from the content layout resolve only after
        // setContentResId has inflated it.
        return findViewById(id);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        float scale = gainFocus ? 1.05f : 1f;
        // Each focus change starts a new 100 ms animation from the current scale, so a quick focus
        // loss reverses a zoom still in progress. Scaling is about the view's pivot, the centre by
        // default.
        animate().scaleX(scale).scaleY(scale).setDuration(100).start();
    }
}
