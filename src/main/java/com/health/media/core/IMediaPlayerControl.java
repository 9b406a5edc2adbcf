package com.health.media.core;

/**
 * 适配{@link BaseVideoController}
 */
public interface IMediaPlayerControl {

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
     * 是否锁定屏幕播放控制
     *
     * @param locked 是否锁定
     */
    void setLock(boolean locked);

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

    void setMute(boolean isMute);

    /**
     * 释放播放器
     */
    void release();

    /**
     * Takes a flag that IBasePlayerControl.reset() lacks.
     */
    void reset(boolean b);

    /**
     * Binds a controller view to this player, and detachMediaControl undoes the binding. This
     * interface has no setVolume.
     */
    void attachMediaControl(BaseVideoController mediaControlView);

    void detachMediaControl();
}
