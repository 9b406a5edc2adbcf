package com.health.aisportcoach.ui.bean.speedchallenge;

import java.util.List;

/**
 * 极速挑战 - 首页数据
 */
public class SpeedChallengeIndexBean {

    /**
     * "racerId":"100000000",                                                  //赛车ID
     * "racerNameImageUrl":"...",                                              //赛车名称图片链接
     * "imageUrl":"...",                                                       //赛车手绘图图片链接
     * "racerModuleInfoList":[
     * {
     * "moduleId":"100000050",                                          //动作模组ID
     * "moduleName":"小青瓜Duang",                                      //课程名称
     * "topFraction":1,                                                  //顶尖成绩
     * "carryOutLevel":1                                                //执行评级（1.暂未开始  2.还在努力  3.不错呦  4.很厉害  5.无与伦比）
     * }
     * ],
     * "avatar":"..."                                                          //用户手像
     */

    /**
     * 赛车ID
     */
    public String racerId;

    /**
     * 赛车名称图片链接
     */
    public String racerNameImageUrl;

    /**
     * 赛车手绘图图片链接
     */
    public String imageUrl;

    /**
     * 最近游玩课程集合
     */
    public List<SpeedChallengeCourseBean> racerModuleInfoList;

    /**
     * 用户手像
     */
    public String avatar;
}
