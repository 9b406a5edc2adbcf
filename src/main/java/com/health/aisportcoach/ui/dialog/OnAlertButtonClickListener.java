/*
 * Callback for alert dialogs that offer an exit choice and a continue choice.
 */
package com.health.aisportcoach.ui.dialog;

public interface OnAlertButtonClickListener {

    void onExitClick();

    void onContinueClick();
}
