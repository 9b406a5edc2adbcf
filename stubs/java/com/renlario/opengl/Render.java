// Stand-in for the device GL renderer of com.renlario.opengl (no GPU here): keeps sizes and ratios, draws nothing.
package com.renlario.opengl;

import android.content.Context;
import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the device GL renderer (camera texture crop/resize, skeleton drawing): it draws nothing and
 * reads back no GPU pixels. It keeps the image size and the resize ratio, hands out a filled RGBA buffer of
 * the resized frame size for the pose model, and maps pose points back to image pixels.
 */
public class Render {
    private int outputTexture = -1;
    private float resizeRatio = 1f;
    private int imageWidth, imageHeight;
    private ByteBuffer resizeBuffer;

    public Render(Context context) {
    }

    public int update_image(int textureId) {
        outputTexture = textureId;
        return textureId;
    }

    public int get_outputTexture() {
        return outputTexture;
    }

    public void set_resize_ratio(float ratio) {
        resizeRatio = ratio;
    }

    public float get_resize_ratio() {
        return resizeRatio;
    }

    /**
     * RGBA pixels of the resized frame; without a GPU the frame is a flat grey.
     */
    public ByteBuffer get_resizeBuffer(int textureId) {
        int size = Math.max(1, (int) (imageWidth * resizeRatio) * (int) (imageHeight * resizeRatio) * 4);
        if (resizeBuffer == null || resizeBuffer.capacity() != size) {
            byte[] grey = new byte[size];
            Arrays.fill(grey, (byte) 0x80);
            resizeBuffer = ByteBuffer.wrap(grey);
        }
        resizeBuffer.clear();
        return resizeBuffer;
    }

    public void drawSkeletonMNN(int count, PointF[][] joints, int textureId) {
    }

    public float ctr_trans(float value, float scale) {
        return value * scale;
    }

    public void draw_frame(int textureId) {
    }

    public void get_vertexBuffer(int surfaceWidth, int surfaceHeight, int imageWidth, int imageHeight) {
        init(imageWidth, imageHeight);
    }

    public void init(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void adjust_buffer(int orientation, boolean flipHorizontal, boolean flipVertical) {
    }

    /**
     * Point of the resized frame to image pixels.
     */
    public PointF mapPoint(PointF point) {
        return point == null ? null : new PointF(point.x / resizeRatio, point.y / resizeRatio);
    }

    public void destroy() {
        outputTexture = -1;
        resizeBuffer = null;
    }
}
