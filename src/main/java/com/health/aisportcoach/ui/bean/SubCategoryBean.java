package com.health.aisportcoach.ui.bean;

import java.util.List;

/**
 * 运动分类课程实体类
 *
 */
public class SubCategoryBean {
    /**
     * 动作子分类名称
     */
    public String subCategoryName;
    /**
     * 课程信息集合
     */
    public List<CourseInfoBean> courseInfoList;
}
