/*
 * Message about a challenge holding a stay-tuned flag and an optional challenge id, both fixed at
 * construction.
 */
package com.health.aisportcoach.event;

public class ChallengeEvent {

    private boolean isStayTuned;
    private String challengeId;

    /**
     * With this constructor, challengeId stays null.
     */
    public ChallengeEvent(boolean isStayTuned) {
        this.isStayTuned = isStayTuned;
    }

    public ChallengeEvent(boolean isStayTuned,String challengeId) {
        this.isStayTuned = isStayTuned;
        this.challengeId = challengeId;
    }

    public boolean isStayTuned() {
        return isStayTuned;
    }

    public String getChallengeId() {
        return challengeId;
    }


}
