/*
 * Describes one dance frame: its sequence number and time, the valid window before and after it in
 * milliseconds, body part, direction, keywords, and the standard conditions to check.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class JWFrameInfoModel {
    public int seq;
    public long currentFrameMillisecond;
    public int frameNum;
    public String partName;
    public String direction;
    public boolean containJump;
    public String actionEssential;
    public long beforeValidFrameMillisecond;
    public long afterValidFrameMillisecond;
    public String keyWords;
    public List<StandardConditonsModel> standardConditions;
    public String mark;
}
