package com.health.videoplay.ui;

/**
 * resultJson holds the completion result as JSON, or null when there was nothing to play.
 */
public interface IVideoPlayListener {
    void videoExit(String resultJson);
}
