/*
 * Holds daily totals for calories taken in, number of foods and calories burned, as strings.
 */
package com.health.aisportcoach.ui.bean;

public class IndexDataBean {

    public String sumQuantity;//总摄入热量
    public String moduleCount;//总摄入食物个数
    public String sumConsumedKcal;//总消耗热量
}
