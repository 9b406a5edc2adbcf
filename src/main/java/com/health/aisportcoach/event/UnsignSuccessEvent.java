/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 * @描述: 退签成功
 */

public class UnsignSuccessEvent {
    public UnsignSuccessEvent() {
    }
}
