/*
 * Holds one ranking entry with user profile fields, rank, challenge stats and a self flag.
 * getRanking caps the rank for display.
 */
package com.health.aisportcoach.ui.bean;

public class ChallengeRankingInfoBean {

    public String username;
    public String avatar;
    public String gender;
    public String vipStatus;
    public int ranking;//排名
    public String challengeMinute;//挑战时长
    public String completionRate;//挑战完成率
    public String completionAction;//完成动作
    public String consumableKcal;//消耗热量
    public boolean isSelf;//是否是本人

    /**
     * A rank of 9999 returns "9999" and 10000 returns "9999+". Zero and negative ranks are
     * returned as plain numbers.
     */
    public String getRanking(){
        if (ranking <= 9999){
            return String.valueOf(ranking);
        }
        return "9999+";
    }
}
