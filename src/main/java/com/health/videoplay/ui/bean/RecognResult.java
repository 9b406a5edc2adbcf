/*
 * Holds one recognition result: an image link, a needMove flag that starts false, body keypoint
 * arrays, and a list of action hints. It also turns a coded error tip such as "UB-101" into
 * Chinese text that joins a body part and a direction.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class RecognResult {
    public String imageurl;
    public boolean needMove = false;
    public HumanBodyInfo humanBodyInfo;
    public List<ActionResult> actionResult;

    /**
     * Each field holds the float array for one named body point. Nothing here fixes the array
     * length; whoever fills the object sets it.
     */
    public static class HumanBodyInfo {
        public float[] Lear;
        public float[] Lelbow;
        public float[] Lshoulder;
        public float[] Rshoulder;
        public float[] Relbow;
        public float[] Rear;
        public float[] Reye;
        public float[] Leye;
        public float[] nose;
        public float[] neck;
        public float[] Rhip;
        public float[] Rknee;
        public float[] Rankle;
        public float[] Lhip;
        public float[] Lwrist;
        public float[] Rwrist;
        public float[] Lankle;
        public float[] Lknee;
    }

    /**
     * One hint per entry, with its text, score and audio name all kept as strings.
     */
    public static class ActionResult {
        public String text; // 动作提示
        public String score; // 动作得分
        public String music;  // 音频名字
    }


    /**
     * Splits on "-", maps the first segment to a body part and the second to a direction, then
     * joins them with no separator. For example, "LK-115" gives 左膝 plus 弯曲, which returns 左膝弯曲.
     */
    public static String getErrorTips(String str) {
        // The input needs a "-" with text after it. "UB" alone or "UB-" yields a single segment,
        // so reading msgSplit[1] throws ArrayIndexOutOfBoundsException. A null input throws
        // NullPointerException. Any segments after the second are ignored, so "UB-101-9" is read
        // as "UB-101".
        String[] msgSplit = str.split("-");
        // The raw segments serve as defaults, so an unknown code passes through unchanged:
        // "XX-200" returns "XX200", and "-101" returns just 降低.
        String part = msgSplit[0];
        String direction = msgSplit[1];

        // 部位匹配
        switch (msgSplit[0]) {
            case "UB":
                part = "上身";
                break;
            case "WB":
                part = "全身";
                break;
            case "HD":
                part = "头部";
                break;
            case "LA":
                part = "左臂";
                break;
            case "RA":
                part = "右臂";
                break;
            case "LE":
                part = "左肘";
                break;
            case "RE":
                part = "右肘";
                break;
            case "LF":
                part = "左脚";
                break;
            case "RF":
                part = "右脚";
                break;
            case "LH":
                part = "左手";
                break;
            case "RH":
                part = "右手";
                break;
            case "LK":
                part = "左膝";
                break;
            case "RK":
                part = "右膝";
                break;
            case "LP":
                part = "左髋";
                break;
            case "RP":
                part = "右髋";
                break;
            case "LL":
                part = "左腿";
                break;
            case "RL":
                part = "右腿";
                break;
            case "PD":
                part = "髋部";
                break;
        }

        // 方向匹配
        switch (msgSplit[1]) {
            case "101":
                direction = "降低";
                break;
            case "102":
                direction = "抬高";
                break;
            case "103":
                direction = "向上";
                break;
            case "104":
                direction = "向下";
                break;
            case "105":
                direction = "向左";
                break;
            case "106":
                direction = "向右";
                break;
            case "107":
                direction = "左倾";
                break;
            case "108":
                direction = "右倾";
                break;
            case "109":
                direction = "左转";
                break;
            case "110":
                direction = "右转";
                break;
            case "111":
                direction = "收拢";
                break;
            case "112":
                direction = "打开";
                break;
            case "113":
                direction = "分开";
                break;
            case "114":
                direction = "收回";
                break;
            case "115":
                direction = "弯曲";
                break;
            case "116":
                direction = "伸直";
                break;
            case "117":
                direction = "向前";
                break;
            case "118":
                direction = "往上";
                break;
            case "119":
                direction = "往下";
                break;
        }
        return part + direction;
    }
}
