/*
 * Process-wide singleton around the legacy android.hardware.Camera API that tracks the chosen
 * facing, the open device and its info. A caller sets the view size, optionally toggles the facing
 * and then opens the camera. Opening applies focus, flash and a preview size, either explicit or
 * chosen from the view's aspect ratio. The preview is then started on a SurfaceTexture, optionally
 * with a callback buffer. getOrientation, set_previewFormat and get_previewFormat call into
 * mCamera directly and need an open camera; close_camera releases it and resets the handle to
 * null.
 */
package com.renlario.opengl;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.health.videoplay.common.MLog;
import com.renlario.opengl.utils.LogProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraControl {
    public static final int RETRY_OPEN_CAMERA = 3;
    private Context mContext;
    /**
     * The facing constant doubles as the camera id passed to Camera.open.
     */
    private int camera_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Camera mCamera = null;
    private Camera.CameraInfo camera_info = new Camera.CameraInfo();
    private boolean isSupport720p = false;
    private boolean isSupport480p = false;
    private boolean isSupport1080p = false;

    /**
     * Stays {0,0}, so the no-argument openCamera always falls through to automatic size selection.
     */
    private int[] mPreviewSize = new int[2];

    private int viewWidth;
    private int viewHeight;

    private static CameraControl mCameraControl = new CameraControl();

    public static CameraControl get() {
        return mCameraControl;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Only flips the id; it takes effect on the next openCamera and does not close the current
     * device.
     */
    public void change_camera() {
        if (camera_ID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera_ID = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else if (camera_ID == Camera.CameraInfo.CAMERA_FACING_BACK) {
            camera_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    /**
     * Feeds the aspect filter in getOptimalSize. It must be set before an automatic open,
     * otherwise the zero size skips the filter and the first supported size is used.
     */
    public void setViewSize(int x, int y) {
        viewWidth = x;
        viewHeight = y;
    }

    public boolean openCamera() {
        return openCamera(mPreviewSize);
    }

    /**
     * previewSize is {height, width}. On any failure it sleeps 100 ms and returns false. If open
     * succeeded but set_parameters threw, mCamera still holds the opened device.
     */
    public boolean openCamera(int[] previewSize) {
        LogProcess.v("openCamera");
        try {
            if (Camera.getNumberOfCameras() < 2) {// 没有前置摄像头，开后置摄像头
                camera_ID = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            mCamera = Camera.open(camera_ID);

            set_parameters(previewSize);
            // Filled only after a successful open; getOrientation reads it.
            Camera.getCameraInfo(camera_ID, camera_info);
            return true;
        } catch (Exception e) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }

    public void startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback callback) {
        try {
            // Does nothing when no camera is open.
            if (mCamera == null) {
                return;
            }
            LogProcess.v("CameraControl startPreview");

            mCamera.setPreviewTexture(surfaceTexture);
            // Registered before startPreview so the first frames can reach the callback.
            setPreviewCallbackWithBuffer(callback);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback){
        if (mCamera != null && callback != null) {
            mCamera.setPreviewCallbackWithBuffer(callback);
            // Sized for one NV21 frame at 12 bits per pixel; for example 640x480 gives
            // 640*480*12/8 = 460800 bytes. Only this single buffer is queued, and in with-buffer
            // mode frames arrive only while a queued buffer is available.
            byte[] mBuffer = new byte[get_previewHeight() * get_previewWidth() * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
            mCamera.addCallbackBuffer(mBuffer);
        }
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        startPreview(surfaceTexture, null);
    }

    /**
     * Queries parameters afresh on every call. It returns null when closed, which makes the width
     * and height helpers return 0.
     */
    public Camera.Size getPreviewSize() {
        if (mCamera != null) {
            Camera.Parameters para = mCamera.getParameters();
            Camera.Size size = para.getPreviewSize();
            return size;
        }
        return null;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int get_previewWidth() {
        Camera.Size size = getPreviewSize();
        int width = 0;
        if (size != null)
            width = size.width;
        return width;
    }

    public int get_previewHeight() {
        Camera.Size size = getPreviewSize();
        int height = 0;
        if (size != null)
            height = size.height;
        return height;
    }

    public void close_camera() {
        if (mCamera != null) {
            LogProcess.v("CameraControl close");
            // The callback is cleared before stopping and releasing. Nulling the field makes
            // repeated calls harmless and lets other methods see that the camera is closed.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public int getOrientation() {
        int result = 0;
        // Front camera: add 90, then mirror. For example orientation 270 gives (270+90)%360 = 0,
        // then (360-0)%360 = 0. A back camera at 90 gives 90.
        if (camera_ID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (camera_info.orientation + 90) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = camera_info.orientation % 360;
        }
        MLog.d("getOrientation", "camera_info.orientation==" + camera_info.orientation);
        MLog.d("getOrientation", "phoneRotate==" + 1);
        MLog.d("getOrientation", "result==" + result);

        // Throws if no camera is open.
        mCamera.setDisplayOrientation(result);
        return result;
    }

    /**
     * 是否需要对画面水平翻转
     */
    public boolean detect_horizontal() {
        // A device with a single camera counts too, because openCamera then uses the back id.
        if (camera_ID == Camera.CameraInfo.CAMERA_FACING_FRONT || get_cameraNB() == 1)
            return true;
        return false;
    }

    public int get_cameraNB() {
        return Camera.getNumberOfCameras();
    }

    public void set_previewFormat(int format) {
        Camera.Parameters param = mCamera.getParameters();
        List<Integer> list = param.getSupportedPreviewFormats();
        for (Integer i : list) {
            LogProcess.d("SupportedPreviewFormat：" + i);
        }
        // An unsupported format is ignored and the current one kept.
        if (list.contains(format)) {
            param.setPreviewFormat(format);
            mCamera.setParameters(param);
        }
    }

    public int get_previewFormat() {
        Camera.Parameters param = mCamera.getParameters();
        return param.getPreviewFormat();
    }

    private void set_parameters(int[] previewSize) {
        Camera.Parameters param = mCamera.getParameters();
        List<String> focusModes = param.getSupportedFocusModes();
        // Continuous-picture focus is applied only when listed; the flash list can be null on
        // cameras without flash.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        List<String> flashMode = param.getSupportedFlashModes();
        if (flashMode != null) {
            if (flashMode.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
        // previewSize holds (height, width)
        Point suitable_previewSize = null;
        if (previewSize != null && previewSize[0] > 0 && previewSize[1] > 0) {
            // Swapped into x=width, y=height; for example {720,1280} becomes Point(1280,720).
            suitable_previewSize = new Point(previewSize[1], previewSize[0]);
        } else {
            suitable_previewSize = get_suitable_previewSize();
        }

        param.setPreviewSize(suitable_previewSize.x, suitable_previewSize.y);
        mCamera.setParameters(param);
    }

    /**
     * Keeps sizes whose width/height is at least w/h and returns the smallest area among them.
     * With sizes 1920x1080, 1280x720 and 640x480 and a 1600x1000 view (ratio 1.6), the first two
     * qualify and 1280x720 wins. If none qualify, or w or h is not positive, the first supported
     * size is returned.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        List<Camera.Size> targeSizeList = new ArrayList<Camera.Size>();
        for (Camera.Size temp : sizes) {
            if (w > 0 && h > 0 && (((float) temp.width / (float) temp.height) >= ((float) w / (float) h))) {
                targeSizeList.add(temp);
            }
        }

        Camera.Size size = null;
        if (targeSizeList.size() > 0) {
            size = Collections.min(targeSizeList, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size size1, Camera.Size size2) {
                    // signum reduces the area difference to -1, 0 or 1.
                    return Long.signum(size1.width * size1.height - size2.width * size2.height);
                }
            });
        } else {
            size = sizes.get(0);
        }

        return size;
    }

    private Point get_suitable_previewSize() {
        // Returns null when no camera is open.
        if (mCamera != null) {
            List<Camera.Size> previewSizeList = mCamera.getParameters().getSupportedPreviewSizes();
            Camera.Size size = getOptimalSize(previewSizeList, viewWidth, viewHeight);
            Point point = new Point(size.width, size.height);
            return point;
        }
        return null;
    }

}
