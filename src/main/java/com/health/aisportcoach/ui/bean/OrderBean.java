package com.health.aisportcoach.ui.bean;

/**
 * 创建订单参数
 * {
 *     "orderId"/"courseId"/"courseLevel": "987",       //courseId和courseLevel二选一
 *     "payTime": "2021-12-30 17:30:30",
 *     "purchaseStatus": "0"                            //0/未开通  1/已开通（未购买）   2/已开通（已购买）
 * }
 */
public class OrderBean {
    /**
     * 订单号（ID）
     */
    public String orderId;
    /**
     * 支付时间
     */
    public String payTime;
    /**
     * 购买状态
     */
    public String purchaseStatus;
    /**
     * 课程类型
     */
    public String courseType;
    /**
     * 课程时长
     */
    public String courseLevel;
    /**
     * 课程名称
     */
    public String courseName;
    /**
     *  图片链接 URL
     */
    public String imageUrl;
    /**
     * 价格
     */
    public String price;
    /**
     * 课程ID
     */
    public String courseId;
}
