/*
 * Defines the shared base for every player backend. It holds common playback flags, the buffer
 * percentage, a container of scheduled play-callback subscriptions and a list of stage listeners
 * that subclasses notify. Subclasses supply engine creation, data source, surface, prepare,
 * looping and video size.
 */
package com.health.media.player

import android.content.Context
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder
import com.health.media.core.IBasePlayerControl
import com.health.media.core.IMediaPlayerListener
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException

/**
 * 播放器控制基础抽象接口
 * 播放器功能结构抽象，定义通用抽象接口
 *
 */

abstract class IBasePlayer : IBasePlayerControl {
    //视频是否播放完成
    var isCompleted = false
    //视频加载是否完成
    var isPrepared = false

    //缓存百分比
    var mCurrentBufferPercentage = 0

    //播放定时监听的表
    var playScheduleSubscription: CompositeDisposable? = null

    //集合保存播放相关的每个阶段的事件回调
    var iMediaPlayerListeners: ArrayList<IMediaPlayerListener>? = ArrayList()

    /**
     * ExoPlayer's setMute records its last requested mute state here alongside changing the engine
     * volume.
     */
    var isPlayerMute = false

    /**
     * ExoPlayer's implementation returns the same instance, so creation can be chained straight
     * into further calls.
     */
    abstract fun createPlayer(context: Context? = null): IBasePlayer

    @Throws(IOException::class)
    abstract fun setPlayDataSource(context: Context, videoUri: Uri?, params: Map<String, String>? = null)

    @Throws(IOException::class)
    abstract fun setPlayDataSourceAsset(context: Context?, assetPath: String?)

    abstract fun setDisplay(holder: SurfaceHolder?)

    abstract fun setSurface(surface: Surface?)

    abstract fun prepare()

    abstract fun setLooping(isLooping: Boolean)

    abstract fun getVideoWidth(): Int

    abstract fun getVideoHeight(): Int

    /**
     * 清除定时器Disposable集合
     */
    fun cleanPlayScheduleSubscription() {
        // clear disposes every subscription but leaves the container usable for new ones; nothing
        // happens while it is unassigned.
        playScheduleSubscription?.clear()
    }

    /**
     * 增加播放各个阶段的回调事件
     *
     * @param iMediaPlayerListener  各个阶段回调事件
     */
    fun addMediaPlayerListener(iMediaPlayerListener: IMediaPlayerListener) {
        // Duplicates are not filtered, so a listener added twice receives each callback twice.
        iMediaPlayerListeners?.add(iMediaPlayerListener)
    }

    fun removeMediaPlayerListener(iMediaPlayerListener: IMediaPlayerListener) {
        iMediaPlayerListeners?.remove(iMediaPlayerListener)
    }

    fun removeAllMediaPlayerListener() {
        iMediaPlayerListeners?.clear()
    }

}
