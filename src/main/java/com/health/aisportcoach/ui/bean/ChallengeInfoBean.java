/*
 * Holds one challenge's id, image, name, participant count and follow flag.
 */
package com.health.aisportcoach.ui.bean;

public class ChallengeInfoBean {

    public String challengeId;
    public String imageUrl;
    public String challengeName;
    public int memberCount;//参与人数
    public boolean isStayTuned;//是否关注
}
