/*
 * Message carrying an info string, which is null when built with the empty constructor.
 */
package com.health.aisportcoach.event;

public class VideoInfoEvent {
    public String info;

    public VideoInfoEvent() {
    }

    public VideoInfoEvent(String info) {
        this.info = info;
    }
}
