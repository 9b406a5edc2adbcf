/*
 * A RecyclerView that decides, before normal dispatch, whether a D-pad key-down should leave the
 * list, keep focus where it is, or go through the usual RecyclerView handling. It finds the
 * innermost focused view and asks FocusFinder for a neighbour in the key's direction. At the real
 * ends of the adapter it returns false so that ancestors can move focus out. For up or down with
 * no neighbour short of the end, it re-requests focus on the current view and consumes the key.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class EvaRecyclerView extends RecyclerView {

    public EvaRecyclerView(Context context) {
        this(context, null);
    }

    public EvaRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Follows getFocusedChild down to the view that itself has focus; returns null when the chain
     * ends at a null child or at an unfocused non-ViewGroup.
     */
    private View getDeepestFocusedChild(View view) {
        while (view != null) {
            if (view.isFocused()) {
                return view;
            } else if (view instanceof ViewGroup)
                view = ((ViewGroup) view).getFocusedChild();
            else
                return null;
        }
        return null;
    }

    /**
     * Adapter position of the first attached child, or 0 when none is attached; a child without a
     * position gives RecyclerView.NO_POSITION.
     */
    public int getFirstVisiblePosition() {
        return this.getChildCount() == 0 ? 0 : this.getChildAdapterPosition(this.getChildAt(0));
    }

    /**
     * Example: with 10 items and the last attached child at position 9, this returns 9, which
     * equals getItemCount() - 1, the end-of-list test used below.
     */
    public int getLastVisiblePosition() {
        return this.getChildCount() == 0 ? 0 : this.getChildAdapterPosition(this.getChildAt(this.getChildCount() - 1));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            int keyCode = event.getKeyCode();
            View focus = getDeepestFocusedChild(this.getFocusedChild());

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT exits whenever nothing lies to the left, with no end-of-list check.
                        // RIGHT exits only when it is also at the last adapter item; otherwise the
                        // key goes to super.
                        if (FocusFinder.getInstance().findNextFocus(this, focus, View.FOCUS_LEFT) == null)
                            return false;
                    } else if (FocusFinder.getInstance().findNextFocus(this, focus, View.FOCUS_RIGHT) == null && this.getLastVisiblePosition() == this.getAdapter().getItemCount() - 1)
                        return false;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    View dn = null;
                    // Exceptions here, for example from a null adapter, are caught and treated as
                    // no neighbour.
                    try {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            dn = FocusFinder.getInstance().findNextFocus(this, focus, View.FOCUS_UP);
                            if (dn == null && this.getFirstVisiblePosition() == 0)
                                return false;
                        } else {
                            dn = FocusFinder.getInstance().findNextFocus(this, focus, View.FOCUS_DOWN);
                            if (dn == null && this.getLastVisiblePosition() == this.getAdapter().getItemCount() - 1)
                                return false;
                        }
                    } catch (Exception e) {
                        dn = null;
                    }
                    // Nothing further in this direction: keep focus on the current view.
                    if (dn == null && focus != null) {
                        // Returning true consumes the key, so focus does not leave the list while
                        // items remain beyond the visible ones.
                        focus.requestFocus();
                        return true;
                    }
                    break;
            }
        }

        // Key-ups, other keys and key-downs with a neighbour go through normal RecyclerView
        // dispatch.
        return super.dispatchKeyEvent(event);
    }

}
