/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 * @描述: 前往评估页面
 */
public class GoEvaEvent {

    public GoEvaEvent() {
    }
}
