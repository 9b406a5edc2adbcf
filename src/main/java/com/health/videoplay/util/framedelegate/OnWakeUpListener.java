/*
 * Callbacks for calibration: pose rejected, calibration finished with its averaged constants, no
 * body found, and progress as a fraction from 0 upward.
 */
package com.health.videoplay.util.framedelegate;

import java.util.HashMap;

public interface OnWakeUpListener {
    void onWakeUpActionError();

    void onWakeUpSuccess(HashMap<String, Double> bodyConstants);

    void onWakeUpNobody();

    void onWakeUpProgress(float progress);
}
