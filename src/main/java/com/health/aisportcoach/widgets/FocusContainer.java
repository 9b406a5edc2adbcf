/*
 * Lets a view group report whether focus currently lies within it.
 */
package com.health.aisportcoach.widgets;

public interface FocusContainer {
    boolean includeFocus();
}
