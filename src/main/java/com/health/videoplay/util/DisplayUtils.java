package com.health.videoplay.util;

/**
 * 屏幕尺寸换算（设计稿宽 1920px），与 App 的 DisplayUtils 相同
 */
public class DisplayUtils extends com.health.aisportcoach.util.DisplayUtils {
}
