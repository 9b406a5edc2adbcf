package com.health.aisportcoach.ui.bean.speedchallenge;

/**
 * 极速挑战 - 首页课程数据
 */
public class SpeedChallengeCourseBean {

    /**
     * "moduleId":"100000077",                                         //动作模组ID
     * "moduleName":"蔬菜无敌闪",                                     //课程名称
     * "topFraction":"0.1855",                                          //顶尖成绩
     * "carryOutLevel":1                                               //执行评级（1.暂未开始  2.还在努力  3.不错呦  4.很厉害  5.无与伦比）
     */

    /**
     * 动作模组ID
     */
    public String moduleId;

    /**
     * 课程名称
     */
    public String moduleName;

    /**
     * 顶尖成绩
     */
    public long topFraction;

    /**
     * 执行评级（1.暂未开始  2.还在努力  3.不错呦  4.很厉害  5.无与伦比）
     */
    public int carryOutLevel;

    /**
     * 最高评级（1.暂未开始  2.还在努力  3.不错呦  4.很厉害  5.无与伦比）
     * 比carryOutLevel级别高
     */
    public int topLevel;
}
