/*
 * Callback reporting playback errors with code and message, and loading show and hide.
 */
package com.health.videoplay.ui;

public interface IGroupVideoListener {
    void videoPlayError(int what, String msg);
    void videoShowLoading();
    void videoHideLoading();
}
