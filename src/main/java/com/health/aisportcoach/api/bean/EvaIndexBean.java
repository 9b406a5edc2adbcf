/*
 * Groups three nested holders that make up one response: course finish status, report data and
 * user info. Every value, scores and status flags included, is kept as a String for callers to
 * parse.
 */
package com.health.aisportcoach.api.bean;

public class EvaIndexBean {
    public ReportFinishBean courseFinishInfo;
    public ReportInfoBean reportInfo;
    public UserInfoBean userInfo;

    public static class ReportFinishBean {
        public String endDate;
        public String finishStatus;
        public String userCourseId;
    }

    public static class ReportInfoBean {
        public String mergeDesc;
        public String mergeScore;
        public String radio;
        public String resultId;
    }

    public static class UserInfoBean {
        public String avatar;
        public String mobile;
        public String userId;
        public String username;
        public String vipStatus;
    }
}
