/*
 * Calibrates body proportions while the user holds a pose with both arm angles between 60 and 130
 * degrees. Each accepted frame adds seven segment measurements to running sums. After
 * limitcalTimes accepted frames, the averages go to the listener as a body-constants map and the
 * delegate stops itself. A missing body or a wrong pose on any frame clears the sums, so the pose
 * has to be held over consecutive frames, and start() also clears progress.
 */
package com.health.videoplay.util.framedelegate;

import android.graphics.PointF;

import com.health.videoplay.util.AngleCalculateHelper;

import java.util.HashMap;

public class WakeUpFrameDelegate extends BaseFrameDelegate {
    /**
     * Number of consecutive accepted frames that are averaged; 20 unless the constructor is given
     * another value.
     */
    private int limitcalTimes = 20;
    private int calTimes;
    /**
     * Running sums, in the order OH_NK_1, LK_LA_1, RK_RA_1, LP_LK_1, RP_RK_1, LS_RS_2, LS_RS_3,
     * matching the keys written in calConstants.
     */
    private double[] temps = new double[7];
    private HashMap<String, Double> bodyConstants;

    private OnWakeUpListener onWakeUpListener;

    public WakeUpFrameDelegate(OnWakeUpListener onWakeUpListener) {
        this(20, onWakeUpListener);
    }

    public WakeUpFrameDelegate(int limitcalTimes, OnWakeUpListener onWakeUpListener) {
        this.limitcalTimes = limitcalTimes;
        this.onWakeUpListener = onWakeUpListener;
        bodyConstants = new HashMap<>(7);
    }

    /**
     * Without a listener the calibration still runs and stops itself, but nothing reports the
     * result.
     */
    public WakeUpFrameDelegate() {
        this(null);
    }

    @Override
    public void processPoints(PointF[] points, boolean success) {
        if (hasStop) {
            return;
        }

        if (!success || points == null) {
            resetWakeupProgress();
            if (onWakeUpListener != null) {
                onWakeUpListener.onWakeUpNobody();
            }
            return;
        }

        if (!checkWakeupAction(points)) {
            resetWakeupProgress();
            if (onWakeUpListener != null) {
                onWakeUpListener.onWakeUpActionError();
                onWakeUpListener.onWakeUpProgress(0);
            }
            return;
        }

        calConstants(points);
    }

    public void resetWakeupProgress() {
        bodyConstants.clear();
        calTimes = 0;
        for (int i = 0; i < temps.length; i++) {
            temps[i] = 0;
        }
    }

    private void calConstants(PointF[] points) {
        // Past the limit nothing happens; in the normal flow this is not reached, because stop()
        // follows the averaging.
        if (calTimes > limitcalTimes) {
            return;
        }
        // The frame after the last accumulating one only writes the averages and adds none of its
        // own measurements; with the default of 20, frames 1 to 20 are summed and divided by 20. A
        // NaN average is stored as 0, and the listener gets a clone, so later resets do not clear
        // its map.
        if (calTimes == limitcalTimes) {
            bodyConstants.put("OH_NK_1", ensureDouble(temps[0] / calTimes));
            bodyConstants.put("LK_LA_1", ensureDouble(temps[1] / calTimes));
            bodyConstants.put("RK_RA_1", ensureDouble(temps[2] / calTimes));
            bodyConstants.put("LP_LK_1", ensureDouble(temps[3] / calTimes));
            bodyConstants.put("RP_RK_1", ensureDouble(temps[4] / calTimes));
            bodyConstants.put("LS_RS_2", ensureDouble(temps[5] / calTimes));
            bodyConstants.put("LS_RS_3", ensureDouble(temps[6] / calTimes));
            if (onWakeUpListener != null) {
                onWakeUpListener.onWakeUpSuccess((HashMap<String, Double>) bodyConstants.clone());
            }
            stop();
            return;
        }

        // 累加各身体部位的测量值，达到次数后取平均
        temps[0] += AngleCalculateHelper.calculateYdiff("OH_NK", points);
        temps[1] += AngleCalculateHelper.calculateYdiff("LK_LA", points);
        temps[2] += AngleCalculateHelper.calculateYdiff("RK_RA", points);
        temps[3] += AngleCalculateHelper.calculateYdiff("LP_LK", points);
        temps[4] += AngleCalculateHelper.calculateYdiff("RP_RK", points);
        temps[5] += AngleCalculateHelper.calculateXdiff("LS_RS", points);
        temps[6] += AngleCalculateHelper.calculateDistance("LS_RS", points);

        if (onWakeUpListener != null) {
            // Progress is reported before the increment, so it runs 0/20, 1/20 and on up to 19/20
            // = 0.95; success comes on the next frame instead of a progress of 1.
            onWakeUpListener.onWakeUpProgress((calTimes * 1.0f / limitcalTimes));
        }
        calTimes++;
    }

    private double ensureDouble(double value) {
        if (Double.isNaN(value)) {
            return 0;
        }
        return value;
    }

    /**
     * 矫正标识：检测用户启动动作是否符合要求
     */
    private boolean checkWakeupAction(PointF[] pointfs) {
        // 检测左右手臂夹角
        double leftWave = AngleCalculateHelper.calculateAngle("LW_LEW_LS", pointfs);
        double rightWave = AngleCalculateHelper.calculateAngle("RW_REW_RS", pointfs);
        // An angle that AngleCalculateHelper marks as invalid rejects the pose before the range
        // check runs.
        if (AngleCalculateHelper.isCalResultInvalid(leftWave)) {
            return false;
        }
        if (AngleCalculateHelper.isCalResultInvalid(rightWave)) {
            return false;
        }

        if (leftWave > 60 && leftWave < 130 && rightWave > 60 && rightWave < 130) {
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        super.start();
        resetWakeupProgress();
    }

    @Override
    public void release() {
        super.release();
        bodyConstants.clear();
        temps = null;
    }
}
