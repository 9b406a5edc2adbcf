/*
 * Contract for a holder of back-press observers, letting observers be registered and unregistered.
 */
package com.health.aisportcoach.base;

public interface OnBackPressedObservable {

    void registerOnBackPressedObserver(OnBackPressedObserver onBackPressedObserver);

    void unRegisterOnBackPressedObserver(OnBackPressedObserver onBackPressedObserver);
}
