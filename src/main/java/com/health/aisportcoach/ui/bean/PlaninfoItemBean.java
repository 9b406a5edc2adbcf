package com.health.aisportcoach.ui.bean;

/**
 * 课时实体类
 *
 */
public class PlaninfoItemBean {
    /**
     * 动作模组ID
     */
    public String moduleId;
    /**
     * 动作模块名称
     */
    public String moduleName;
    /**
     * 动作模块图片链接 URL
     */
    public String moduleImageUrl;
    /**
     * 动作模组描述
     */
    public String moduleIntro;
    /**
     * 完成率
     */
    public String completionRate;
    /**
     * 是否已完成(0-未完成；1-完成）
     */
    public String finish;
    /**
     * 模块运动时长
     */
    public String videoSecond;
    /**
     * 动作模块类型（0、私教课；1、排舞课； 2、轻运动；3、拉伸放松…）
     */
    public String moduleType;
}
