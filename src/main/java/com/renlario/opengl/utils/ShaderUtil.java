/*
 * Reads a raw resource's text by id through the video-play StringUtils helper.
 */
package com.renlario.opengl.utils;

import android.content.Context;

import com.health.videoplay.util.StringUtils;

/**
 * 着色器源码读取
 */
public class ShaderUtil {
    public static String readRawTxt(Context context, int rawId) {
        return StringUtils.getRawString(context, rawId);
    }
}
