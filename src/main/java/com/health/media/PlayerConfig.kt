/*
 * Holds playback options, which are created and adjusted only through the nested chaining Builder.
 */
package com.health.media

/**
 * The private constructor leaves Builder as the only way to obtain an instance.
 */
class PlayerConfig private constructor() {
    /**
     * These defaults apply to any option the builder does not touch: autoplay on, looping off, and
     * the keep-proportion scale, texture render and EXO player types.
     */
    var aspectRatio = PlayerConstants.ScaleType.SCALE_TYPE_KEEP_ROPORTION
    var isAutoPlay = true
    var isLooping = false
    var renderType = PlayerConstants.RenderType.RENDER_TYPE_TEXTURE
    var usePlayerType = PlayerConstants.PlayerType.CREATE_PLAYER_TYPE_EXO
    var isUseLastFrame = false
    var calculateMatch = false
    var isTimingCallBack = false
    var disableAudioFocus = false

    class Builder {
        /**
         * Created with the builder, so every setter edits this one instance.
         */
        var target: PlayerConfig =
            PlayerConfig()

        /**
         * 设置横屏纵屏比例
         */
        fun setAspectRatio(aspectRatio: Int): Builder {
            target.aspectRatio = aspectRatio
            return this
        }

        /**
         * 设置是否开始播放后自动播放
         */
        fun setAutoPlay(autoPlay: Boolean): Builder {
            target.isAutoPlay = autoPlay
            return this
        }

        /**
         * 开启进度回调
         */
        fun setOpenTimingCallBack(): Builder {
            // The setters without arguments can only switch options on; nothing in Builder turns
            // them back off.
            target.isTimingCallBack = true
            return this
        }

        /**
         * 播放结束后是否需要自动循环
         */
        fun setLooping(): Builder {
            target.isLooping = true
            return this
        }

        /**
         * 获取最新的一帧频率渲染
         */
        fun setUserLastFrame(): Builder {
            target.isUseLastFrame = true
            return this
        }

        /**
         * 播放器类型
         */
        fun setUsePlayerType(usePlayerType: Int): Builder {
            target.usePlayerType = usePlayerType
            return this
        }

        /**
         * 视频渲染
         */
        fun setRenderType(renderType: Int): Builder {
            target.renderType = renderType
            return this
        }

        /**
         * 启用纵横比  图片资源不建议启用
         */
        fun calculateMatch(): Builder {
            target.calculateMatch = true
            return this
        }

        /**
         * 禁用焦点监听
         */
        fun disableAudioFocus(): Builder {
            target.disableAudioFocus = true
            return this
        }

        /**
         * Returns the same target, not a copy, so setters called after build still change the
         * returned config.
         */
        fun build(): PlayerConfig {
            return target
        }
    }
}
