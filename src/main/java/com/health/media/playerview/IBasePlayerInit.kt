/*
 * Declares the two setup steps a player view implements: player, then surface.
 */
package com.health.media.playerview

interface IBasePlayerInit {
    /**
     * 初始化播放器
     */
    fun initPlayer()

    /**
     * 初始化视图
     */
    fun initSurface()
}
