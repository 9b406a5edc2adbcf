/*
 * Holds one action's description, its demo video and its key frames, and picks out the standard
 * conditions of the first key frame whose keywords contain "A".
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class ActionInfoModel {
    public String actionCode;
    public String actionEssential;
    public String actionId;
    public String actionName;
    public ActionVideoModel actionVideo;
    public String containJump;
    public String direction;
    public int nodeNum;

    public static class ActionVideoModel {
        public String imageName;
        public String imageURL;
        public String videoMillisecond;
        public String videoName;
        public String videoURL;
    }

    public List<KeyFrameInfoBean> keyFrames;

    public static class KeyFrameInfoBean {
        public int frameNum;
        public String keyWords;
        public List<StandardConditonsModel> standardConditons;
    }

    /**
     * Scans keyFrames in list order and returns the conditions of the first frame whose keyWords
     * contains "A" anywhere in the string. It returns null when keyFrames is null or no frame
     * matches. Every frame checked before a match needs non-null keyWords.
     */
    public List<StandardConditonsModel> getAs(){
        if(keyFrames != null){
            for (int i = 0; i < keyFrames.size(); i++) {
                KeyFrameInfoBean frameInfoBean = keyFrames.get(i);
                if(frameInfoBean.keyWords.contains("A")){
                    return frameInfoBean.standardConditons;
                }
            }
        }
        return null;
    }
}
