/*
 * Exit callback carrying result JSON plus this-and-total duration, action and consumption values.
 */
package com.health.videoplay.ui;

public interface IChallengeVideoPlayListener {
    void videoExit(String resultJson, int thisDuration, int totalDuration, int thisAction, int totalAction, double thisConsumption, double totalConsumption);
}
