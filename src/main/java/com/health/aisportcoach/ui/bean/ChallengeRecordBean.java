/*
 * Holds one past challenge's name, image, date and its duration, completion and calorie texts.
 */
package com.health.aisportcoach.ui.bean;

public class ChallengeRecordBean {

    public String challengeName;
    public String imageUrl;
    public String recordDate;
    public String challengeMinute;//挑战时长
    public String completionRate;//挑战完成率
    public String completionAction;//完成动作
    public String consumableKcal;//消耗热量
}
