/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 * @描述: 课程计划状态修改
 */
public class PlanStateChangedEvent {

    public PlanStateChangedEvent() {
    }
}
