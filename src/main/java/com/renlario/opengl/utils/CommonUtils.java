/*
 * Holds process-wide static settings: a support mode set to NORMAL when the class loads, and three
 * boolean flags exposed through static getters, which start at Java's default of false.
 */
package com.renlario.opengl.utils;

import android.content.Context;

public class CommonUtils {

    public enum SupportMode{
        NORMAL,
        HR,
    }

    private static SupportMode supportMode;

    private static boolean b_yuv;

    private static boolean b_buffer;

    private static boolean readbyacc;


    static {
        supportMode = SupportMode.NORMAL;
    }

    public static boolean bbufferTest(){
        return b_buffer;
    }

    public static SupportMode getSupportMode(){
        return supportMode;
    }

    public static boolean readpixelsbyacc(){
        return readbyacc;
    }

    /**
     * Returns true for any context, so InputProcess.get_MaxRatio always takes its early return of
     * 1.0.
     */
    public static boolean detecttv(Context context) {
        return true;
    }

    public static boolean isUseYuv() {
        return b_yuv;
    }
}
