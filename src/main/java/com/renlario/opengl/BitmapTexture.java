/*
 * Builds a shader program, loads a PNG asset into the GL_TEXTURE_2D target and draws it as a
 * textured quad centred on a given point. Construction must happen with a current GL context,
 * since the constructor makes GL calls directly. Each draw rewrites the shared static vertexData
 * from the centre and the current srcWidth/srcHeight, copies it into vertexBuffer and issues one
 * four-vertex triangle strip. The texture coordinates never change after construction.
 */
package com.renlario.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.health.videoplay.R;
import com.renlario.opengl.utils.ShaderUtil;

import de.matthiasmann.twl.utils.PNGDecoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BitmapTexture extends LinkProgram {
    /**
     * Corner positions in strip order: lower-left, lower-right, upper-left, upper-right. The array
     * is static, so every instance shares it and overwrites its x and y on each draw.
     */
    static float vertexData[] = {
            -1f, 0f, 0f,
            0f, 0f, 0f,
            -1f, 1f, 0f,
            0f, 1f, 0f
    };

    /**
     * The v coordinate is inverted against the position rows. The unused third component keeps the
     * same 3-float stride as vertexData.
     */
    static float textureData[] = {
            0f, 1f, 0f,
            1f, 1f, 0f,
            0f, 0f, 0f,
            1f, 0f, 0f
    };

    static final int COORDS_PER_VERTEX = 3;
    // The "stride" is the number of bytes separating each pair of coordinates, so it equals 3 floats * 4 bytes each = 12 bytes
    private final int vertexCount = vertexData.length / COORDS_PER_VERTEX;
    private final int vertexStride = COORDS_PER_VERTEX * 4;

    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;

    private int avPosition;
    private int afPosition;
    private Bitmap bitmap = null;

    private int srcWidth = 64;
    private int srcHeight = 64;

    public BitmapTexture(Context context, int width, int height) {
        super(context, null, null, width, height);

        // Left empty here; draw fills it from vertexData before each use.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        textureBuffer = ByteBuffer.allocateDirect(textureData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(textureData);
        // Rewind so GL reads from the first coordinate rather than the end left by put.
        textureBuffer.position(0);

        //将顶点处理和片元处理编译成program
        mProgram = ShaderCompile.buildProgram(ShaderUtil.readRawTxt(context, R.raw.vertex_shader), ShaderUtil.readRawTxt(context, R.raw.fragment_shader));
        // On a failed build the attribute locations keep their default 0 and no image is uploaded.
        if (mProgram <= 0) return;

        avPosition = GLES20.glGetAttribLocation(mProgram, "av_Position");
        afPosition = GLES20.glGetAttribLocation(mProgram, "af_Position");

        //设置伸缩对齐方式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        //设置缩小、拉伸过滤方式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Load the PNG from assets, flipped vertically, and upload it as an RGBA texture
        try {
            PNGDecoder decoder = new PNGDecoder(context.getResources().getAssets().open("img_ddd.png"));
            // Four bytes per RGBA pixel; for example a 64x64 image needs 16384 bytes.
            ByteBuffer buffer = ByteBuffer.allocateDirect(4*decoder.getWidth()*decoder.getHeight());
            // Row stride is width*4. decodeFlipped writes rows bottom-up, matching GL's
            // bottom-left texture origin.
            decoder.decodeFlipped(buffer, decoder.getWidth()*4, PNGDecoder.Format.RGBA);
            // Sets the limit to the bytes written and the position to 0, so glTexImage2D reads the
            // whole image.
            buffer.flip();

            if (buffer != null)
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, decoder.getWidth(), decoder.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        } catch (Exception e) {
            // A missing asset or decode error is only printed; the object is still built, without
            // image data.
            e.printStackTrace();
        }
    }

    /**
     * Each corner is bcx ± srcWidth/2, bcy ± srcHeight/2, passed through tran_hor/tran_ver. With
     * bcx=100 and srcWidth=64, x spans 68 to 132. Only the x and y slots change; z stays 0.
     */
    private void transVertexData(float bcx, float bcy) {
        vertexData[0] = tran_hor(bcx - srcWidth / 2.0f);
        vertexData[1] = tran_ver(bcy -srcHeight / 2.0f);

        vertexData[3] = tran_hor(bcx + srcWidth / 2.0f);
        vertexData[4] = tran_ver(bcy -srcHeight / 2.0f);

        vertexData[6] = tran_hor(bcx - srcWidth / 2.0f);
        vertexData[7] = tran_ver(bcy + srcHeight / 2.0f);

        vertexData[9] = tran_hor(bcx + srcWidth / 2.0f);
        vertexData[10] = tran_ver(bcy +srcHeight / 2.0f);
    }

    /**
     * Uses the size last set by the four-argument draw, or 64x64 if that has never been called.
     */
    public void draw(float bcx, float bcy) {
        transVertexData(bcx, bcy);

        vertexBuffer.put(vertexData);
        // put advanced the position to 12; rewinding lets GL read from 0 and lets the next put
        // start at 0.
        vertexBuffer.position(0);

        useProgram();

        GLES20.glEnableVertexAttribArray(avPosition);
        GLES20.glEnableVertexAttribArray(afPosition);

        GLES20.glVertexAttribPointer(avPosition, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glVertexAttribPointer(afPosition, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, textureBuffer);

        // Four strip vertices form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

        // Disabling the arrays afterwards keeps later draws with other programs from reading these
        // attributes.
        GLES20.glDisableVertexAttribArray(avPosition);
        GLES20.glDisableVertexAttribArray(afPosition);
    }

    public void draw(float bcx, float bcy,int srcW, int srcH) {
        // The new size persists, so later two-argument draws reuse it.
        srcWidth=srcW;
        srcHeight=srcH;
        transVertexData(bcx, bcy);

        vertexBuffer.put(vertexData);
        vertexBuffer.position(0);

        useProgram();

        GLES20.glEnableVertexAttribArray(avPosition);
        GLES20.glEnableVertexAttribArray(afPosition);

        GLES20.glVertexAttribPointer(avPosition, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glVertexAttribPointer(afPosition, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, textureBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

        GLES20.glDisableVertexAttribArray(avPosition);
        GLES20.glDisableVertexAttribArray(afPosition);
    }

    @Override
    public void release() {
        super.release();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Logs the values as "[a,b,]", with a comma after every element including the last.
     */
    private void printArray(float[] data){
        StringBuilder sb=new StringBuilder();
        sb.append('[');
        for(int i=0;i<data.length;i++){
            sb.append(data[i]);
            sb.append(",");
        }
        sb.append(']');
        Log.d("BitmapTexture",sb.toString());
    }
}
