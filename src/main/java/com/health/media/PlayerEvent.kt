/*
 * Defines integer codes for player lifecycle events, from preparation through playback, errors,
 * buffering and release to full-screen changes. Because they are constants on an object, the codes
 * can be compared directly in when branches without an instance.
 */
package com.health.media

/**
 * Codes run from 10 to 29, with 16 unused. Each value is distinct, so a when over the code selects
 * exactly one event.
 */
object PlayerEvent {
    /**
     * 开始预准备
     */
    const val PLAYER_START_PREPARED = 10

    /**
     * Media Prepared
     */
    const val PLAYER_PREPARED = 11

    /**
     * 播放完成
     */
    const val PLAYER_COMPLETION = 12

    /**
     * 播放器error
     */
    const val PLAYER_ON_ERROR = 13

    /**
     * 播放器缓存
     */
    const val PLAYER_ON_BUFFERING_UPDATE = 14

    /**
     * Media info
     */
    const val PLAYER_ON_INFO = 15

    /**
     * 视频尺寸变化
     */
    const val PLAYER_ON_VIDEO_SIZE = 17

    /**
     * 开始播放
     */
    const val PLAYER_START = 18

    /**
     * 暂停
     */
    const val PLAYER_PAUSE = 19

    /**
     * 停止
     */
    const val PLAYER_STOP = 20

    /**
     * 重置
     */
    const val PLAYER_RESET = 21

    /**
     * 释放
     */
    const val PLAYER_RELEASE = 22

    /**
     * 跳转
     */
    const val PLAYER_SEEK_TO = 23

    /**
     * 第一帧
     */
    const val PLAYER_FIRST_FRAME_START = 24

    /**
     * 更新进度
     */
    const val PLAYER_UPDATE_PLAY_DURATION = 25

    /**
     * 加载进度
     */
    const val PLAYER_LOAD_PROGRESS = 26

    /**
     * onLoadStart
     */
    const val PLAYER_ON_LOAD_START = 27

    /**
     * onLoadEnd
     */
    const val PLAYER_ON_LOAD_END = 28

    /**
     * 全屏切换 状态切换
     */
    const val PLAYER_FULL_SCREEN_CHANGE = 29
}
