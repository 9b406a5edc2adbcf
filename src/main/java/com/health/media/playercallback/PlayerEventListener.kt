package com.health.media.playercallback

/**
 * Both type parameters are contravariant, so a listener for a wider event or data type can stand
 * in for a narrower one; data defaults to null.
 */
interface PlayerEventListener<in T, in V> {
    /**
     * 播放器事件回调
     *@param event 事件
     *@param data 数据
     */
    fun onPlayerEvent(event: T, data: V? = null)
}
