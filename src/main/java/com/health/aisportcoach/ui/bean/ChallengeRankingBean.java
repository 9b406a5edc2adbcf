/*
 * Holds one week's ranking, with its start and end text, the user's own entry and the full list.
 */
package com.health.aisportcoach.ui.bean;

import java.util.List;

public class ChallengeRankingBean {

    public String weekStartTime;//周开始时间
    public String weekEndTime;//周结束时间
    public ChallengeRankingInfoBean mineChallengeRankingInfo; //我的排名信息
    public List<ChallengeRankingInfoBean> challengeRankingInfoList; //排名信息
}
