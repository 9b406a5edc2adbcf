/*
 * Plain holder of one user's profile as public mutable string fields plus two boolean flags, with
 * no methods.
 */
package com.health.videoplay.common;

public class UserInfo {
    public String openId;
    public String nickName;
    public String gender;
    public String country;
    public String province;
    public String city;
    public String language;
    public String faceImageUrl;
    public String userImageUrl;
    public String chronicDisease;           //慢性病

    public boolean evaluation;
    public boolean faceRegister;
}
