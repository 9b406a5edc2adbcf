/*
 * Holds one challenge module's id, image, name, completed count and started flag.
 */
package com.health.aisportcoach.ui.bean;

public class ChallengeModuleInfo {

    public String challengeModuleId;//挑战模块id
    public String imageUrl;
    public String challengeModuleName;
    public int completeCount;//完成个数
    public boolean startChallenges; //是否开始挑战
}
