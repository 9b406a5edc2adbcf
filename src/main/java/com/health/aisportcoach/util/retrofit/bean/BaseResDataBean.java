package com.health.aisportcoach.util.retrofit.bean;

/**
 * 返回数据bean
 */
public class BaseResDataBean {

    /**
     * Compared with SUCESS_CODE to decide success.
     */
    public String retCode;  // 系统业務返回code
    public String retInfo;  // 系统业務返回info
    public String tooltip;  // 错误提示
    public String sn;       // 序列号
    public String curTime;  // 当前时间戳
}
