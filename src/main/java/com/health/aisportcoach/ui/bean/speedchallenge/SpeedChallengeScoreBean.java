package com.health.aisportcoach.ui.bean.speedchallenge;

/**
 * 极速挑战 - 我的成绩数据
 */
public class SpeedChallengeScoreBean {

    /**
     * "fraction":"0.0357",                                                    int,成绩
     * "recordDate":"2022-09-07",                                              参与时间
     * "sort":"1"                                                              赛车排名
     */

    /**
     * 成绩
     */
    public String fraction;

    /**
     * 参与时间(挑战日期)
     */
    public String recordDate;

    /**
     * 赛车排名
     */
    public String sort;

}
