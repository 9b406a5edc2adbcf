/*
 * Holds a race result to save: racer id, date, time in milliseconds, fraction, kcal, level, and
 * which module was played and whether it finished.
 */
package com.health.videoplay.ui.bean;

public class RacerHeatSaveModel {
    public String racerId;
    public String recordDate;
    public long millisecond;
    public long fraction;
    public long consumedKcal;
    public int level;
    public ConsumeModuleInfo racerConsumeModuleInfo;

    public static class ConsumeModuleInfo {
        public boolean finish; // 是否完成
        public String moduleId; // 模块ID
    }
}
