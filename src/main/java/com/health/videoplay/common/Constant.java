/*
 * Shared app-wide constants: a debug flag, a preference key, two intent action strings, numeric
 * animation type codes and relative page paths used as format templates.
 */
package com.health.videoplay.common;

public class Constant {

    public static final boolean DEBUG = true;
    public static final String PREF_VIDEO_FILE_URL = "PREF_VIDEO_FILE_URL";

    public static final String INTENT_ACTION_SEARCH_ADD = "INTENT_ACTION_FOOD_ADD";
    public static final String INTENT_ACTION_DATA_ADD = "INTENT_ACTION_DATA_ADD";

    /**
     * 动画类型
     */
    public static final int ANIM_TYPE_GOOD = 1;             //GOOD
    /**
     * The animation codes run from 1 to 6 and are compared as plain ints, so each value must stay
     * distinct.
     */
    public static final int ANIM_TYPE_GREAT = 2;            //GREAT
    public static final int ANIM_TYPE_PERFECT = 3;           //PERFECT
    public static final int ANIM_TYPE_KEEP_MOVE = 4;        //Keep Moving
    public static final int ANIM_TYPE_HOLD_ON = 5;          //Hold ON
    public static final int ANIM_TYPE_GAIN_STAR = 6;        //Gained a Star



    /**
     * The first four templates take two %s arguments in order, deviceId then openId; the share
     * template takes eight, photourl through name.
     */
    public static final String EXPLORATION_H5 = "health2030/index.html?deviceId=%s&openId=%s#/topic";
    public static final String NUTRIATION_H5 = "health2030/index.html?deviceId=%s&openId=%s#/nutrition-symptom";
    public static final String NUTRIATION_SOLUTION_H5 = "health2030/index.html?deviceId=%s&openId=%s#/nutrition-solution";
    public static final String REPORT_H5 = "health2030/index.html?deviceId=%s&openId=%s#/intel";
    public static final String PLAN_FINISH_SHARE_H5 = "health2030/index.html?photourl=%s&star=%s&score=%s&time=%s&rate=%s&daka=%s&count=%s&name=%s#/share";
}
