package com.health.media.player

import android.content.Context

/**
 * 创建播放器实例的工厂接口
 *
 */
interface IPlayerProvider {

    /**
     * 创建视频播放器
     *
     * @param type  Ijkplayer 硬解、Ijkplayer 软解、Mdp、Exoplayer
     * @param context   android 上下文
     * @return com.health.media.player.IBasePlayer
     */
    fun createPlayer(type: Int, context: Context? = null): IBasePlayer

}
