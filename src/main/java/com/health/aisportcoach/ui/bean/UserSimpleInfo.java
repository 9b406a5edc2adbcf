package com.health.aisportcoach.ui.bean;

/**
 * 用户简单数据 用于和第三方比对
 *
 */
public class UserSimpleInfo {
    /***
     * userId : 用户ID
     * userName : 昵称
     * gender : 1
     * avatar :头像URL地址
     * vipStatus : 1是VIP
     * time :1624419214233
     */

    public String userId;
    public String userName;
    public String gender;
    public String avatar;
    public String vipStatus;
    /**
     * The server's time in ms; the panel replaces it with minutes since the user joined.
     */
    public long time;
}
