/*
 * Holds a user's cumulative sport statistics as strings. Its factory yields an instance whose
 * statistics are all "0".
 */
package com.health.aisportcoach.ui.bean;

/**
 * 运动记录实体类
 *
 */
public class SportDataBean {
    /**
     * 最大连续天数
     */
    public String maxConsumer;
    /**
     * 累计热量消耗
     */
    public String sumConsumedKcal;
    /**
     * 累计天数
     */
    public String sumQuantity;
    /**
     * 累计训练动作数
     */
    public String moduleCount;

    /**
     * 创建一个空的实体类使用
     *
     * @return 各项数据均为"0"的实体
     */
    public static SportDataBean creatEmptyInstanse() {
        // Every field gets "0" rather than null, so code that shows these values receives a
        // readable zero instead of null.
        SportDataBean bean = new SportDataBean();
        bean.maxConsumer = "0";
        bean.sumConsumedKcal = "0";
        bean.sumQuantity = "0";
        bean.moduleCount = "0";
        return bean;
    }
}
