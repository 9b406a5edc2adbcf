package com.health.aisportcoach.ui.bean;

/**
 * Aggregate motion stats for a period.
 */
public class MotionDataBean {

    public String frequency;//频率
    public String challengeMinute;//挑战时长
    public String completionRate;//挑战完成率
    public String completionAction;//完成动作
    public String consumableKcal;//消耗热量
}
