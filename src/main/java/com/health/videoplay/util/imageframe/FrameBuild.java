/*
 * Fluent builder contract for ImageFrameHandler: each setter returns the builder so calls chain,
 * clip crops to the image centre, and build produces the handler.
 */
package com.health.videoplay.util.imageframe;

public interface FrameBuild {
    FrameBuild setWidth(int 宽);
    FrameBuild setHeight(int 高);
    /**
     * 截取图片中心区域
     */
    FrameBuild clip();
    FrameBuild setLoop(boolean 是否循环播放);
    /**
     * 使用lrucache 如果播放次数大于1 ，建议使用
     */
    FrameBuild openLruCache(boolean 是否开启缓存);
    FrameBuild setFps(int 帧率);
    FrameBuild setStartIndex(int 开始动画索引);
    FrameBuild setEndIndex(int 结束动画索引);
    FrameBuild setOnImageLoaderListener(ImageFrameHandler.OnImageLoadListener 监听);
    ImageFrameHandler build();

    FrameBuild stop();

}
