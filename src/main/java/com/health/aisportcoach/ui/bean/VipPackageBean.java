/*
 * Describes one membership package: its type, name, description, prices before and after discount
 * as strings, a display label and an order ID.
 */
package com.health.aisportcoach.ui.bean;

/**
 * 开通会员套餐数据
 *
 */
public class VipPackageBean {
    /**
     * 套餐ID
     */
    public String packageType;
    /**
     * 套餐名称
     */
    public String packageName;
    /**
     * 套餐描述
     */
    public String desc;
    /**
     * 折扣前价格
     */
    public String originalPrice;
    /**
     * 折扣后价格
     */
    public String discountPrice;
    /**
     * 显示标签（规则同首页活动运营位标签）
     */
    public String activityLabel;
    /**
     * 订单号
     */
    public String orderId;

    /**
     * Defaults to false. It marks whether this package is the chosen one in a list.
     */
    public boolean selected;
}
