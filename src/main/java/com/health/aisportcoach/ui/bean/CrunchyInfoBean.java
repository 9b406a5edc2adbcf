/*
 * Holds one leaderboard row with user profile, rank, duration, calories and flags for self and
 * "see more".
 */
package com.health.aisportcoach.ui.bean;

public class CrunchyInfoBean {

    public String username;
    public String avatar;
    public String gender;
    public boolean isSeeMore;//是否更多
    public boolean isSelf;
    public int ranking;
    public String challengeMinute;//挑战时长
    public String consumableKcal;//消耗热量
    public String vipStatus;
}
