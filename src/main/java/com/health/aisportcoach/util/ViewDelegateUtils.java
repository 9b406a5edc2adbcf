/*
 * Adds focus-driven effects to a view without losing the listener already set: addFocusAction
 * wraps the current listener and calls it before the new effect. Calls can be stacked, each one
 * wrapping the chain built so far.
 */
package com.health.aisportcoach.util;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

/**
 * Focus effects added on top of a view's existing focus listener.
 */
public class ViewDelegateUtils {

    /**
     * Shows the text of textView in bold while focusView has focus.
     */
    public static void fontChange(View focusView, final View textView) {
        addFocusAction(focusView, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A view that is not a TextView is accepted but left unchanged.
                if (textView instanceof TextView) {
                    ((TextView) textView).setTypeface(hasFocus ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            }
        });
    }

    /**
     * Scales the view to the given factor while it has focus.
     */
    public static void scale(View view, final float scale) {
        addFocusAction(view, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                float value = hasFocus ? scale : 1f;
                // Each focus change starts a new 200 ms animation from the current scale, so quick
                // focus moves blend rather than jump.
                ViewCompat.animate(v).scaleX(value).scaleY(value).setDuration(200).start();
            }
        });
    }

    private static void addFocusAction(View view, final View.OnFocusChangeListener action) {
        // Only the listener present at this moment is captured; a listener set later with
        // setOnFocusChangeListener replaces the whole chain.
        final View.OnFocusChangeListener old = view.getOnFocusChangeListener();
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (old != null) {
                    old.onFocusChange(v, hasFocus);
                }
                action.onFocusChange(v, hasFocus);
            }
        });
        // A view that already has focus gets the effect at once, because no focus change will
        // arrive to apply it.
        if (view.hasFocus()) {
            action.onFocusChange(view, true);
        }
    }
}
