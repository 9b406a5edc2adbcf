/*
 * Declares two boolean callbacks: whether an implementer holds focus, and how it handles back
 * presses.
 */
package com.health.aisportcoach.base;

public interface OnBackPressedObserver {

    boolean containFocus();

    boolean onBackPressed();
}
