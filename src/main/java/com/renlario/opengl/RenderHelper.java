/*
 * Runs each camera texture through Render into a downscaled pixel buffer, passes it to the native
 * pose estimator, and turns the flat coordinate output into 14-joint skeletons per person. Outside
 * circle mode the estimation and skeleton drawing run on the calling thread inside
 * process_texture. In circle mode the frame goes to a background HandlerThread through
 * AiWorkHandler, which reads the shared static buffer instead. Results go to the IFrameDelegate
 * and OnFrameListener, and the first skeleton is sampled into a size-5 LimitQueue that isMove and
 * isJump compare. Image sizes from setImageSize feed image_ratio, the resize dimensions and
 * init_viewPort, so they need to be set before those run.
 */
package com.renlario.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.health.videoplay.common.MLog;
import com.health.videoplay.util.AngleCalculateHelper;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.framedelegate.IFrameDelegate;
import com.renlario.opengl.utils.LimitQueue;
import com.renlario.opengl.utils.MNNPoseNative;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenderHelper {

    private static final String TAG = "RenderHelper";

    /**
     * Save request flag, cleared by compareAndSet on the next analysed frame, so one savePic call
     * attaches the path to exactly one estimator call.
     */
    public static AtomicBoolean mSavePic = new AtomicBoolean(false);
    /**
     * Static resize dimensions and pixel bytes are rewritten by each process_texture call, and the
     * worker thread reads whatever values they hold when it handles its message.
     */
    public static int resizeWidth = 0;
    public static int resizeHeight = 0;
    public static byte[] resizeOutputByte;
    private int image_width;
    private int image_height;
    /**
     * Scale from image size to estimator input; 0.25 applies until setImageSize recomputes it.
     */
    private float image_ratio = 0.25f;
    /**
     * Target estimator input size; setImageSize picks the scale so the resized image covers at
     * least 320x180.
     */
    private static final float MNN_INPUT_IMAGE_WIDTH = 320.f;
    private static final float MNN_INPUT_IMAGE_HEIGHT = 180.f;
    private Render mRender;
    private IFrameDelegate delegate;
    private int surface_width;
    private int surface_height;
    private OnFrameListener onFrameListener;
    /**
     * One row per detected person, each with 14 joints; null when the last estimate found nobody.
     */
    public PointF[][] joints2Draw;
    public int mNumSkeletons;
    private int[][] indicator = new int[1][1];
    /**
     * Output rows of (x, y) filled by the native call, where person n joint j sits at row n*14+j;
     * 360 rows hold 25 full skeletons.
     */
    private float[][] pointFS = new float[360][2];

    /**
     * Extra native output, zeroed before every call together with indicator and pointFS so no
     * stale values survive from an earlier frame.
     */
    private int[] peopleMessage = new int[2];

    public static String filePath = "";
    private String savePicPath;


    Bitmap mCameraBitmap = null;
    private static final int MAX_SIZE = 100;
    private final static double NANOS = 1000000000.0;

    /**
     * Frame timestamps for fps, seeded with the construction time so the first call has a starting
     * point.
     */
    LinkedList<Long> times = new LinkedList<Long>() {
        {
            add(System.nanoTime());
        }
    };
    private boolean isCircle;
    private HandlerThread workThread;
    private AiWorkHandler aiWorkHandler;
    private boolean isProcessing = false;
    private Context mContext;

    /**
     * Rate over a sliding window of at most 100 timestamps, with the span measured from the oldest
     * one before trimming. Example: 100 entries covering 2 s, add one, drop the oldest, return 100
     * / 2 = 50.
     */
    private double fps() {

        long lastTime = System.nanoTime();
        double difference = (lastTime - times.getFirst()) / NANOS;
        times.addLast(lastTime);
        int size = times.size();
        if (size > MAX_SIZE) {
            times.removeFirst();
        }
        return difference > 0 ? times.size() / difference : 0.0;
    }

    public void setDelegate(IFrameDelegate delegate) {
        this.delegate = delegate;
    }


    /**
     * Circle mode is read once here; only in that mode is the worker thread started at
     * construction.
     */
    public RenderHelper(Context context) {
        this.mContext = context;
        mRender = new Render(context);
        isCircle = GlobalUtils.getCircleMode();
        Log.i("isCircle", "--->" + isCircle);
        if (isCircle) {
            workThread = new HandlerThread("ai", Process.THREAD_PRIORITY_FOREGROUND);
            workThread.start();
            aiWorkHandler = new AiWorkHandler(workThread.getLooper());
        }
    }

    /**
     * Turning circle mode on creates the worker only if none exists; turning it off keeps any
     * existing thread, and process_texture then estimates inline.
     */
    public void setCircle(boolean circle) {
        isCircle = circle;
        if (isCircle) {
            if (workThread == null) {
                workThread = new HandlerThread("ai", Process.THREAD_PRIORITY_FOREGROUND);
                workThread.start();
                aiWorkHandler = new AiWorkHandler(workThread.getLooper());
            }
        }
    }

    public void initSDKModules() {
    }

    public void setOnFrameListener(OnFrameListener onFrameListener) {
        this.onFrameListener = onFrameListener;
    }

    /**
     * byteBuffer转换成byte[]
     *
     * @param buffer
     * @return
     */
    private byte[] conver_bytebuffer_byte(ByteBuffer buffer) {

        int len = buffer.limit() - buffer.position();
        byte[] bytes = new byte[len];

        if (buffer.isReadOnly()) {
            return null;

        } else {
            buffer.get(bytes);
        }

        return bytes;
    }

    /**
     * 判断byte is not 0
     *
     * @param bytes
     * @return
     */
    private boolean byteArrayIsNotZero(byte[] bytes) {

        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the texture from update_image, with skeletons drawn onto it only in the inline
     * branch; every later step uses that returned id rather than the caller's.
     */
    public int process_texture(int TextureID, Constants.Rotation rotation, double timestamp, boolean onlyTexture) {

        //画出摄像头数据
        // 裁减到到宽高比比例的尺寸

        TextureID = mRender.update_image(TextureID);


        // onlyTexture callers get the updated texture without any resize or pose work.
        if (onlyTexture) {
            return TextureID;
        }

        if (mRender.get_outputTexture() == -1) {

            //处理在裁减尺寸时候的texture错误
            return TextureID;
        }

        // The ratio is pushed into Render every frame, so a setImageSize call takes effect on the
        // next frame. Example: 1280x720 gives 0.25, so 320x180.
        mRender.set_resize_ratio(image_ratio);

        resizeWidth = (int) (image_width * mRender.get_resize_ratio());
        resizeHeight = (int) (image_height * mRender.get_resize_ratio());

        ByteBuffer buffer = mRender.get_resizeBuffer(TextureID);
        // Rewinds so the copy takes the whole buffer from its start, not from wherever an earlier
        // read left it.
        buffer.position(0);

        //mat to byte[]
        resizeOutputByte = this.conver_bytebuffer_byte(buffer);


        //判断byte[]是否为全空
        if (this.byteArrayIsNotZero(resizeOutputByte)) {

            // An all-zero frame skips estimation entirely, so neither branch runs and no listener
            // is called for it.
            if (!isCircle) {
                indicator[0][0] = 0;
                for(float[] f:pointFS){Arrays.fill(f, 0.0f);}
                Arrays.fill(peopleMessage, 0);
                // compareAndSet makes exactly one frame carry the save path; the listener is
                // called right after that native call returns, on this thread.
                if (mSavePic.compareAndSet(true, false)) {
                    mNumSkeletons = MNNPoseNative.nativeGetPoseCoords(savePicPath, resizeOutputByte, resizeHeight, resizeWidth, pointFS, indicator, peopleMessage);
                    if (mOnPicSaveListener != null) {
                        mOnPicSaveListener.onPivSave(savePicPath);
                    }
                } else {
                    mNumSkeletons = MNNPoseNative.nativeGetPoseCoords("", resizeOutputByte, resizeHeight, resizeWidth, pointFS, indicator, peopleMessage);
                }

                // A zero or negative count from the native call leaves joints2Draw null, which
                // every consumer below treats as no person.
                if (mNumSkeletons <= 0) {
                    joints2Draw = null;
                } else {
                    // Unpacks the flat rows per person, e.g. person 1 joint 3 reads row 17.
                    int mNodeJointPairsSize = 14;
                    joints2Draw = new PointF[mNumSkeletons][mNodeJointPairsSize];
                    for (int n = 0; n < mNumSkeletons; n++) {
                        for (int jointIdx = 0; jointIdx < mNodeJointPairsSize; jointIdx++) {
                            joints2Draw[n][jointIdx] = new PointF(pointFS[n * 14 + jointIdx][0], pointFS[n * 14 + jointIdx][1]);
                        }
                    }
                    mRender.drawSkeletonMNN(mNumSkeletons, joints2Draw, TextureID);
                }

                if (delegate != null) {
                    // Passes only the first skeleton as points, while the on-screen test looks at
                    // the whole array and returns false when it is null.
                    delegate.onFrame(joints2Draw == null ? null : joints2Draw[0], isBodyOnScreen(joints2Draw));
                }




                if (onFrameListener != null) {
                    onFrameListener.onFrame(joints2Draw == null ? null : joints2Draw[0]);
                }
                // History sampling: an empty queue takes the current skeleton at once and resets
                // the counter. Otherwise only frames with an even counter change it, adding the
                // skeleton or polling one out when nobody is seen. Trace: counter 0 then 1 (odd,
                // skip), 2 (even, act, reset), then 1 again, so every second frame counts.
                if (mLimitQueue.size() == 0) {
                    if (null != joints2Draw)
                        mLimitQueue.offer(joints2Draw[0]);
                    mOrderFlag = 0;
                } else {
                    if (mOrderFlag % 2 == 0) {
                        if (null != joints2Draw) {
                            mLimitQueue.offer(joints2Draw[0]);
                        } else {
                            mLimitQueue.poll();
                        }
                        mOrderFlag = 0;
                    }
                }

                mOrderFlag++;
            } else {
                // Recreates the worker when circle mode is on but the thread was never made or was
                // dropped by destroySDKModules.
                if (workThread == null) {
                    workThread = new HandlerThread("ai", Process.THREAD_PRIORITY_FOREGROUND);
                    workThread.start();
                    aiWorkHandler = new AiWorkHandler(workThread.getLooper());
                }
                // Frames arriving while the worker is busy are dropped; the message code carries
                // the texture id, which handleMessage does not read.
                if (!isProcessing) {
                    aiWorkHandler.sendEmptyMessage(TextureID);
                }
            }
        }

        return TextureID;
    }
    /**
     * A joint at exactly (0,0) counts as missing.
     */
    private boolean isPointValid(PointF pointF) {
        return pointF != null && !(pointF.x == 0 && pointF.y == 0);
    }

    /**
     * Reused on every check to avoid allocating a rectangle per point.
     */
    private RectF screenRect = new RectF();
    /**
     * 是否在屏幕中
     * @param pointF 关键点坐标
     * @return
     */
    public boolean isPointOnScreen(PointF pointF) {
        if (pointF == null) {
            MLog.d(TAG, "isPointOnScreen: pointF is null.");
            return true;
        }

        if (!isPointValid(pointF)){
            return false;
        }

        if (surface_width <= 0 || surface_height <= 0 || image_width <= 0 || image_height <= 0) {
            MLog.d(TAG, "isPointOnScreen: width or height is 0.");
            return true;
        }

        float sr = surface_width * 1f / surface_height;
        float ir = image_width * 1f / image_height;

        if (sr >= ir) {
            screenRect.set(0,0,image_width,image_height);
        } else {
            float squeeze = (image_width - (surface_width * 1f / ( surface_height * 1f / image_height))) / 2;
            screenRect.set(squeeze,0,image_width - squeeze,image_height);
        }

        MLog.d(TAG, "isPointOnScreen:" + "imageRect=[0,0,"+image_width+","+image_height+"]");
        MLog.d(TAG, "isPointOnScreen:" + "screenRect=" + screenRect);
        MLog.d(TAG, "isPointOnScreen:" + "point=" + pointF.toString());
        // Point coordinates go through mRender.ctr_trans with the inverse of the resize ratio as
        // factor before the containment test against image-sized bounds.
        return screenRect.contains(mRender.ctr_trans(pointF.x,1 / mRender.get_resize_ratio()),mRender.ctr_trans(pointF.y,1 / mRender.get_resize_ratio()));
    }

    /**
     * Checks joints 0, 8 and 11 of the first skeleton only; all three must pass, and a null joint
     * counts as on screen.
     */
    public boolean isBodyOnScreen(PointF[][] joints) {
        if (joints == null || joints.length == 0){
            MLog.d(TAG, "isBodyOnScreen: joints2Draw is null.");
            return false;
        }

        if (joints[0] == null || joints[0].length == 0){
            MLog.d(TAG, "isBodyOnScreen: joints2Draw[0] is null.");
            return false;
        }
        PointF noseIndex = joints[0][0];
        if (!isPointOnScreen(noseIndex)) return false;
        PointF lHipIndex = joints[0][8];
        PointF rHipIndex = joints[0][11];
        return isPointOnScreen(lHipIndex) && isPointOnScreen(rHipIndex);
    }

    /**
     * Same three-joint test as the array-of-skeletons overload, for one skeleton.
     */
    public boolean isBodyOnScreen(PointF[] joints2Draw) {
        if (joints2Draw == null || joints2Draw.length == 0){
            MLog.d(TAG, "isBodyOnScreen: joints2Draw is null.");
            return false;
        }
        PointF noseIndex = joints2Draw[0];
        if (!isPointOnScreen(noseIndex)) return false;
        PointF lHipIndex = joints2Draw[8];
        PointF rHipIndex = joints2Draw[11];
        return isPointOnScreen(lHipIndex) && isPointOnScreen(rHipIndex);
    }

    /**
     * Needs at least 14 joints and non-null joints 10 and 13, both mapped through mapPoint. The
     * result's x averages their mapped x, or takes the larger if either is zero. Its y is the
     * larger mapped y; the local named x holds that value. Example: (100,400) and (140,420) give
     * (120,420); (0,400) and (140,420) give (140,420).
     */
    public PointF getFootPoint(PointF[] joints2Draw) {

        if (null == joints2Draw || joints2Draw.length <= 13) {
            return null;
        }

        PointF leftFoot = joints2Draw[10];
        PointF rightFoot = joints2Draw[13];
        if(joints2Draw[10]==null||joints2Draw[13]==null){
            return null;
        }
        leftFoot = mapPoint(leftFoot);
        rightFoot = mapPoint(rightFoot);
        float x = Math.max(leftFoot.y,
                rightFoot.y);

        float y = leftFoot.x == 0 || rightFoot.x == 0 ? Math.max(leftFoot.x, rightFoot.x) : (leftFoot.x + rightFoot.x) / 2;
        PointF pointF = new PointF(y, x);

        return pointF;
    }

    /**
     * Replaces each entry with its mapped point in place and returns the same array.
     */
    public PointF[] mapAllPoint(PointF[] joints2Draw) {
        for (int i = 0; i < joints2Draw.length; i++) {
            PointF pointF = joints2Draw[i];
            PointF pointF1 = mapPoint(pointF);
            joints2Draw[i] = pointF1;
        }
        return joints2Draw;
    }

    /**
     * True when any later snapshot in the queue has joint 0, 4, 7, 10 or 13 farther than the
     * threshold from the same joint in snapshot 0. Needs at least two snapshots. Any exception is
     * logged and read as no movement.
     */
    public boolean isMove() {
        try {
            //记录位置
            if (mLimitQueue.size() > 1) {
                MLog.d(TAG, "mLimitQueue.size()>1");
                // Sized to the queue so toArray fills this array in the queue's iteration order.
                PointF[][] tempPointFS = new PointF[mLimitQueue.size()][14];
                mLimitQueue.toArray(tempPointFS);

                // Threshold scales with body size: 0.4 times the joint 0 to 1 distance in the
                // first snapshot, e.g. 50 gives 20, so a 25 move counts.
                double d = AngleCalculateHelper.distance(tempPointFS[0][1], tempPointFS[0][0]);
                //阈值
                double threshold = d * 0.4f;
                MLog.d(TAG, "_____________阈值：" + threshold);
                for (int i = 1; i < tempPointFS.length; i++) {
                    double disLeftHand = AngleCalculateHelper.distance(tempPointFS[0][4], tempPointFS[i][4]);
                    MLog.d(TAG, "__部位：左手_____________移动距离：" + disLeftHand);
                    double disRightHand = AngleCalculateHelper.distance(tempPointFS[0][7], tempPointFS[i][7]);
                    MLog.d(TAG, "__部位：右手_____________移动距离：" + disRightHand);
                    double disLeftFoot = AngleCalculateHelper.distance(tempPointFS[0][10], tempPointFS[i][10]);
                    MLog.d(TAG, "__部位：左脚_____________移动距离：" + disLeftFoot);
                    double disRightFoot = AngleCalculateHelper.distance(tempPointFS[0][13], tempPointFS[i][13]);
                    MLog.d(TAG, "__部位：右脚_____________移动距离：" + disRightFoot);
                    double disHead = AngleCalculateHelper.distance(tempPointFS[0][0], tempPointFS[i][0]);
                    MLog.d(TAG, "__部位：头_____________移动距离：" + disHead);
                    if (disLeftHand > threshold || disRightHand > threshold || disLeftFoot > threshold || disRightFoot > threshold || disHead > threshold) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("queue", e.toString());
            return false;
        }
    }

    public interface OnPicSaveListener {
        void onPivSave(String picUrl);
    }

    private OnPicSaveListener mOnPicSaveListener;

    /**
     * Only records the request; the next non-empty analysed frame hands the path to the estimator
     * and calls the listener on whichever thread ran it.
     */
    public void savePic(String picUrl, OnPicSaveListener listener) {
        this.mOnPicSaveListener = listener;
        savePicPath = picUrl;
        mSavePic.set(true);
    }

    /**
     * Frame counter whose parity decides whether the history queue changes this frame.
     */
    private int mOrderFlag;
    /**
     * Joint history built from the first skeleton every other frame, read by isMove and isJump.
     */
    public LimitQueue<PointF[]> mLimitQueue = new LimitQueue<>(5);

    /**
     * Compares consecutive snapshots, not each against the first. It returns true when both joints
     * 2 and 5, or both 8 and 11, moved vertically more than 0.3 times the absolute joint 0 to 1
     * vertical gap of the first snapshot. Example: gap -60 gives 18. Exceptions read as false.
     */
    public boolean isJump() {
        try {
            //记录位置
            if (mLimitQueue.size() > 1) {
                MLog.d(TAG, "mLimitQueue.size()>1");
                PointF[][] tempPointFS = new PointF[mLimitQueue.size()][14];
                mLimitQueue.toArray(tempPointFS);
                double l = AngleCalculateHelper.yDiff(tempPointFS[0][1], tempPointFS[0][0]);
                double threshold = Math.abs(l) * 0.3f;
                MLog.d(TAG, "_____________阈值：" + threshold);
                for (int i = 1; i < tempPointFS.length; i++) {

                    double leftShoulder = Math.abs(AngleCalculateHelper.yDiff(tempPointFS[i][2], tempPointFS[i - 1][2]));
                    MLog.d(TAG, "__部位：左肩_____________竖直移动距离：" + leftShoulder);
                    double rightShoulder = Math.abs(AngleCalculateHelper.yDiff(tempPointFS[i][5], tempPointFS[i - 1][5]));
                    MLog.d(TAG, "__部位：右肩_____________竖直移动距离：" + rightShoulder);
                    double leftFoot = Math.abs(AngleCalculateHelper.yDiff(tempPointFS[i][8], tempPointFS[i - 1][8]));
                    MLog.d(TAG, "__部位：左髋_____________竖直移动距离：" + leftFoot);
                    double rightFoot = Math.abs(AngleCalculateHelper.yDiff(tempPointFS[i][11], tempPointFS[i - 1][11]));
                    MLog.d(TAG, "__部位：右髋_____________竖直移动距离：" + rightFoot);
                    if ((leftShoulder > threshold && rightShoulder > threshold) || (leftFoot > threshold && rightFoot > threshold)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("queue", e.toString());
            return false;
        }
    }



    /**
     * opengl渲染
     *
     * @param TextureID
     */
    public void drawFrame(int TextureID) {
        // Resets the viewport to the full surface size on every draw.
        GLES20.glViewport(0, 0, this.surface_width, this.surface_height);
        mRender.draw_frame(TextureID);
    }

    /**
     * 设置窗口显示范围
     *
     * @param surface_width
     * @param surface_height
     */
    public void init_viewPort(int surface_width, int surface_height) {
        // A zero width or height is ignored, keeping the previous surface size and Render state.
        if (surface_width != 0 && surface_height != 0) {

            this.surface_width = surface_width;
            this.surface_height = surface_height;
            GLES20.glViewport(0, 0, this.surface_width, this.surface_height);

            mRender.get_vertexBuffer(this.surface_width, this.surface_height, image_width, image_height);
            mRender.init(image_width, image_height);
        }
    }

    /**
     * 镜像处理
     *
     * @param orientation
     * @param flipHorizontal
     * @param flipVertical
     */
    public void adjust_buffer(int orientation, boolean flipHorizontal, boolean flipVertical) {
        mRender.adjust_buffer(orientation, flipHorizontal, flipVertical);
    }

    /**
     * 图像尺寸初始化
     *
     * @param image_width
     * @param image_height
     */
    public void setImageSize(final int image_width, final int image_height) {
        // Scale is the larger of 320/width and 180/height, so both resized sides reach at least
        // the input size. Example: 640x480 gives max(0.5, 0.375) = 0.5, resized to 320x240.
        this.image_width = image_width;
        this.image_height = image_height;

        float width_ratio = MNN_INPUT_IMAGE_WIDTH / (float) (image_width);
        float height_ratio = MNN_INPUT_IMAGE_HEIGHT / (float) (image_height);
        MLog.d(TAG, "width_ratio = " + width_ratio);
        MLog.d(TAG, "height_ratio = " + height_ratio);

        image_ratio = Math.max(width_ratio, height_ratio);
    }

    /**
     * 获取宽度
     *
     * @return
     */
    public int getImageWidth() {
        return this.image_width;
    }

    /**
     * 获取高度
     *
     * @return
     */
    public int getImageHeight() {
        return this.image_height;
    }

    /**
     * 点映射
     *
     * @param pointF
     * @return
     */
    public PointF mapPoint(PointF pointF) {
        return mRender.mapPoint(pointF);
    }

    /**
     * 销毁线程
     */
    public void destroySDKModules() {
        // quit stops the looper and drops the reference, so a later circle-mode frame builds a
        // fresh worker.
        if (workThread != null && workThread.isAlive()) {
            workThread.quit();
            workThread.interrupt();
            workThread = null;
        }

        mRender.destroy();
        // Recycles the bitmap only once; the null reset lets a second call skip it.
        if (mCameraBitmap != null && !mCameraBitmap.isRecycled()) {
            mCameraBitmap.recycle();
            mCameraBitmap = null;
        }
    }

    public interface IReadPixelListener {
        void onReadPixelCallback(Bitmap bitmap, PointF[][] mPoints);
    }

    /**
     * Runs the same estimation, callbacks and history sampling as the inline branch, but draws no
     * skeleton onto the texture. isProcessing is set for the duration so process_texture drops
     * frames meanwhile.
     */
    class AiWorkHandler extends Handler {
        AiWorkHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            // Thread.interrupted also clears the flag, so only the message that sees it is
            // skipped.
            if (Thread.interrupted()) {
                isProcessing = false;
                return;
            }
            isProcessing = true;
            indicator[0][0] = 0;
                for(float[] f:pointFS){Arrays.fill(f, 0.0f);}
                Arrays.fill(peopleMessage, 0);
            if (mSavePic.compareAndSet(true, false)) {
                mNumSkeletons = MNNPoseNative.nativeGetPoseCoords(savePicPath, resizeOutputByte, resizeHeight, resizeWidth, pointFS, indicator, peopleMessage);
                if (mOnPicSaveListener != null) {
                    mOnPicSaveListener.onPivSave(savePicPath);
                }
            } else {
                mNumSkeletons = MNNPoseNative.nativeGetPoseCoords("", resizeOutputByte, resizeHeight, resizeWidth, pointFS, indicator, peopleMessage);
            }
            if (mNumSkeletons <= 0) {
                joints2Draw = null;
            } else {
                int mNodeJointPairsSize = 14;
                joints2Draw = new PointF[mNumSkeletons][mNodeJointPairsSize];
                for (int n = 0; n < mNumSkeletons; n++) {
                    for (int jointIdx = 0; jointIdx < mNodeJointPairsSize; jointIdx++) {
                        joints2Draw[n][jointIdx] = new PointF(pointFS[n * 14 + jointIdx][0], pointFS[n * 14 + jointIdx][1]);
                    }
                }
            }

            if (delegate != null) {
                delegate.onFrame(joints2Draw == null ? null : joints2Draw[0], isBodyOnScreen(joints2Draw));
            }
            if (onFrameListener != null) {
                onFrameListener.onFrame(joints2Draw == null ? null : joints2Draw[0]);
            }
            if (mLimitQueue.size() == 0) {
                if (null != joints2Draw)
                    mLimitQueue.offer(joints2Draw[0]);
                mOrderFlag = 0;
            } else {
                if (mOrderFlag % 2 == 0) {
                    if (null != joints2Draw) {
                        mLimitQueue.offer(joints2Draw[0]);
                    } else {
                        mLimitQueue.poll();
                    }
                    mOrderFlag = 0;
                }
            }
            mOrderFlag++;
            isProcessing = false;
        }
    }
}
