package com.health.aisportcoach.ui.bean.speedchallenge;

import java.util.List;

/**
 * 极速挑战 - 我的成就数据
 */
public class SpeedChallengeMyAchievementBean {

    /**
     * "achievementLevelInfoVOList":[
     *         {……
     *         }
     *     ],
     *     "achievementName":"初次体验",                                          //成就名称
     *     "imageUrl":"..."                                                       //图片链接 URL
     */

    /**
     * 图片链接 URL
     */
    public String imageUrl;

    /**
     * 成就名称
     */
    public String achievementName;

    /**
     * 成就列表 各个级别具体信息
     */
    public List<SpeedChallengeAchievementDetailBean> achievementLevelInfoVOList;

}
