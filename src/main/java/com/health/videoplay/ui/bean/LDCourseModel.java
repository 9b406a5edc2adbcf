/*
 * Describes a course: calorie value, video link and length, module identity, coach details, and an
 * ordered list of LDFrameInfoModel frames. It has public fields only and no behavior.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class LDCourseModel {
    public int calorie;
    public String commonResourceBackUrl;
    public int frameCount;
    public double videoMinute;
    public String streetDanceId;
    public String courseId;
    public String moduleType;
    public String moduleDifficulty;
    public String moduleName;
    public String videoUrl;
    public String moduleId;
    public CoachInfoModel coachInfo;
    public List<LDFrameInfoModel> danceFrames;

    public static class CoachInfoModel {
        public String sex;
        public String coachName;
        public String coachBgImageKey;
        public String coachId;
    }

}
