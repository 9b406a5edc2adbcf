/*
 * Collects the result of a dance session for saving: score and level, consumed and total calories,
 * time length, module info, screenshot links, prompt text and a quantity. The nested DanceInfo
 * records which module was played and whether it finished.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class JWHeatSaveModel {
    public String recordDate;
    public String courseId;
    public String userId;
    public double finallyScore;
    public String finallyLevel;
    public int consumedCal;
    public double totalCal;
    public double totalTimeLength;
    public DanceInfo streetDanceConsume;
    public String qrCodeUrl;
    public String callbackUrl;
    public List<String> followScreenshots;
    public String proficiency;
    public String prompt;
    public double quantity;

    public static class DanceInfo {
        public String moduleId;
        public String moduleType;
        public boolean finish;

    }
}
