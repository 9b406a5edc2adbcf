package com.health.videoplay.ui;

/**
 * confirm holds the completion result as JSON, or null when there was nothing to play.
 */
public interface IVideoPlayListener {
    void videoExit(String confirm);
}
