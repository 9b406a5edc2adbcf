// Stand-in server paths for course browsing: categories, subjects, course plans, custom plans and the diet plan
// (part of the stand-in backend, see StandInServer).
package com.health.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CourseRoutes {
    static final String P = "v3/ai/sports/coach/";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    static final int MEAL_PLAN_DAYS = 7;

    static void register(StandInServer s) {
        // a category tab: its courses grouped by sub-category
        s.route(P + "category/info.do", (req, userId) -> {
            JSONArray subs = new JSONArray();
            for (Object o : find(s, "categories", "categoryId", req.getString("categoryId")).getJSONArray("subCategories")) {
                JSONObject sub = new JSONObject(true);
                sub.put("subCategoryName", ((JSONObject) o).getString("subCategoryName"));
                sub.put("courseInfoList", courseList(s, ((JSONObject) o).getJSONArray("courseIds")));
                subs.add(sub);
            }
            return one("subCategoryList", subs);
        });
        // a subject tab: its sub-subjects
        s.route(P + "subject/info.do", (req, userId) -> {
            JSONObject subject = find(s, "subjects", "subjectId", req.getString("subjectId"));
            JSONArray subs = new JSONArray();
            for (Object o : subject.getJSONArray("subSubjects")) {
                JSONObject sub = UserRoutes.pick((JSONObject) o, "subSubjectId", "subSubjectName", "imageUrl");
                sub.put("subjectId", subject.getString("subjectId"));
                sub.put("subjectName", subject.getString("subjectName"));
                subs.add(sub);
            }
            return one("subSubjectList", subs);
        });
        // one sub-subject: its picture and courses
        s.route(P + "sub/subject/info.do", (req, userId) -> {
            JSONObject sub = null;
            for (Object o : find(s, "subjects", "subjectId", req.getString("subjectId")).getJSONArray("subSubjects")) {
                sub = req.getString("subSubjectId").equals(((JSONObject) o).getString("subSubjectId")) ? (JSONObject) o : sub;
            }
            if (sub == null) {
                throw new StandInServer.Refusal("SUBJECT_NOT_EXIST", "专题不存在");
            }
            JSONObject r = one("imageUrl", sub.getString("imageUrl"));
            r.put("courseInfoList", courseList(s, sub.getJSONArray("courseIds")));
            return r;
        });
        // the popular courses: the catalogue by how often all users trained them
        s.route(P + "standard/course/popular/list.do", (req, userId) -> {
            JSONArray ids = new JSONArray();
            java.util.Map<String, Integer> count = new java.util.HashMap<>();
            for (JSONObject u : s.users.values()) {
                for (Object r : u.getJSONArray("records")) {
                    count.merge(((JSONObject) r).getString("courseId"), 1, Integer::sum);
                }
            }
            for (Object c : s.seed.getJSONArray("courses")) {
                ids.add(((JSONObject) c).getString("courseId"));
            }
            ids.sort((x, y) -> count.getOrDefault(y, 0) - count.getOrDefault(x, 0));
            return one("courseList", courseList(s, ids));
        });
        // a course's plan: one path and answer key per course type
        plan(s, P + "course/gymnastics/info/standard/find.do", 1, "gymnasticsInfo");
        plan(s, P + "course/info/standard/find.do", 2, "courseInfo");
        plan(s, P + "ali/tv/hip/hop/info/find.do", 3, "hipHopInfoVO");
        plan(s, P + "course/hip/hop/info/standard/find.do", 4, "hipHopInfoVO");
        plan(s, "v3/rhythm/talent/course/info/find.do", 5, "courseInfo");
        // the custom plan kinds, each with the user's own plan of that kind once made (user.customPlans)
        s.route(P + "custom/course/info.do", (req, userId) -> {
            JSONArray list = new JSONArray();
            for (Object o : s.seed.getJSONArray("customCourses")) {
                JSONObject kind = new JSONObject(true);
                kind.putAll((JSONObject) o);
                kind.remove("plan");
                JSONObject mine = customPlan(s, userId, "customizationCourseId", kind.getString("customizationCourseId"));
                // 0 not made yet, 1 made today, 2 under way
                kind.put("courseStatus", mine == null ? "0" : today().equals(mine.getString("createDate")) ? "1" : "2");
                kind.put("courseId", mine == null ? null : mine.getString("courseId"));
                list.add(kind);
            }
            return one("courseInfoList", list);
        });
        // one of the user's custom plans: its week made from its answers, counted from the day it was made; a day whose
        // course the user saved is finished
        s.route(P + "custom/course/info/find.do", (req, userId) -> {
            JSONObject mine = customPlan(s, userId, "courseId", req.getString("courseId"));
            if (mine == null) {
                throw new StandInServer.Refusal("COURSE_NOT_EXIST", "方案不存在");
            }
            JSONObject tpl = kind(s, mine).getJSONObject("plan");
            LocalDate made = LocalDate.parse(mine.getString("createDate"), DAY);
            String[] week = week(s, mine);
            int todaySeq = (int) Math.min(ChronoUnit.DAYS.between(made, LocalDate.now()), week.length - 1) + 1;
            JSONObject info = UserRoutes.pick(tpl, "courseName", "durationLevel", "avgConsumeKcal", "trainPositions", "courseAdvice");
            info.put("courseId", mine.getString("courseId"));
            info.put("courseKind", mine.getString("customizationCourseId"));
            info.put("todayCourseSeq", todaySeq);
            JSONArray days = new JSONArray();
            for (int i = 0; i < week.length; i++) {
                JSONObject day = new JSONObject(true);
                day.put("weekInfo", WEEK[made.plusDays(i).getDayOfWeek().ordinal()]);
                day.put("today", i + 1 == todaySeq ? "1" : "0");
                day.put("rest", week[i] == null ? "1" : "0");
                day.put("courseSeq", i + 1);
                if (week[i] != null) {
                    String seq = String.valueOf(i + 1);
                    boolean done = s.user(userId).getJSONArray("records").stream().anyMatch(r -> mine.getString("courseId")
                            .equals(((JSONObject) r).getString("courseId")) && seq.equals(((JSONObject) r).getString("courseSeq")));
                    day.put("moduleInfo", module(s, week[i]).clone().fluentPut("finish", done ? "1" : "0"));
                }
                days.add(day);
            }
            info.put("dayPlans", days);
            return one("courseInfo", info);
        });
        // the diet plan: a week from the user's first look, one day's meals by recordDate (empty: today), from the meal
        // set of the BMI of the user's latest evaluation
        s.route(P + "meal/plan/load.do", (req, userId) -> {
            JSONObject u = s.user(userId);
            if (u.getJSONObject("evaluation") == null) {
                throw new StandInServer.Refusal("EVALUATION_NOT_EXIST", "请先完成健康测评");
            }
            JSONArray days = null;
            for (Object set : s.seed.getJSONArray("mealSets")) {
                if (u.getJSONObject("evaluation").getDoubleValue("bmi") >= ((JSONObject) set).getDoubleValue("minBmi")) {
                    days = ((JSONObject) set).getJSONArray("mealDays");
                }
            }
            LocalDate now = LocalDate.now();
            if (u.getString("mealPlanBegin") == null || !now.isBefore(LocalDate.parse(u.getString("mealPlanBegin"), DAY).plusDays(MEAL_PLAN_DAYS))) {
                u.put("mealPlanBegin", now.format(DAY));
            }
            LocalDate begin = LocalDate.parse(u.getString("mealPlanBegin"), DAY);
            String date = req.getString("recordDate");
            long day = ChronoUnit.DAYS.between(begin, date == null || date.isEmpty() ? now : LocalDate.parse(date, DAY));
            if (day < 0 || day >= MEAL_PLAN_DAYS) {
                throw new StandInServer.Refusal("DATE_OUT_OF_PLAN", "日期不在方案周期内");
            }
            JSONObject meals = days.getJSONObject((int) day % days.size());
            JSONObject plan = new JSONObject(true);
            plan.put("beginDate", begin.format(DAY));
            plan.put("endDate", begin.plusDays(MEAL_PLAN_DAYS).format(DAY));
            for (String m : new String[]{"breakfast", "lunch", "dinner"}) {
                plan.put(m, one("foodList", meals.getJSONArray(m)));
            }
            return one("mealPlan", plan);
        });
    }

    /** A new custom plan of the kind, kept in user.customPlans: {courseId, customizationCourseId, createDate, answers}. */
    static JSONObject addCustomPlan(StandInServer s, String userId, String kindId, JSONObject answers) {
        JSONObject u = s.user(userId);
        find(s, "customCourses", "customizationCourseId", kindId);
        JSONObject plan = new JSONObject(true);
        plan.put("courseId", s.newId("P"));
        plan.put("customizationCourseId", kindId);
        plan.put("createDate", today());
        plan.put("answers", answers);
        // a new plan of a kind replaces the user's earlier one (重新定制)
        u.getJSONArray("customPlans").removeIf(p -> kindId.equals(((JSONObject) p).get("customizationCourseId")));
        u.getJSONArray("customPlans").add(plan);
        return plan;
    }

    /**
     * A custom plan's week (module ids, null for a rest day) from its answers, read by its kind's questionnaire: the
     * days a week (frequency, else the kind's trainDays) spread over the week; the modules whose trainPositions an
     * answer names (all when none does), gentle ones only (moduleIntensity 1) in pregnancy; taken in turn.
     */
    static String[] week(StandInServer s, JSONObject plan) {
        JSONObject kind = kind(s, plan);
        JSONObject answers = plan.getJSONObject("answers");
        List<String> named = new ArrayList<>(), allowed = new ArrayList<>(), chosen = new ArrayList<>();
        for (Object q : kind.getJSONArray("questionList")) {
            for (Object a : ((JSONObject) q).getJSONArray("answerList")) {
                if (((JSONObject) a).getString("value").equals(answers.getString(((JSONObject) q).getString("field")))) {
                    named.add(((JSONObject) a).getString("answer"));
                }
            }
        }
        boolean gentle = "1".equals(answers.getString("pregnant"));
        for (Object c : s.seed.getJSONArray("courses")) {
            for (Object o : ((JSONObject) c).getJSONArray("days")) {
                JSONObject m = (JSONObject) o;
                if (m.containsKey("trainPositions") && (!gentle || "1".equals(m.getString("moduleIntensity")))) {
                    allowed.add(m.getString("moduleId"));
                    if (!Collections.disjoint(named, m.getJSONArray("trainPositions"))) {
                        chosen.add(m.getString("moduleId"));
                    }
                }
            }
        }
        List<String> pool = chosen.isEmpty() ? allowed : chosen;
        int trainDays = answers.containsKey("frequency") ? answers.getIntValue("frequency") : kind.getJSONObject("plan").getIntValue("trainDays");
        String[] week = new String[WEEK.length];
        for (int i = 0, n = 0; i < week.length; i++) {
            week[i] = i * trainDays % week.length < trainDays ? pool.get(n++ % pool.size()) : null;
        }
        return week;
    }

    private static void plan(StandInServer s, String path, int courseType, String key) {
        s.route(path, (req, userId) -> {
            JSONObject c = find(s, "courses", "courseId", req.getString("courseId"));
            if (c.getIntValue("courseType") != courseType) {
                throw new StandInServer.Refusal("COURSE_NOT_EXIST", "课程不存在");
            }
            // a charged course is locked (chargeStatus 1: to the VIP page) unless the user is a member
            boolean vip = "2".equals(s.user(userId).getString("vipStatus"));
            String charge = "1".equals(c.getString("chargeStatus")) && !vip ? "1" : "0";
            JSONObject info = UserRoutes.pick(c, "courseId", "courseName", "courseIntensity", "courseLevel", "courseIntro", "labelList", "attitudeLabel");
            info.put("durationLevel", c.getString("videoMinute"));
            info.put("avgConsumeKcal", c.getString("consumeKcal"));
            info.put("vipStatus", vip ? "1" : "0");
            info.put("chargeStatus", charge);
            JSONArray days = new JSONArray();
            for (int i = 0; i < c.getJSONArray("days").size(); i++) {
                JSONObject day = new JSONObject(true);
                day.put("chargeStatus", charge);
                day.put("courseVipStatus", c.getString("chargeStatus"));
                day.put("courseSeq", String.valueOf(i + 1));
                day.put("moduleInfo", c.getJSONArray("days").getJSONObject(i));
                days.add(day);
            }
            info.put("dayPlans", days);
            return one(key, info);
        });
    }

    private static JSONArray courseList(StandInServer s, JSONArray ids) {
        JSONArray list = new JSONArray();
        for (Object id : ids) {
            JSONObject c = find(s, "courses", "courseId", (String) id).clone();
            c.remove("days");
            c.remove("courseIntro");
            c.remove("labelList");
            list.add(c);
        }
        return list;
    }

    private static JSONObject module(StandInServer s, String moduleId) {
        for (Object c : s.seed.getJSONArray("courses")) {
            for (Object m : ((JSONObject) c).getJSONArray("days")) {
                if (moduleId.equals(((JSONObject) m).getString("moduleId"))) {
                    return (JSONObject) m;
                }
            }
        }
        throw new StandInServer.Refusal("MODULE_NOT_EXIST", "模块不存在");
    }

    /** The custom course kind a plan was made of. */
    static JSONObject kind(StandInServer s, JSONObject plan) {
        return find(s, "customCourses", "customizationCourseId", plan.getString("customizationCourseId"));
    }

    static JSONObject customPlan(StandInServer s, String userId, String key, String value) {
        JSONArray plans = s.user(userId).getJSONArray("customPlans");
        JSONObject found = null;
        for (int i = 0; i < plans.size(); i++) {
            found = value != null && value.equals(plans.getJSONObject(i).getString(key)) ? plans.getJSONObject(i) : found;
        }
        return found;
    }

    private static JSONObject find(StandInServer s, String list, String key, String value) {
        for (Object o : s.seed.getJSONArray(list)) {
            if (((JSONObject) o).getString(key).equals(value)) {
                return (JSONObject) o;
            }
        }
        throw new StandInServer.Refusal("NOT_EXIST", "内容不存在");
    }

    private static String today() {
        return LocalDate.now().format(DAY);
    }

    private static JSONObject one(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }
}
