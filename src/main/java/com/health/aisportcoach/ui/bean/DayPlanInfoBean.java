/*
 * Holds a day plan's charge status, VIP flag and sequence, with moduleInfo kept as an untyped
 * fastjson JSONObject.
 */
package com.health.aisportcoach.ui.bean;

import com.alibaba.fastjson.JSONObject;

public class DayPlanInfoBean {

    public String chargeStatus; //0:未购买（是vip显示已购，非vip显示未购），1：已购 2：可购
    public String courseVipStatus; //vip课程
    public String courseSeq;
    public JSONObject moduleInfo;
}
