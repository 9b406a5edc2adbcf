/*
 * Describes a sport challenge to run: kcal figures, resource links, background audio, and the
 * ordered nodes in nodeAxis, each with its timing, audio cues, media and key frames. Nodes reuse
 * the key-frame type of ActionInfoModel and the media type of SportExecuteModel.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class SportChallengeExcuteModel {
    public String challengeId;
    public String moduleId;
    public int actionCount ;
    public int consumableKcal;
    public int anaerobicKcal;
    public int aerobicKcal;
    public String moduleBgImageUrl;
    public String publicResourceZipUrl;
    public List<String> zipUrls;
    public List<NodeAxisModel> nodeAxis;
    public SportExecuteModel.MusicEntity followBgAudio;
    public int fileSize;
    public SportExecuteModel.MusicEntity explainBgAudio;

    /**
     * One challenge node, with millisecond timing fields, counters, audio cues, media entries and
     * key frames.
     */
    public static class NodeAxisModel {
        public int nodeNum;
        public String actionName;
        public long explainMillisecond;
        public String actionId;
        public List<String> explainTextList;
        public String actionCode;
        public long restMillisecond;
        public String zipUrl;
        public String exerciseKind;
        public double consumableKcal;
        public String actionUnit;
        public long followMillisecond;
        public int actionCounter;
        public String direction;
        public List<SportExecuteModel.MusicEntity> explainAudio;
        public String actionDifficulty;
        public String actionClassify;
        public String actionEssential;
        public SportExecuteModel.MusicEntity transitionAudio;
        public boolean containJump;
        public SportExecuteModel.MusicEntity lastFiveSecondAudio;
        public SportExecuteModel.MusicEntity encourageAudio;
        public SportExecuteModel.MusicEntity actionVideo;
        public SportExecuteModel.MusicEntity actionImage;

        public List<ActionInfoModel.KeyFrameInfoBean> keyFrames;

        /**
         * Runs the same search as ActionInfoModel.getAs: the first key frame in list order whose
         * keyWords contains "A" supplies the result. It returns null when keyFrames is null or
         * nothing matches. A frame with null keyWords checked before a match throws
         * NullPointerException.
         */
        public List<StandardConditonsModel> getAs(){
            if(keyFrames != null){
                for (int i = 0; i < keyFrames.size(); i++) {
                    ActionInfoModel.KeyFrameInfoBean frameInfoBean = keyFrames.get(i);
                    if(frameInfoBean.keyWords.contains("A")){
                        return frameInfoBean.standardConditons;
                    }
                }
            }
            return null;
        }
    }


}
