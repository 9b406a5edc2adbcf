/*
 * Describes one frame of a course: its sequence number, time and valid window in milliseconds,
 * body part, direction, keywords, an image link, an isRight flag, and the standard conditions to
 * check.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class LDFrameInfoModel {
    public String keyWords;
    public boolean containJump;
    public String actionEssential;
    public long afterValidFrameMillisecond;
    public long beforeValidFrameMillisecond;
    public String mark;
    public String imgUrl;
    public String direction;
    public int seq;
    public String partName;
    public long currentFrameMillisecond;
    public boolean isRight;
    public int frameNum;
    public List<StandardConditonsModel> standardConditions;
}
