/*
 * Carries a video course's playback data: return code and info, ids, video link and length,
 * kilocalories, a list of heat slices, and the detection time spans.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class OnlineVideoInfoModel {
    public String retCode;
    public String retInfo;
    public String courseId;
    public String moduleId;
    public String userCourseId;
    public String videoUrl;
    public String recordDate;
    public int videoTimeLen;
    public int kilocalorie;
    public String curTime;
    public String sn;
    public String tooltip;
    public List<HeatDistribute> secondHeatList;
    public String materialId;
    public String voiceFeedbackZipUrl;

    //识别时长
    public List<SportExecuteModel.PoseHumanBodyTime> postureDetectMilliseconds;

    /**
     * One heat slice for a node between startTime and endTime; secondHeat stays 0 until something
     * sets it.
     */
    public static class HeatDistribute {
        public long startTime;
        public long endTime ;
        public int nodeNum;
        public double secondHeat = 0;
    }

}
