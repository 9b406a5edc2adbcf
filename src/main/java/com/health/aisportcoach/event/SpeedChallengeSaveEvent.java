/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 * 闯关评估成功
 */
public class SpeedChallengeSaveEvent {

    public SpeedChallengeSaveEvent() {
    }
}
