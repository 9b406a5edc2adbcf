package com.health.aisportcoach.ui.bean;

import java.util.List;

/**
 * Custom plan with its details and the question list used to tailor it.
 */
public class CustomPlanBean{

    public String customizationCourseId;//定制课程id
    public String customizationCourseName;//定制课程名称
    public String imageUrl;
    public String courseStatus;//课程状态  0 节节可购 1 系列购 2 每日运动
    public String courseKind;//0 普通课程 1 定制课程
    public String suitPeople;//适用人群
    public String courseIntroduce;//课程介绍
    public String subCourseKind;//subCourseKind为moduleVOList中人群字段 0 普通人 1孕产阶段人群
    public String mattersNeeding;//需要注意的事项
    public String type;//0 普通定制课程 1 是services定制课程
    public String courseId;//课程id
    /**
     * Questions asked before the plan is generated.
     */
    public List<QuestionBean> questionList;

}
