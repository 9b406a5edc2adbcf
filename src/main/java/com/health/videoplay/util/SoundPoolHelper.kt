package com.health.videoplay.util

import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.util.Log
import androidx.collection.ArrayMap
import java.io.IOException
import kotlin.LazyThreadSafetyMode

/**
 * <Pre>
 * 使用 SoundPool 加载音频
 */
class SoundPoolHelper private constructor() {

    /**
     * Lazy with synchronized mode, so concurrent first access still builds exactly one helper.
     */
    companion object {
        /**
         * 单例实例
         * 请使用 SoundPoolHelper.instance 获得 SoundPoolHelper
         */
        val instance: SoundPoolHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SoundPoolHelper() }
    }

    /**
     * Id 对
     */
    private val poolIds = ArrayMap<Int, Int>()
    /**
     * Play requests waiting for their sample to finish loading, keyed by sample id.
     */
    private val pendingPlays = ArrayMap<Int, (SoundPool) -> Unit>()
    /**
     * Created on first play call, not in init, so setMaxStreams can still take effect before that.
     */
    private var soundPool: SoundPool? = null

    /**
     * 默认支持最大同时播放的音频流数量
     */
    private var mMaxStreams = 4

    init {
        Log.d("SoundPoolHelper", "init")
    }

    /**
     * 设置SoundPool支持最多同时播放的音频数量，
     * 默认只支持最大同时播放的音频流数量是 4。
     * @param maxStreams 最大播放流数量
     */
    fun setMaxStreams(maxStreams: Int): SoundPoolHelper {
        // Only read when the pool is first built; after any play call this has no effect on the
        // existing pool.
        mMaxStreams = maxStreams
        // Returns the singleton rather than this; the same object, since the constructor is
        // private.
        return instance
    }

    /**
     * 如果音频播放为空，则初始化音频播放
     */
    private fun initSoundPool() {
        // Builds the pool once; later calls keep the existing one even if mMaxStreams changed.
        if (this.soundPool == null) {
            val soundPoll: SoundPool
            // The pre-Lollipop constructor is deprecated, hence the suppression for the fallback
            // branch.
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPoll = SoundPool.Builder().run {
                    setMaxStreams(mMaxStreams)
                    setAudioAttributes(
                        AudioAttributes.Builder().run {
                            // Routes playback through the music stream so both branches use the
                            // same volume control.
                            setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            build()
                        }
                    )
                    build()
                }
            } else {
                soundPoll = SoundPool(mMaxStreams, AudioManager.STREAM_MUSIC, 0)
            }
            // One listener for the pool: it plays the request stored for whichever sample finished
            // loading.
            soundPoll.setOnLoadCompleteListener { pool, sampleId, status ->
                val start = pendingPlays.remove(sampleId)
                if (status == 0) {
                    start?.invoke(pool)
                }
            }
            this.soundPool = soundPoll
        }
    }

    /**
     * Stores the play request for the sample, to be started once it has loaded.
     */
    private fun playWhenLoaded(poolId: Int, priority: Int, loopCount: Int, volume: Float) {
        pendingPlays[poolId] = { pool ->
            // Rate 1f is normal speed; loopCount -1 loops forever, 0 plays once.
            val streamId = pool.play(poolId, volume, volume, priority, loopCount, 1f)
            // Maps sample id to stream id so stop can find the running stream from the sample
            // id.
            poolIds[poolId] = streamId
        }
    }

    /**
     * 播放音频
     *
     * @param path 音频路径
     * @param priority 优先级
     * @return 音频 Id，加载失败时为 0
     */
    fun play(
        path: String?,
        priority: Int,
        loopCount: Int,
        volume: Float
    ): Int {

        initSoundPool()

        // SoundPool returns 0 when loading fails, and a missing pool is treated the same way.
        val poolId = soundPool?.load(path, priority) ?: 0
        if (poolId == 0) return 0

        playWhenLoaded(poolId, priority, loopCount, volume)
        return poolId
    }

    /**
     * 播放 Assets 音频
     *
     * @param assetsFileName 音频路径
     * @param priority 优先级
     * @return 音频 Id，加载失败时为 0
     */
    fun playAssets(
        assetsFileName: String?,
        priority: Int,
        loopCount: Int,
        volume: Float
    ): Int {

        initSoundPool()

        // Stays null when the name is empty or the asset cannot be opened.
        var openFd: AssetFileDescriptor? = null
        try {
            if (!assetsFileName.isNullOrEmpty()) {
                openFd = GlobalUtils.getContext().assets.openFd(assetsFileName)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // A null descriptor is passed straight to load here.
        val poolId = soundPool?.load(openFd, priority) ?: 0
        if (poolId == 0) return 0

        playWhenLoaded(poolId, priority, loopCount, volume)

        return poolId
    }

    /**
     * 暂停音频
     *
     * @param steamId 音频流 Id
     */
    fun pause(steamId: Int) {
        // Takes a stream id, not the sample id returned by play.
        soundPool?.pause(steamId)
    }

    /**
     * 停止播放并释放资源
     */
    fun stop(soundId: Int) {
        // Stops the mapped stream; an unknown id falls back to 0.
        soundPool?.stop(poolIds[soundId] ?: 0)
        // Unloads the sample itself.
        unload(soundId)
    }

    /**
     * 释放指定ID音频资源
     */
    private fun unload(soundId: Int) {
        soundPool?.unload(soundId)
    }

    /**
     * 释放所有已播放的音频资源
     */
    fun release() {
        if (soundPool != null) {
            for ((soundId, streamId) in poolIds) {
                soundPool?.stop(streamId)
                unload(soundId)
            }
            Log.d("SoundPoolHelper", "Release poolIds $poolIds")
            // The pool itself is kept, so later play calls reuse it.
            poolIds.clear()
        }
    }

}
