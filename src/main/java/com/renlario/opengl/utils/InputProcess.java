/*
 * Computes downscale factors from an input frame's width and height. Each factor is capped at 1,
 * so a frame is never enlarged.
 */
package com.renlario.opengl.utils;

import android.content.Context;

import com.renlario.opengl.RenderHelper;

public class InputProcess {
    public static float get_sampleSize(Context mContext,
                                       RenderHelper drawHelper,
                                       int input_width,
                                       int input_height){
        // With no helper, a fixed half scale is returned.
        if (drawHelper == null) {
            return 1 / 2.0f;
        }
        // The larger ratio wins, so either the short side reaches 128 or the long side reaches
        // 224. For 640x480, 128/480≈0.267 and 224/640=0.35, giving 0.35.
        float ratioW = 128f / Math.min(input_width, input_height);
        float ratioH = 224f / Math.max(input_width, input_height);
        float maxRatio = Math.max(ratioW, ratioH);
        if (maxRatio > 1) {
            maxRatio = 1;
        }
        return maxRatio;
    }

    public static float get_MaxRatio(Context mContext,
                                     int input_width,
                                     int input_height) {
        if (CommonUtils.detecttv(mContext)) {
            return 1.0f;
        }
        // Without the early return, the largest of three targets wins. For 1920x1080 these are
        // about 0.119 for 128x224, 0.333 for 360x640 and 0.444 for 480x480, giving 0.444. A zero
        // dimension makes a ratio Infinity, which the cap turns into 1.
        float tvratio = 0;
        float ratio128 = Math.max(128f / Math.min(input_width, input_height),
                224f / Math.max(input_width, input_height));
        tvratio = Math.max(tvratio,ratio128);
        float ratio360 = Math.max(360f / Math.min(input_width, input_height),
                640f / Math.max(input_width, input_height));
        tvratio = Math.max(tvratio,ratio360);
        float ratio720 = Math.max(480f / Math.min(input_width, input_height),
                480f / Math.max(input_width, input_height));
        tvratio= Math.max(tvratio,ratio720);
        if (tvratio > 1) {
            tvratio = 1;
        }
        return tvratio;
    }


}
