/*
 * Base for GL drawing programs: the constructor stores the target size and links a program from
 * the two shader sources, and subclasses use mProgram with the coordinate helpers. The GLES20
 * calls need a current GL context on the calling thread.
 */
package com.renlario.opengl;

import android.content.Context;
import android.opengl.GLES20;

/**
 * GL 程序基类：编译链接着色器，并把 width x height 像素坐标换算到归一化设备坐标
 */
public abstract class LinkProgram {
    protected Context mContext;
    protected int mProgram;
    protected int mWidth;
    protected int mHeight;

    public LinkProgram(Context context, String vertexSource, String fragmentSource, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        // If either source is null no program is built and mProgram stays 0, which release()
        // skips.
        if (vertexSource != null && fragmentSource != null) {
            mProgram = ShaderCompile.buildProgram(vertexSource, fragmentSource);
        }
    }

    public void useProgram() {
        GLES20.glUseProgram(mProgram);
    }

    /**
     * 像素 x（0..width，向右）到 -1..1
     */
    public float tran_hor(float x) {
        // With width 1920, x 480 gives -0.5.
        return x * 2f / mWidth - 1f;
    }

    /**
     * 像素 y（0..height，向下）到 1..-1
     */
    public float tran_ver(float y) {
        // Flipped because GL's y axis points up: with height 1080, y 270 gives 0.5.
        return 1f - y * 2f / mHeight;
    }

    public void release() {
        if (mProgram > 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
