/*
 * Names fourteen body keypoints by index 0 to 13: head and neck, then shoulder, elbow and wrist
 * for the left arm and then the right arm, then hip, knee and ankle for the left leg and then the
 * right leg.
 */
package com.health.videoplay.util;

public class SkeletonPositionIndex {
    public static final Integer POSITION_HEAD = 0;
    public static final Integer POSITION_NECK = 1;
    public static final Integer POSITION_SHOULDER_LEFT = 2;
    public static final Integer POSITION_ELBOW_LEFT = 3;
    public static final Integer POSITION_WRIST_LEFT = 4;
    public static final Integer POSITION_SHOULDER_RIGHT = 5;
    public static final Integer POSITION_ELBOW_RIGHT = 6;
    public static final Integer POSITION_WRIST_RIGHT = 7;
    public static final Integer POSITION_HIP_LEFT = 8;
    public static final Integer POSITION_KNEE_LEFT = 9;
    public static final Integer POSITION_ANKLE_LEFT = 10;
    public static final Integer POSITION_HIP_RIGHT = 11;
    public static final Integer POSITION_KNEE_RIGHT = 12;
    public static final Integer POSITION_ANKLE_RIGHT = 13;
}
