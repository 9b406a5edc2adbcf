/*
 * Extends BaseResDataBean with the user id, type, device registration id and avatar from
 * initialisation.
 */
package com.health.aisportcoach.ui.bean;

import com.health.aisportcoach.util.retrofit.bean.BaseResDataBean;

public class InitUserBean extends BaseResDataBean {

    public String userId;
    public String userType;
    public String registerId; //动端唯一设备注册人
    public String avatar;
}
