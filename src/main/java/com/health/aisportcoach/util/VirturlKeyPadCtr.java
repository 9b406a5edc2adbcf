/*
 * Turns on-screen pad buttons into D-pad key presses delivered to the activity that
 * ActivityManager reports as current, so focus moves as it would with a remote.
 */
package com.health.aisportcoach.util;

import android.app.Activity;
import android.view.KeyEvent;

import com.health.aisportcoach.manager.ActivityManager;

/**
 * On-screen arrow/OK pad: each button sends the matching D-pad key to the top activity.
 */
public class VirturlKeyPadCtr {

    public static void leftClick() {
        sendKey(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    public static void rightClick() {
        sendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    public static void upClick() {
        sendKey(KeyEvent.KEYCODE_DPAD_UP);
    }

    public static void downClick() {
        sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    public static void okClick() {
        sendKey(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static void sendKey(int keyCode) {
        Activity activity = ActivityManager.getInstance().currentActivity();
        // With no current activity the press is dropped silently.
        if (activity == null) {
            return;
        }
        // A down event followed by an up event makes one complete press; views that act on key up
        // need the second event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
