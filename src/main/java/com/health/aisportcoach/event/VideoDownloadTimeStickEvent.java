/*
 * Message carrying a video caching start time as a long in a public field.
 */
package com.health.aisportcoach.event;

public class VideoDownloadTimeStickEvent {
    public long startTime;//相关视频缓存的开始时间

    public VideoDownloadTimeStickEvent(long startTime) {
        this.startTime = startTime;
    }
}
