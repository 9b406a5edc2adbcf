/*
 * Mutable holder of a user's profile and status fields. SimpleInterpolation reads its userId
 * through GlobalUtils to fill both openId and userId in request data.
 */
package com.health.aisportcoach.base;

public class UserInfo {
    public String userId;
    public String registerId;
    public String username;
    public String gender;
    public String country;
    public String city;
    public String province;
    public String userType;
    public String language;
    public String vipStatus;
    public String chronicDisease;
    public String score;
    public String mobile;
    public String openId;
    public String userImageUrl;
    public String faceImageUrl;
    public boolean faceRegister;
    public boolean evaluation;
    public long recordDateMills;

}
