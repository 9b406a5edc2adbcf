/*
 * Shows the camera preview through OpenGL ES 2.0 and acts as its own renderer. The camera writes
 * frames into a SurfaceTexture bound to an external texture, and each new frame calls
 * requestRender. On the GL thread, onDrawFrame latches that frame, hands the texture id, rotation
 * and timestamp to RenderHelper.process_texture, and draws the texture it returns. onResume opens
 * the camera before the GL thread resumes, onSurfaceCreated starts the preview once a context
 * exists, and onPause closes the camera and queues texture and SDK teardown onto the GL thread. A
 * one-shot flag set by readPixel makes the next drawn frame be read back into a Bitmap for a
 * listener.
 */
package com.renlario.opengl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.health.videoplay.R;
import com.health.videoplay.common.MLog;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.SPUtil;
import com.renlario.opengl.utils.CommonUtils;
import com.renlario.opengl.utils.FrameProcess;
import com.renlario.opengl.utils.LogProcess;
import com.renlario.opengl.utils.MNNPoseNative;
import com.renlario.opengl.utils.OrientationProcess;

import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**实现相机功能
 *
 */
public class CameraSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {

    /**
     * Static, so a request from any instance is served by the next frame any instance draws;
     * onDrawFrame clears it with compareAndSet, so one request yields at most one capture.
     */
    public static AtomicBoolean b_savePicture = new AtomicBoolean(false);
    /**
     * While true, onFrameAvailable requests no render and onDrawFrame returns before touching GL
     * state.
     */
    private volatile boolean b_changeCamera = false;
    //控制是否相机渲染，onPause的时候，变为true
    private volatile boolean mIsPaused = false;

    /**
     * Read from preferences in the constructor (default true) and passed to adjust_buffer when the
     * preview is set up.
     */
    private boolean mFlipHorional;
    /**
     * Preview size from CameraControl; the surface size below comes from onSurfaceChanged and sets
     * both the viewport and the glReadPixels area.
     */
    private int video_height;
    private int video_width;
    private int surface_width;
    private int surface_height;

    private SurfaceTexture mSurfaceTexture;
    /**
     * -1 means no external texture exists; prepare_surfaceTexture creates one only in that state
     * and delete_previewTexture restores it.
     */
    private int surfaceTexture_ID = -1;
    /**
     * -1 means process_texture returned nothing, so that frame is not drawn.
     */
    private int resultTexture = -1;

    private RenderHelper mRenderHelper;

    private Context mContext;

    private FrameProcess frameProcess;
    private long startTime = 0, endTime = 0;

    /**
     * Read when the surface is created, to decide whether to build the pose engine, and on every
     * frame as the last argument to process_texture.
     */
    public void setLowMatch(boolean lowMatch) {
        isLowMatch = lowMatch;
    }

    private boolean isLowMatch;

    public interface OnFpsListener {
        void onFps(double fps);
    }

    private OnFpsListener onFpsListener;

    public void setOnFpsListener(OnFpsListener onFpsListener) {
        this.onFpsListener = onFpsListener;
    }

    /**
     * 最近帧的时间戳（纳秒），用于计算fps
     */
    LinkedList<Long> times = new LinkedList<Long>() {{
        add(System.nanoTime());
    }};

