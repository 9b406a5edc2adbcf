/*
 * Holds a challenge user's name, avatar, gender and VIP status as strings.
 */
package com.health.aisportcoach.ui.bean;

public class ChallengeUserInfoBean {

    public String username;
    public String avatar;
    public String gender;
    public String vipStatus;
}
