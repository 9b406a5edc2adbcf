/*
 * Health plan data from an evaluation. The helpers read dayPlans in order: getDayNams builds one
 * label per day, getTodayIndex finds the flagged day as a 1-based number, and getModuleInfoByDay
 * returns a day's modules after filling in any missing courseSeq values. All of them treat a null
 * dayPlans as an empty plan.
 */
package com.health.aisportcoach.ui.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Health plan built from an evaluation: advice texts and the plan's days, each with its course
 * modules (none on a rest day).
 */
public class HealthPlanCourseInfoBean {
    public String userCourseId;
    /** 禁忌人群 */
    public List<String> tabooCrowdList;
    /** 训练建议 */
    public List<String> courseAdvice;
    /** 运动注意事项 */
    public String mattersNeeding;
    /** One entry per plan day, in order. */
    public List<DayPlanBean> dayPlans;

    /**
     * Day labels, e.g. "第1天" when a day has no weekInfo of its own.
     */
    public List<String> getDayNams() {
        List<String> names = new ArrayList<>();
        if (dayPlans != null) {
            for (int i = 0; i < dayPlans.size(); i++) {
                String name = dayPlans.get(i).weekInfo;
                // i is 0-based, so the third day with no weekInfo is labelled 第3天. The list always
                // has exactly one entry per day.
                names.add(TextUtils.isEmpty(name) ? "第" + (i + 1) + "天" : name);
            }
        }
        return names;
    }

    /**
     * 1-based number of the day flagged today ("today":"1"); 1 when none is flagged.
     */
    public int getTodayIndex() {
        if (dayPlans != null) {
            for (int i = 0; i < dayPlans.size(); i++) {
                if ("1".equals(dayPlans.get(i).today)) {
                    return i + 1;
                }
            }
        }
        // The same 1 is returned for a null or empty plan, so the result alone does not show
        // whether any day was flagged.
        return 1;
    }

    /**
     * Modules of the day at position (0-based), or null for a rest day. A module without its own
     * courseSeq takes the day's number.
     */
    public List<ModuleInfoBean> getModuleInfoByDay(int position) {
        if (dayPlans == null || position < 0 || position >= dayPlans.size()) {
            return null;
        }
        DayPlanBean day = dayPlans.get(position);
        // A rest day and a day with no modules both give null, so callers handle the two cases the
        // same way.
        if ("1".equals(day.rest) || day.moduleInfoList == null || day.moduleInfoList.isEmpty()) {
            return null;
        }
        // This writes courseSeq into the stored module objects, so the change stays in this bean.
        // For example, at position 2 a module without courseSeq gets "3" and keeps it on later
        // calls.
        for (ModuleInfoBean module : day.moduleInfoList) {
            if (TextUtils.isEmpty(module.courseSeq)) {
                module.courseSeq = String.valueOf(position + 1);
            }
        }
        return day.moduleInfoList;
    }

    public static class DayPlanBean {
        public String weekInfo;
        /** "1" = today */
        public String today;
        /** "1" = rest day */
        public String rest;
        public List<ModuleInfoBean> moduleInfoList;
    }

    public static class ModuleInfoBean {
        public String moduleId;
        public String courseId;
        /** Number of the plan day the module belongs to; later days are locked. */
        public String courseSeq;
        public String moduleImageUrl;
    }
}
