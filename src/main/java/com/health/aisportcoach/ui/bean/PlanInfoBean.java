package com.health.aisportcoach.ui.bean;

import java.util.List;

/**
 * 课程详情item数据
 */
public class PlanInfoBean {
    /**
     * 课程ID
     */
    public String courseId;
    /**
     * 课程名称
     */
    public String courseName;
    /**
     * 课程综合难度等级
     */
    public String courseKind;
    /**
     * 课时时长
     */
    public String durationLevel;
    /**
     * 平均消耗热量
     */
    public String avgConsumeKcal;
    /**
     * 培养部位列表
     */
    public List<String> trainPositions;

    /**
     * [
     *
     * 	 "动作库动作规范建议 1（课程详情）、锻炼部位",
     *
     * 	 "动作库动作规范建议 2（课程详情）、注意事项",
     *
     * ]
     */
    public List<String> courseAdvice;

    /**
     * Current scenario index. It is an int, unlike most ids here, so a missing JSON value reads as
     * 0.
     */
    public int todayCourseSeq;//当前情景

    /**
     * 课程情景实体类
     */
    public List<PlanWeeklyBean> dayPlans;

    /**
     * One entry per weekday, seven in the sample. Rest days carry no course, so moduleInfo may be
     * absent there.
     */
    public static class PlanWeeklyBean{
        /**
         * 每周课程数据实体类
         *循环param中的数据x7
         * {
         * "weekInfo":"周五",
         * "today":"1",
         * "rest":"1",
         * "courseSeq":"1",
         * "moduleInfo":{
         * "moduleId":"110511483",
         * "moduleName":"徒手降低压力",
         * "moduleType":"8",
         * "moduleItensity":"高强度",
         * "planName":"日常降压",
         * "planLevel":"4",
         * "measureTime":"600"
         * }
         * }
         */

        /**
         * 周几？
         */
        public String weekInfo;
        /**
         *是否是今天？ 1-是
         */
        public String today;
        /**
         * 是否是休息日？  1-是
         */
        public String rest;
        /**
         * 训练课程ID（休息日为空）
         */
        public int courseSeq;

        /**
         * 课程数据实体类
         */
        public PlanModuleBean moduleInfo;
    }

    /**
     * Same fields as PlaninfoItemBean. Keep the two in step if the module payload changes.
     */
    public static class PlanModuleBean {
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

}
