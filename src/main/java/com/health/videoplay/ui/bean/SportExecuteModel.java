/*
 * Plain data holders for one workout course: course totals, a list of NodeAxisEntity steps with
 * timings, media and pose data, and name strings for skeleton points. Media items are MusicEntity
 * records tagged with their source and kind. Each step carries two kinds of pose rules: keyFrames,
 * whose standard conditions getAs picks out, and postureDetectMillisecondInfoList entries, whose
 * HumanBodyLabelInfo angle limits AngleCalculateHelper grades. The HumanBodyConstants strings are
 * the keys AngleCalculateHelper uses to look up skeleton point indices.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class SportExecuteModel {

    public String courseKind;
    public String courseId;
    public String courseSeq;
    public String courseName;
    public String moduleType;
    public String recordDate;
    public int recordConsumeType;
    public int consumableKcal;
    public int aerobicKcal;
    public int anaerobicKcal;
    public int actionCount;
    public String videoMillisecond;
    public int fileSize;
    public String moduleId;
    public String bgZipUrl;
    public String voiceFeedbackZipUrl;
    public String actionVoiceZipUrl;
    public List<NodeAxisEntity> nodeAxis;
    public List<String> zipUrls;

    public static class NodeAxisEntity {
        public int nodeNum;
        public String actionId;
        public long exampleMillisecond;
        public long followMillisecond;
        public long restMillisecond;
        public String actionName;
        public String actionNum;
        public String actionClassify;
        public String actionDifficulty;
        public int loopCount;
        public float videoExerciseCount;
        public int exerciseCount;
        public double consumableKcal;
        public String actionUnit;
        public String actionCode;
        public String actionEssential;
        public String zipUrl;

        public MusicEntity bgAudio;
        public MusicEntity lastTimeAudio; //时间流逝音效
        public MusicEntity numberAudio; //数字的音乐文件
        public MusicEntity unitAudio; //次数单位音效
        public MusicEntity actionSeqAudio;
        public MusicEntity actionNameAudio; //动作名称
        public MusicEntity actionExplainAudio; //动作说明
        public MusicEntity actionImage;
        public MusicEntity actionVideo;
        public MusicEntity explainImage;
        public String explainVideoUrl;
        public MusicEntity clockerAudio;
        public List<MusicEntity> encourageAudio;

        public List<ActionInfoModel.KeyFrameInfoBean> keyFrames;


        public boolean containJump;
        public String direction;
        public int exerciseKind;
        public boolean isPlayComplete = false;
        public List<Long> postureDetectMilliseconds;
        public List<PoseHumanBodyTime> postureDetectMillisecondInfoList;
        public MusicEntity groupCountAudio;
        public MusicEntity endSoundRestAudio;

        // 返回第一个关键词含 "A" 的关键帧的标准条件
        public List<StandardConditonsModel> getAs() {
            // Frames are scanned in list order and only the first match counts; a null keyFrames
            // list or no matching frame yields null, so callers must handle a missing condition
            // list.
            if(keyFrames != null){
                for (int i = 0; i < keyFrames.size(); i++) {
                    if(keyFrames.get(i).keyWords.contains("A")){
                        return keyFrames.get(i).standardConditons;
                    }
                }
            }
            return null;
        }


    }

    public static class PoseHumanBodyTime {
        public long postureDetectMillisecond;
        public List<HumanBodyLabelInfo> labels;
    }

    /**
     * One angle rule: caculateUserAnglePoint names three points with the vertex in the middle.
     * AngleCalculateHelper.getActionResult passes when the measured angle lies within
     * lowerLimitOfAngle..upperLimitOfAngle inclusive, otherwise it returns the matching
     * out-of-range prompt; it reads neither standardAngle nor innerLimitPrompt.
     */
    public static class HumanBodyLabelInfo {
        public double upperLimitOfAngle;
        public double lowerLimitOfAngle;
        public double standardAngle;
        public List<String> caculateUserAnglePoint;
        public String innerLimitPrompt;
        public String outOfUpperLimitPrompt;
        public String outOfLowerLimitPrompt;
    }


    /**
     * Names a media file plus its source (WHERE_ZIP or WHERE_LOCAL) and its kind (TYPE_IMAGE,
     * TYPE_AUDIO or TYPE_VIDEO); it also describes images and videos, as actionImage and
     * actionVideo show.
     */
    public static class MusicEntity {
        public static String WHERE_ZIP = "ZIP";
        public static String WHERE_LOCAL = "LOCAL";

        public static String TYPE_IMAGE = "IMAGE";
        public static String TYPE_AUDIO = "AUDIO";
        public static String TYPE_VIDEO = "VIDEO";

        public String name;
        public String where;
        public String type;

        public MusicEntity() {

        }

        /**
         * Argument order is name, type, where, unlike the field order; swapping the last two
         * stores the tags in the wrong fields.
         */
        public MusicEntity(String name, String type, String where) {
            this.name = name;
            this.where = where;
            this.type = type;
        }
    }

    // 身体部位 名称 缩写/英文名称,模型坐标
    public interface HumanBodyConstants {

        /**
         * Each value equals its own name; AngleCalculateHelper maps LL and RL to pseudo indices -1
         * and -2, and LE, RE and OH all to the same head index.
         */
        String RK = "RK";
        String LK = "LK";
        String RA = "RA";
        String LA = "LA";
        String LW = "LW";
        String RW = "RW";
        String LE = "LE";
        String RE = "RE";
        String LS = "LS";
        String RS = "RS";
        String LL = "LL";
        String RL = "RL";
        String LP = "LP";
        String RP = "RP";
        String LEW = "LEW";
        String REW = "REW";
        String OH = "OH";
        String NK = "NK";
    }

}
