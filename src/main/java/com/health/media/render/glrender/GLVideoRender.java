/*
 * Runs on the GLSurfaceView render thread. onSurfaceCreated builds the shader program and an OES
 * texture, wraps the texture in a SurfaceTexture and gives a Surface over it to the
 * ISurfaceListener for the player to draw into. onSurfaceChanged records the view size. Each
 * onDrawFrame then latches the newest frame and draws a full-view quad shrunk by the X and Y scale
 * of VideoSizeHelper's matrix.
 */
package com.health.media.render.glrender;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.health.media.render.helper.VideoSizeHelper;
import com.health.media.render.listener.ISurfaceListener;
import com.renlario.opengl.ShaderCompile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the player's frames: the player draws into a Surface over an OES texture, and each frame draws that
 * texture as a quad scaled by the scale type (VideoSizeHelper, as TextureRenderView).
 */
public class GLVideoRender implements GLSurfaceView.Renderer {

    /**
     * The quad's corners are multiplied by uScale, so an x scale of 0.75 draws the video from
     * -0.75 to 0.75 in clip space, centered, with black bars left and right.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform vec2 uScale;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition.x * uScale.x, aPosition.y * uScale.y, 0.0, 1.0);\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * The extension line and samplerExternalOES are needed to sample the OES texture behind a
     * SurfaceTexture; a plain sampler2D cannot read it.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Four corners in triangle-strip order, bottom left, bottom right, top left, top right,
     * covering all of clip space; TEX_COORDS maps them to the texture corners in the same order.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final VideoSizeHelper videoSizeHelper = new VideoSizeHelper();
    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer texCoordBuffer = toBuffer(TEX_COORDS);
    private final float[] texMatrix = new float[16];
    private final float[] matrixValues = new float[9];
    private ISurfaceListener iSurfaceListener;
    private SurfaceTexture surfaceTexture;
    private int program, textureId;
    /**
     * volatile, so a size written by setVideoSize on another thread is seen by the next frame.
     */
    private volatile int videoWidth, videoHeight;
    private int viewWidth, viewHeight;

    public GLVideoRender(Context context) {
    }

    public void setISurfaceListener(ISurfaceListener listener) {
        iSurfaceListener = listener;
    }

    public void setScaleType(int scaleType) {
        videoSizeHelper.setScaleType(scaleType);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    private static FloatBuffer toBuffer(float[] data) {
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order at 4 bytes per float; position(0) makes GL start from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = ShaderCompile.buildProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        textureId = ShaderCompile.getExternalOESTextureID();
        // When the surface is recreated after the GL context is lost, a fresh texture id is made,
        // so the old SurfaceTexture is released and the listener gets a new Surface.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        if (iSurfaceListener != null) {
            iSurfaceListener.onSurfaceCreated(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        if (iSurfaceListener != null) {
            iSurfaceListener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Latches the newest frame into the texture, which must happen on the thread that owns the
        // GL context. The transform matrix read next belongs to that frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        float scaleX = 1f, scaleY = 1f;
        Matrix matrix = videoSizeHelper.getViewMatrix(videoWidth, videoHeight, viewWidth, viewHeight);
        // Only the scale entries are used, so any translation in the matrix is ignored and the
        // quad stays centered; a null matrix leaves the quad filling the view.
        if (matrix != null) {
            matrix.getValues(matrixValues);
            scaleX = matrixValues[Matrix.MSCALE_X];
            scaleY = matrixValues[Matrix.MSCALE_Y];
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scaleX, scaleY);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        if (iSurfaceListener != null) {
            // Called after every drawn frame, on the render thread.
            iSurfaceListener.onSurfaceUpdate();
        }
    }
}