    /**
     * Frames per second over a window of recent nanoTime stamps: the count of stamps divided by
     * the seconds since the oldest one, e.g. 100 stamps spanning 4 s gives 25. The result also
     * goes to the listener.
     */
    private double fps() {
        long now = System.nanoTime();
        long tookNanos = now - times.getFirst();
        double actual = tookNanos / 1000000000d;
        times.addLast(now);
        //超出最大值则删除第一个fps数据
        final int MAX_SIZE = 100;
        // Caps the window at 100 stamps, so the rate follows roughly the last 100 frames.
        if (times.size() > MAX_SIZE) {
            times.removeFirst();
        }

        double fps = 0;
        // Leaves fps at 0 when no time has passed, avoiding a division by zero.
        if (actual > 0) {
            fps = times.size() / actual;
        }

        if (null != onFpsListener) {
            onFpsListener.onFps(fps);
        }
        return fps;
    }

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 bits per RGBA channel with no depth or stencil buffer, matching the RGBA_8888 holder
        // format so the alpha channel can show through.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);         //设置
        getHolder().setFormat(PixelFormat.RGBA_8888);  //需要透明效果 SurfaceView 背景透便,必须设置
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraSurfaceView);
            boolean bPose = a.getBoolean(R.styleable.CameraSurfaceView_pose, true);
            if (!bPose) {
                isLowMatch = true;
            }
            autoWidth = a.getFloat(R.styleable.CameraSurfaceView_auto_width, 0);
            a.recycle();
            // Only applied when the view is inflated from XML with attributes.
            setZOrderMediaOverlay(true);

        }
        mFlipHorional = SPUtil.getBoolean(Constants.PREF_CAMERA_FLIP, true);
        init(context);
        // Removes itself after the first layout, so CameraControl receives the view size exactly
        // once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //进行相机参数确认操作
                CameraControl.get().setViewSize(getWidth(), getHeight());
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override //GLSurfaceView.Renderer  当Surface被创建时被调用，在绘制循环中，系统可能会调用该方法创建新的Surface,一般我们在该方法中调用原生代码来创建我们的库模型
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        LogProcess.i("onSurfaceCreated: ");
        GLES20.glEnable(GL10.GL_DITHER);//GL_DITHER让背景透明
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0);
        // The pose engine loads "1.bin" from the app's storage files directory; in low-match mode
        // no engine is created.
        if (!isLowMatch) {
            MNNPoseNative.createMNNEngine(FileUtils.getStorageFilesDir(getContext()) + "/1.bin");
        }
        // Runs on every surface creation; the matching destroySDKModules is queued from onPause.
        mRenderHelper.initSDKModules();
        // The camera texture needs the GL context, so preview setup runs here once it exists. If
        // it fails, the view stays paused so onDrawFrame keeps skipping.
        if (!mIsPaused) {
            try {
                init_camera(mContext);
            } catch (Exception e) {
                mIsPaused = true;
            }
        }
    }

    @Override//GLSurfaceView.Renderer 当Surface的大小发生变化时被调用，比如屏幕发生了旋转等。 我们一般在这个方法中重新设置视口ViewPort 等调整性操作
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        LogProcess.i("onSurfaceChanged: " + "width =" + width + " height =" + height);
        // Stored even while paused, so a later capture reads the current size.
        surface_width = width;
        surface_height = height;
        if (mIsPaused) return;
        //渲染前的最后调整  第一个参数x表示viewport距离窗口左下角的x轴坐标，第二个参数y表示viewport距离窗口左下角的y轴坐标，第三个参数width表示viewport的宽，第四个方法height表示viewport的高
        mRenderHelper.init_viewPort(width, height);
    }

    @Override    //GLSurfaceView.Renderer 渲染Surface时回调，该方法在渲染过程中被调用，框架有自己的循环机制，我们一般在这个方法中调用原生代码来渲染我们的库模型。
    public void onDrawFrame(GL10 unused) {
        if (b_changeCamera || mIsPaused) {
            return;
        } else {
            unused.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            unused.glEnable(GL10.GL_BLEND);  //开启混合，即半透明

            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        // Latches the newest camera frame into the external texture; this must happen before
        // process_texture reads surfaceTexture_ID.
        if (null != mSurfaceTexture) {
            mSurfaceTexture.updateTexImage();//onFrameAvailable 会触发调用到这里
        }

        Constants.Rotation orientation = OrientationProcess.getOrientation();
        Constants.Rotation rotation;
        // TV devices always use ROTATE_0; other devices use the sensed orientation.
        if (CommonUtils.detecttv(mContext)) {
            rotation = Constants.Rotation.ROTATE_0;
        } else {
            rotation = orientation;
        }
        long s = System.currentTimeMillis();
        //将数据传入Effect(cpp)层。cpp层纹理处理后，继续绘制主要获取resultTexture，绘制该纹理，返回的是ImageBufferResult的model
        resultTexture = mRenderHelper.process_texture(surfaceTexture_ID, rotation, get_timeStamp(), isLowMatch);
        long c = System.currentTimeMillis() - s;
        MLog.i("TAG", "process_texture 耗时：" + c + "ms");

        if (resultTexture != -1) {
            long c1 = System.currentTimeMillis();
            mRenderHelper.drawFrame(resultTexture);
            MLog.i("TAG", "drawFrame 耗时：" + (System.currentTimeMillis() - c1) + "ms");
        }

        // Reads pixels after this frame has been drawn, so the capture matches what is on screen;
        // it must stay on the GL thread with the context current.
        if(b_savePicture.compareAndSet(true, false)) {
            int screenshotSize = surface_width * surface_height;
             int[] pixelArray = new int[screenshotSize];
            int[] modifiedPixelArray = new int[screenshotSize];
            IntBuffer pixelBuffer = IntBuffer.wrap(pixelArray);
            pixelBuffer.position(0);
            GLES20.glReadPixels(0, 0, surface_width, surface_height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

            // 交换R、B通道并上下翻转
            for (int i = 0; i < surface_height; i++) {
                for (int j = 0; j < surface_width; j++) {
                    // glReadPixels stores bytes in R,G,B,A order, so on a little-endian int red is
                    // the low byte; swapping bits 0-7 with 16-23 turns 0xAABBCCDD into 0xAADDCCBB.
                    int pixel = pixelArray[i * surface_width + j];
                    int rr = (pixel >> 16) & 0xFF;
                    int bb = (pixel >> 0) & 0xFF;
                    pixel = (pixel & 0xFF00FF00) | bb << 16 | rr << 0;
                    // GL rows start at the bottom, so row i is written to row height-1-i to put
                    // the image upright.
                    modifiedPixelArray[(surface_height - i - 1) * surface_width + j] = pixel;
                }
            }
            try {
                Bitmap bm = Bitmap.createBitmap(modifiedPixelArray, surface_width, surface_height, Bitmap.Config.RGB_565);
                if(null != mListener) {
                    // The listener receives a clone of joints2Draw taken at capture time, or null
                    // when there are no joints.
                    mListener.onReadPixelCallback(bm, null == mRenderHelper.joints2Draw? null : mRenderHelper.joints2Draw.clone());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private RenderHelper.IReadPixelListener mListener;
    /**
     * Only the latest listener is kept; with render-when-dirty, the capture happens when the next
     * camera frame triggers a draw.
     */
    public void readPixel(RenderHelper.IReadPixelListener iReadPixelListener) {
         mListener = iReadPixelListener;
         b_savePicture.set(true);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Hands the preview buffer back to the camera with addCallbackBuffer on the GL thread so
        // the camera can refill it.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                //将data返回给底层
                CameraControl.get().getCamera().addCallbackBuffer(data);
            }
        });
    }

    @Override
    public void onResume() {
        // Opens the camera before super.onResume so it is ready when the GL thread recreates the
        // surface and onSurfaceCreated starts the preview; if opening fails, the view stays
        // paused.
        try {
            mIsPaused = false;
            CameraControl.get().openCamera();
        } catch (Exception e) {
            mIsPaused = true;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Sets the flag first so in-flight draws stop, then queues texture and SDK release onto
        // the GL thread, which is where those GL objects must be freed.
        mIsPaused = true;
        CameraControl.get().close_camera();
        frameProcess.stop();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                delete_previewTexture();    //删除相机外部纹理资源
                mRenderHelper.destroySDKModules();
            }
        });
        super.onPause();
    }
//android 整个的渲染过程，先自定义类 extends GLSurfaceView   所以要通过setRenderer设置GLSurfaceView.Renderer
//set EGLconfig，set surfaceTxture，模式  GLSurfaceView.RENDERMODE_CONTINUOUSLY循环调用 GLSurfaceView.requestRender 来保持渲染 或者 GLSurfaceView.RENDERMODE_WHEN_DIRTY手动 GLSurfaceView.requestRender 调用每帧
//requestRender()在 下一个vsync信号来的时候，调用onDrawFrame核心渲染函数

    private void init(Context context) {
        setEGLContextClientVersion(2);
        //1.set render 2 create EGLSurface 3 create context，3 bind surface to this context 4 onSurfaceCreated {GLES20.glViewport()}
        setRenderer(this);  //渲染器 该参数需执行  onSurfaceCreated  onSurfaceChanged  onDrawFrame
        // Frames are drawn only after requestRender, which onFrameAvailable calls for each camera
        // frame.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);//仅在requestRender时渲染
        mRenderHelper = new RenderHelper(context);
        frameProcess = new FrameProcess();
        mContext = context;
    }

    public RenderHelper getRenderHelper() {   return mRenderHelper;   }

    private void init_camera(Context context) {
        video_height = CameraControl.get().get_previewHeight();
        video_width = CameraControl.get().get_previewWidth();
        // At 90 or 270 degrees the preview is sideways, so the dimensions are swapped: a 1280x720
        // preview becomes a 720x1280 image.
        if (CameraControl.get().getOrientation() % 180 == 90) {
            mRenderHelper.setImageSize(video_height, video_width);  //调节大小的地方
        } else {
            mRenderHelper.setImageSize(video_width, video_height);  //调节大小的地方
        }
        int cameraMode = CameraControl.get().getOrientation();
        mRenderHelper.adjust_buffer(cameraMode, mFlipHorional, false);
        // Passes this view as the frame listener, so each camera frame leads to onFrameAvailable.
        prepare_surfaceTexture(this);
        //是否使用YUV数据可由外面设置  如果使用YUV数据在Camera.PreviewCallback回调中处理，否则只会在surfaceTexture回调中处理
        if (CommonUtils.isUseYuv()) {
            //需使用onPreviewFrame
            CameraControl.get().set_previewFormat(ImageFormat.NV21);
            // NV21 frames also arrive in onPreviewFrame, which recycles their buffers.
            CameraControl.get().startPreview(mSurfaceTexture, this);
        } else {
            //不需使用onPreviewFrame
            CameraControl.get().startPreview(mSurfaceTexture);
        }
    }

    public void changeCamera() {
        CameraControl.get().change_camera();

    }

    /**
     * Creates the texture and SurfaceTexture only once; must run on the GL thread because the
     * texture id comes from GL.
     */
    public void prepare_surfaceTexture(SurfaceTexture.OnFrameAvailableListener listener) {
        if (surfaceTexture_ID == -1) {
            surfaceTexture_ID = ShaderCompile.getExternalOESTextureID();  //生成外部纹理id 用于相机数据原始图像
            mSurfaceTexture = new SurfaceTexture(surfaceTexture_ID);
            mSurfaceTexture.setOnFrameAvailableListener(listener);
        }
    }

    //释放SurfaceTexture
    public void delete_previewTexture() {
        if (null != mSurfaceTexture) {
            // The SurfaceTexture is released before its texture is deleted, and both are then
            // reset to their empty states.
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (surfaceTexture_ID != -1) {
            // 删除外部纹理
            int[] textureId = new int[]{surfaceTexture_ID};//数组的目的，可同时使用多个纹理
            GLES20.glDeleteTextures(1, textureId, 0);
        }
        surfaceTexture_ID = -1;
    }

    //相机回调，通过SurfaceTexture.OnFrameAvailableListener
    //获取预览帧时只需要传入mSurfaceTexture作为参数给相机，相机就会在onFrameAvailable中回调,通知view渲染了
    //requestRender 此时在下一个vsync信号来的时候 onDrawFrame
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (b_changeCamera) return;
        requestRender();  //SurfaceTexture的最新frame有效，即有新的图片数据，如果不调用requestRender也不会触发onDrawFrame
    }

    /**
     * Camera timestamps may come from different clocks, so the clock closest to the frame's
     * timestamp is chosen; the result is nanoTime minus that gap, in seconds. For example, with
     * nanoTime at 10e9 and the smallest gap 2e6 ns, it returns 9.998.
     */
    public double get_timeStamp() {
        double timeStamp;
        if (null == mSurfaceTexture) {
            timeStamp = -1;
            return timeStamp;
        }
        long now = System.nanoTime();
        long time = now;

        long diff = Math.abs(time - mSurfaceTexture.getTimestamp());

        // elapsedRealtimeNanos is available only from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            time = SystemClock.elapsedRealtimeNanos();
            diff = Math.min(diff, Math.abs(time - mSurfaceTexture.getTimestamp()));
        }

        // uptimeMillis is scaled to nanoseconds, so this clock has only millisecond resolution.
        time = SystemClock.uptimeMillis() * 1000000;
        diff = Math.min(diff, Math.abs(time - mSurfaceTexture.getTimestamp()));
        timeStamp = ((double) (now - diff)) / (1000 * 1000 * 1000);

        return timeStamp;
    }


    /**
     * Width-to-height ratio from the auto_width attribute; 0 leaves the normal measurement in
     * place.
     */
    private float autoWidth;

    //未设置width或者height 默认为WRAP_CONTENT  如果要自动适配宽就明确写死一个高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (autoWidth > 0) {
            int specMode = MeasureSpec.getMode(widthMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // If the width is not EXACTLY, it is derived from the height: a height of 600 with
            // ratio 0.75 and no padding gives a width of 450.
            if (specMode != MeasureSpec.EXACTLY) {
                width = (int) (height * autoWidth + getPaddingLeft() + getPaddingRight());
            }
            this.setMeasuredDimension(width, height);
        }
    }


}
