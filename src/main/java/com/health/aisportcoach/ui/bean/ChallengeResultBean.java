package com.health.aisportcoach.ui.bean;

import java.io.Serializable;

/**
 * Serializable, so it can be passed between screens. Durations are in seconds.
 */
public class ChallengeResultBean implements Serializable {

    public int thisConsumption; //本次热量消耗
    public int totalConsumption;//累计热量消耗
    public int taskCompletionRate;//任务完成率
    public int thisDuration;//本次时长 秒
    public int totalDuration;//累计时长 秒
    public int thisAction;//本次动作
    public int totalAction;//累计动作
}
