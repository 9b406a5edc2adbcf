package com.health.videoplay.ui;

/**
 * Result of a challenge session: counts, best combo and score, kcal and elapsed seconds.
 */
public interface IChallengeVideoPlayListener {
    void videoExit(String confirm, int complete, int unComplete, int comboMax, int firntScoreMax, double kcal, double seconds);
}
