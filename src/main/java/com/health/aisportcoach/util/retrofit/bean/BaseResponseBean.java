package com.health.aisportcoach.util.retrofit.bean;

/**
 * 返回结构bean
 */
public class BaseResponseBean {
    // 成功code
    public static final String SUCESS_CODE = "SUCCESS";

    // 接口响应摘要，签名算法
    public String sign;

    // 当前时间戳(如：2016-10-20 11:03:00)
    public String timestamp;

    // 返回字符串(将不通用的字段存储到该缓存区)
    public String resData;
}
