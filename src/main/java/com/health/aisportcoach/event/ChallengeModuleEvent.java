/*
 * Message carrying a challenge module id in a public field, null until assigned.
 */
package com.health.aisportcoach.event;

public class ChallengeModuleEvent {

    public String challengeModuleId;

    public ChallengeModuleEvent() {
    }
}
