/*
 * Maps a pose error code, given as a decimal string, to a fixed Chinese hint about which limb to
 * adjust; several codes share one hint.
 */
package com.health.videoplay.util;

public class PoseHelper {
    /**
     * 根据动作错误code获取默认提示信息
     */
    public static String getDefaultErrorTipsByCode(String errorCode){
        String errorTips = "";
        // Unlisted codes return the empty string. A null code throws NullPointerException, as
        // switch on a String does.
        switch (errorCode){
            case "8":
            case "15":
            case "20":
                errorTips = "左臂抬高";
                break;
            case "3":
            case "16":
            case "33":
                errorTips = "右臂抬高";
                break;
            case "45":
            case"64":
                errorTips = "左肘打开";
                break;
            case "66":
                errorTips = "右肘打开";
                break;
            case "31":
            case "37":
            case "353":
                errorTips = "右脚收回";
                break;
        }
        return errorTips;
    }
}
