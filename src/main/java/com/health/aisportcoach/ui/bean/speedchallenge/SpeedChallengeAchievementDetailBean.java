package com.health.aisportcoach.ui.bean.speedchallenge;

/**
 * 极速挑战 - 我的成就详情数据
 */
public class SpeedChallengeAchievementDetailBean {

    /**
     * "imageUrl":"...",                                                           //图片链接 URL
     * "achievementLevelName":"一阶：新手入门",                                 //成就名称
     * "needCompleteNumber":0                                                      //需要完成次数
     * "completeNumber":0,                                                    //已完成次数
     * "description":""                                                            //成就描述
     */

    /**
     * 图片链接 URL
     */
    public String imageUrl;

    /**
     * 成就名称
     */
    public String achievementLevelName;

    /**
     * 需要完成次数
     */
    public int needCompleteNumber;

    /**
     * 已完成次数
     */
    public int completeNumber;

    /**
     * 成就描述
     */
    public String description;
}
