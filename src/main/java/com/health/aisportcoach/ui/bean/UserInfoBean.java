/*
 * Keeps one shared UserInfoBean holding the user ID, created on the first getInstance call and
 * returned on every later call.
 */
package com.health.aisportcoach.ui.bean;

/**
 * 用户信息
 *
 */
public class UserInfoBean {

    public String userId;

    private static UserInfoBean mUserInfo;

    public static UserInfoBean getInstance() {
        if (mUserInfo == null) {
            mUserInfo = new UserInfoBean();
        }

        return mUserInfo;
    }
}
