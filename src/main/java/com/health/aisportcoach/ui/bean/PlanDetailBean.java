/*
 * Holds one course's details as plain public fields filled from response data, with lists for
 * intro text, labels and day plans. The attitude label is the only private field. It is written
 * through its setter and read through a getter that can override the stored value.
 */
package com.health.aisportcoach.ui.bean;

import com.health.aisportcoach.util.GlobalUtils;

import java.util.List;

/**
 * 课程详情
 *
 */
public class PlanDetailBean {
    public String courseId;       //课程ID
    public String courseName;     //课程名称
    public String vipStatus;      //是否有权限观看VIP课程（0-无；1-有）
    public String purchaseStatus; //0/未开通  1/已开通（未购买）   2/已开通（已购买）
    public String chargeStatus;   //0/未购买  1/已购买            3/无需购买
    public String durationLevel;  //课程时长
    public String suitPeople;     //适合人群（初/中），不做展示
    public String avgConsumeKcal; //平均消耗热量
    public String courseIntensity;//课程强度（低/中/高）
    public String courseLevel; //课程强度

    public String courseKind;     //课程种类（减脂/燃脂）
    public List<String> courseIntro; //课程介绍
    public List<String> labelList;   //课程标签（无器械-难度-可搜索 / 有器械-器械-可搜索）
    public String courseAdvice;   //锻炼强度
    public List<DayPlanInfoBean> dayPlans;//课程内容，见返回数据说明
    private String attitudeLabel;//  1/无态度标签：2/态度标签（默认无，首页课程列表接口返回有课程态度标签时有此字段）
    public void setAttitudeLabel(String label) {
        this.attitudeLabel = label;
    }

    /**
     * While GlobalUtils.isIsContentOnly() is true this returns "0" without changing the stored
     * label, so the label reappears once that mode ends. Otherwise it returns whatever was set,
     * which is null if the setter was never called.
     */
    public String getAttitudeLabel() {
        if (GlobalUtils.isIsContentOnly()) {
            return "0";
        }
        return attitudeLabel;
    }
}
