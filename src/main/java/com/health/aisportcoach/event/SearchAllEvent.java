/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 * 搜索按钮按下
 */

public class SearchAllEvent {
    public SearchAllEvent() {
    }
}
