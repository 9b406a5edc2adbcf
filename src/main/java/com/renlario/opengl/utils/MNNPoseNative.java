package com.renlario.opengl.utils;

/**
 * Declares static native methods implemented in the mnncore shared library. The class's static
 * initializer loads that library, so it is present before any of these methods can run.
 */
public class MNNPoseNative {

    static {
        System.loadLibrary("mnncore");
    }

    public native static int createMNNEngine(String model_path);
    public native static int releaseMNNEngine();
    public native static void glReadPixels(int x, int y, int width, int height, int format,
                                           int type);
    public native static int nativeGetPoseCoords(String umid, byte[] rgbData,
                                              int imgWidth, int imgHeight,
                                              float[][] poseCoords, int[][] handle, int[] status);
}
