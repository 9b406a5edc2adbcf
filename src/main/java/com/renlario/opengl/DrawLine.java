/*
 * Renders line segments in a single uniform color with a minimal GLES2 shader pair compiled
 * through LinkProgram. Vertex positions go straight to gl_Position, so the points must already be
 * converted to clip space, which drawLines does point by point.
 */
package com.renlario.opengl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 *
 * 绘制线段
 */
public class DrawLine extends LinkProgram {
    //顶点着色器
    private static final String VERTEX =
            "attribute vec4 a_Position;                 \n" +
                    "                                           \n" +
                    "void main() {                              \n" +
                    "    gl_Position = a_Position;              \n" +
                    "}";
    //片元着色器，所有片元使用统一颜色u_Color
    private static final String FRAGMENT =
            "precision mediump float;                   \n" +
                    "                                           \n" +
                    "uniform vec4 u_Color;                      \n" +
                    "                                           \n" +
                    "void main() {                              \n" +
                    "    gl_FragColor = u_Color;                \n" +
                    "}";

    private static final int POSITION_COUNT = 2;
    private static final int STRIDE = POSITION_COUNT * 4;  //每个顶点占用的字节数
    private static final int COORDS_PER_VERTEX = 2;    //顶点坐标个数（xy）
    //自定义颜色渲染程序
    private final int mPositionLocation;  //顶点坐标属性位置
    private final int mColorLocation;

    public DrawLine(Context context, int h, int w) {
        super(context, VERTEX, FRAGMENT, h, w);
        mPositionLocation = GLES20.glGetAttribLocation(mProgram, "a_Position");
        mColorLocation = GLES20.glGetUniformLocation(mProgram, "u_Color");
    }

    /**
     * Draws the points as line segments in one flat ARGB color: it converts each point with
     * tran_hor/tran_ver into a direct native-order buffer of 8 bytes per vertex, then binds the
     * buffer and the color and issues a single draw call.
     */
    public void drawLines(PointF[] points, int color, float width) {

        useProgram();
        float fpoints[] = new float[points.length * COORDS_PER_VERTEX];
        final FloatBuffer vertexData = ByteBuffer.allocateDirect(points.length * STRIDE)  //java层VertexBuffer
                .order(ByteOrder.nativeOrder())  //关键性一步，不设置java层取的是错误的opengl数据
                .asFloatBuffer();
        for (int i = 0; i < points.length; i++) {
            // x and y are interleaved, so point i occupies floats 2i and 2i+1.
            fpoints[i * COORDS_PER_VERTEX] = tran_hor(points[i].x);
            fpoints[i * COORDS_PER_VERTEX + 1] = tran_ver(points[i].y);
        }
        vertexData.position(0);
        vertexData.put(fpoints);
        vertexData.position(0);
        GLES20.glVertexAttribPointer(mPositionLocation, COORDS_PER_VERTEX, GLES20.GL_FLOAT,
                false, STRIDE, vertexData);
        GLES20.glEnableVertexAttribArray(mPositionLocation);//启用该顶点属性数组

        // Splits the ARGB int into 0-1 floats: 0x80FF0000 gives r=1, g=0, b=0 and an alpha of
        // about 0.502.
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float alpha = Color.alpha(color) / 255f;
        GLES20.glUniform4f(mColorLocation, r, g, b, alpha);
        GLES20.glLineWidth(width);
        // 绘制线段，第1个参数代表线段方式，第2个参数，我们从索引0渲染，第3个参数是顶点数量
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, points.length);
        // Disabling the attribute afterwards keeps this vertex pointer from affecting other
        // programs' draws.
        GLES20.glDisableVertexAttribArray(mPositionLocation);
    }
}
