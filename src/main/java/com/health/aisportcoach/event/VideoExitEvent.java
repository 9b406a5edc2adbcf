/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 *  通知退出相关界面
 */

public class VideoExitEvent {

    public VideoExitEvent() {
    }
}
