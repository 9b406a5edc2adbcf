package com.health.aisportcoach.ui.bean;

/**
 * @des: 主播实体类
 */
public class SubjectBean {
    /**课程ID*/
    public String subjectId;
    /**课程名称*/
    public String subjectName;
    /**课程图片*/
    public String imageUrl;
    /**主播ID*/
    public String subSubjectId;
    /**主播名称*/
    public String subSubjectName;

}
