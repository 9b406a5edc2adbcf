/*
 * Turns a stream of keypoint frames into the distance moved over each ten-frame window, scaled by
 * body constants from the wake-up calibration. The first frame becomes the reference. On every
 * tenth frame the points are compared one by one with the reference, the result goes to the
 * listener, and that frame becomes the new reference. Frames are ignored until setBodyConstants
 * has been given a non-empty map.
 */
package com.health.videoplay.util.framedelegate;

import android.graphics.PointF;

import com.health.videoplay.util.AngleCalculateHelper;

import java.util.HashMap;

public class DistanceCalFrameDelegate extends BaseFrameDelegate {
    private OnDistanceListener onDistanceListener;
    /**
     * 帧间隔，每10帧作距离累计
     */
    private int frameInteval = 10;
    private double disScale = 1;
    /**
     * Real length assigned to the OH_NK segment; summed image distances are scaled by this value
     * divided by the measured OH_NK_1.
     */
    private double real_OH_NK = 13.0;
    private int frameCount;
    private PointF[] preFrame;
    private HashMap<String, Double> bodyConstants;

    private String baseKey = "OH_NK_1";

    public DistanceCalFrameDelegate(OnDistanceListener distanceListener) {
        this.onDistanceListener = distanceListener;
    }

    public void setBodyConstants(HashMap<String, Double> bodyConstants) {
        this.bodyConstants = bodyConstants;
    }

    @Override
    public void processPoints(PointF[] points, boolean success) {
        if (hasStop) {
            return;
        }
        if (bodyConstants == null || bodyConstants.isEmpty()) {
            return;
        }

        // A null frame reports zero at once and leaves the frame counter and reference untouched.
        if (points == null) {
            if (onDistanceListener != null) {
                onDistanceListener.onDistance(0, false);
            }
            return;
        }

        if (frameCount == 0 && preFrame == null) {
            preFrame = points;
        }
        frameCount++;
        // Example: frame 1 becomes the reference and sets the count to 1, so frame 10 is compared
        // with frame 1; after that each comparison is ten frames apart. A failed tenth frame
        // reports zero, but the reference still moves to it.
        if (frameCount >= frameInteval) {
            if (onDistanceListener != null) {
                if (success) {
                    onDistanceListener.onDistance(calIntevalDistance(preFrame, points), success);
                } else {
                    onDistanceListener.onDistance(0, success);
                }
            }
            preFrame = points;
            frameCount = 0;
        }
    }

    private double calIntevalDistance(PointF[] pre, PointF[] cur) {
        if (pre == null || cur == null || pre.length == 0 || cur.length == 0) {
            return 0;
        }

        double distance = 0;
        int invalidCount = 0;
        for (int i = 0; i < pre.length; i++) {
            // A point at (0,0) counts as missing; more than four missing points make the window
            // report zero, while up to four are still summed in. cur must have at least as many
            // points as pre, since it is indexed by pre's length.
            if ((pre[i].x == 0 && pre[i].y == 0) || (cur[i].x == 0 && cur[i].y == 0)) {
                invalidCount++;
            }
            if (invalidCount > 4) {
                return 0;
            }
            distance += AngleCalculateHelper.distance(pre[i], cur[i]);
        }
        if (bodyConstants != null && bodyConstants.containsKey(baseKey) && bodyConstants.get(baseKey) != 0) {
            // Example: a summed displacement of 52 with OH_NK_1 equal to 26 gives 52 * 13 / 26 =
            // 26.
            double d = Math.abs((distance * real_OH_NK) / bodyConstants.get(baseKey));
            if (Double.isNaN(d)) {
                return 0;
            }
            return d;
        }
        return 0;
    }
}
