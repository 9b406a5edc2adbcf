package com.health.media.core;

/**
 * 提供基础的播放控制功能，如播放，暂停，停止，释放等
 */
public interface IBasePlayerControl {

    /**
     * 开始播放
     */
    void start();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 获取总时长
     *
     * @return 总时长
     */
    long getDuration();

    /**
     * 获取当前播放位置
     *
     * @return 当前播放位置
     */
    long getCurrentPosition();

    /**
     * 获取缓冲区百分比
     *
     * @return 缓冲区百分比
     */
    int getBufferPercentage();

    /**
     * 跳转至指定位置
     *
     * @param msec 指定位置
     */
    void seekTo(long msec);

    /**
     * 是否在播放
     *
     * @return 是否在播放
     */
    boolean isPlaying();

    /**
     * Reports completion separately from isPlaying.
     */
    boolean isPlayComplete();

    /**
     * Muting and the volume level are set through separate calls.
     */
    void setMute(boolean isMute);

    void setVolume(float volume);

    /**
     * 释放播放器
     */
    void release();

    /**
     * Takes no argument, unlike IMediaPlayerControl.reset(boolean).
     */
    void reset();

}
