// Stand-in server paths for the health evaluation, its plan, custom plans and the web pages (report, agreements).
package com.health.standin;

import static com.health.standin.UserRoutes.pick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.health.standin.StandInServer.Raw;
import com.health.standin.StandInServer.Refusal;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class EvalRoutes {
    static final String P = UserRoutes.P;

    static void register(StandInServer s) {
        JSONObject e = s.seed.getJSONObject("evaluation");
        int planDays = e.getIntValue("planDays");
        // the base-info options, and one question bank per age option and gender, chained by sort ("1" follows age)
        s.route(P + "health/evaluation/question/load.do", (req, userId) -> {
            JSONObject info = new JSONObject(true);
            info.put("heightOptions", genderOptions(e.getJSONObject("heights"), "cm"));
            info.put("weightOptions", genderOptions(e.getJSONObject("weights"), "kg"));
            JSONArray ages = new JSONArray();
            for (Object a : e.getJSONArray("ages")) {
                JSONObject o = pick((JSONObject) a, "optionValue", "optionContent");
                o.put("optionCode", "age_" + o.get("optionValue"));
                ages.add(o);
            }
            info.put("ageOptions", ages);
            JSONArray banks = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> b : banks(e).entrySet()) {
                JSONArray qs = new JSONArray();
                for (int i = 0; i < b.getValue().size(); i++) {
                    JSONObject q = pick(b.getValue().get(i), "questionCode", "questionType", "questionContent");
                    q.put("sort", String.valueOf(i + 1));
                    q.put("nextQuesCode", i + 1 < b.getValue().size() ? String.valueOf(i + 2) : "");
                    JSONArray opts = new JSONArray();
                    for (Object o : b.getValue().get(i).getJSONArray("options")) {
                        opts.add(pick((JSONObject) o, "optionCode", "optionContent", "unique"));
                    }
                    q.put("options", opts);
                    qs.add(q);
                }
                JSONObject bank = new JSONObject(true);
                bank.put("evaluationExpr", b.getKey());
                bank.put("quesOptions", qs);
                banks.add(bank);
            }
            JSONObject r = new JSONObject(true);
            r.put("userInfoOptions", info);
            r.put("evaluationBank", banks);
            return r;
        });
        // scores the answers of the bank named by evaluationExpr (each question: the mean of its chosen options,
        // 10 at most), less 10 for a BMI out of 18.5-24; the level of the score picks the weekly course pattern
        s.route(P + "health/evaluation/result/save.do", (req, userId) -> {
            JSONObject u = s.user(userId);
            JSONObject base = req.getJSONObject("userBaseData");
            List<JSONObject> bank = banks(e).get(req.getString("evaluationExpr"));
            if (bank == null || base == null || base.getDoubleValue("height") <= 0 || base.getDoubleValue("weight") <= 0) {
                throw new Refusal("PARAM_ERROR", "测评信息不完整");
            }
            Map<String, JSONArray> answers = new LinkedHashMap<>();
            for (Object o : req.getJSONArray("userOptions")) {
                answers.put(((JSONObject) o).getString("questionCode"), ((JSONObject) o).getJSONArray("optionCodes"));
            }
            double sum = 0;
            for (JSONObject q : bank) {
                JSONArray chosen = answers.get(q.getString("questionCode"));
                if (chosen == null || chosen.isEmpty()) {
                    throw new Refusal("PARAM_ERROR", "请完成全部测评题目");
                }
                double got = 0;
                for (Object c : chosen) {
                    JSONObject opt = null;
                    for (Object o : q.getJSONArray("options")) {
                        opt = c.equals(((JSONObject) o).getString("optionCode")) ? (JSONObject) o : opt;
                    }
                    if (opt == null) {
                        throw new Refusal("PARAM_ERROR", "选项不存在");
                    }
                    got += opt.getIntValue("score");
                }
                sum += got / chosen.size();
            }
            double h = base.getDoubleValue("height") / 100, bmi = base.getDoubleValue("weight") / (h * h);
            int score = (int) Math.round(sum * 10 / bank.size()) - (bmi < 18.5 || bmi >= 24 ? 10 : 0);
            JSONObject level = null;
            for (Object l : e.getJSONArray("levels")) {
                level = level == null && score >= ((JSONObject) l).getIntValue("min") ? (JSONObject) l : level;
            }
            JSONObject ev = new JSONObject(true);
            ev.put("resultId", s.newId("R"));
            ev.put("userCourseId", s.newId("UC"));
            ev.put("startDate", LocalDate.now().toString());
            ev.put("evaluationExpr", req.getString("evaluationExpr"));
            ev.put("userBaseData", base);
            ev.put("userOptions", req.getJSONArray("userOptions"));
            ev.put("mergeScore", String.valueOf(score));
            ev.put("mergeDesc", level.getString("desc"));
            ev.put("radio", String.valueOf(Math.max(1, Math.min(99, score - 8))));
            ev.put("bmi", String.format("%.1f", bmi));
            ev.put("week", level.getJSONArray("week"));
            u.put("evaluation", ev);
            return pick(ev, "resultId");
        });
        // the tab's summary: the user, the latest result and whether its plan has ended
        s.route(P + "health/evaluation/result/index.do", (req, userId) -> {
            JSONObject u = s.user(userId), ev = u.getJSONObject("evaluation");
            JSONObject r = new JSONObject(true);
            r.put("userInfo", pick(u, "avatar", "mobile", "userId", "username", "vipStatus"));
            if (ev != null) {
                r.put("reportInfo", pick(ev, "resultId", "mergeScore", "mergeDesc", "radio"));
                JSONObject f = pick(ev, "userCourseId");
                f.put("endDate", LocalDate.parse(ev.getString("startDate")).plusDays(planDays - 1).toString());
                f.put("finishStatus", today(ev) > planDays ? "2" : "1");
                r.put("courseFinishInfo", f);
            }
            return r;
        });
        // the plan's days from its start: today flagged, a day without courses a rest day
        s.route(P + "api/health/evaluation/course/info/find.do", (req, userId) -> {
            JSONObject ev = evaluation(s.user(userId), req.getString("evaluationId"));
            JSONArray days = new JSONArray();
            for (int d = 1; d <= planDays; d++) {
                JSONObject day = new JSONObject(true);
                day.put("today", d == today(ev) ? "1" : "0");
                JSONArray modules = new JSONArray();
                for (Object c : ev.getJSONArray("week").getJSONArray((d - 1) % 7)) {
                    for (Object o : s.seed.getJSONArray("courses")) {
                        if (c.equals(((JSONObject) o).getString("courseId"))) {
                            JSONObject m = pick((JSONObject) o, "courseId");
                            m.put("moduleId", "H" + c);
                            m.put("courseSeq", String.valueOf(d));
                            m.put("moduleImageUrl", ((JSONObject) o).get("imageUrl"));
                            modules.add(m);
                        }
                    }
                }
                day.put("rest", modules.isEmpty() ? "1" : "0");
                day.put("moduleInfoList", modules);
                days.add(day);
            }
            JSONObject info = pick(ev, "userCourseId");
            info.put("tabooCrowdList", e.get("tabooCrowd"));
            info.put("courseAdvice", e.get("courseAdvice"));
            info.put("mattersNeeding", e.get("mattersNeeding"));
            info.put("dayPlans", days);
            JSONObject r = new JSONObject();
            r.put("courseInfo", info);
            return r;
        });
        // a custom plan from the questionnaire's answers, kept in the user's customPlans (one per custom course)
        StandInServer.Route create = (req, userId) -> {
            s.user(userId);
            JSONObject plan = pick(req, "customizationCourseId", "courseKind", "subCourseKind", "type");
            JSONObject answers = new JSONObject(true);
            answers.putAll(req);
            for (String k : new String[]{"customizationCourseId", "courseKind", "subCourseKind", "type", "openId", "userId",
                    "deviceId", "phoneBrand", "tvBrand", "tvModel", "tvAndroidVersion", "tvResolution"}) {
                answers.remove(k);
            }
            if (plan.getString("customizationCourseId") == null || answers.isEmpty()) {
                throw new Refusal("PARAM_ERROR", "定制信息不完整");
            }
            return pick(CourseRoutes.addCustomPlan(s, userId, plan.getString("customizationCourseId"), answers), "courseId");
        };
        s.route(P + "custom/viscera/course/create.do", create);
        s.route(P + "custom/occident/course/create.do", create);
        // the report page (coach/?userId=&resultId=) and the agreement pages
        s.route("coach/", (req, userId) -> {
            JSONObject ev = evaluation(s.user(userId), req.getString("resultId")), vals = new JSONObject();
            vals.putAll(ev);
            vals.putAll(ev.getJSONObject("userBaseData"));
            String page = e.getString("reportPage");
            for (Map.Entry<String, Object> v : vals.entrySet()) {
                page = page.replace("{" + v.getKey() + "}", String.valueOf(v.getValue()));
            }
            return new Raw(page);
        });
        for (Map.Entry<String, Object> page : s.seed.getJSONObject("pages").entrySet()) {
            s.route(page.getKey(), (req, userId) -> new Raw(page.getValue()));
        }
        // the outside world's clock, for a test: the user's evaluation started the given number of days earlier
        s.route("standin/eval/shift", (req, userId) -> {
            JSONObject ev = s.user(userId).getJSONObject("evaluation");
            ev.put("startDate", LocalDate.parse(ev.getString("startDate")).minusDays(req.getIntValue("days")).toString());
            return null;
        });
    }

    /** evaluationExpr -> the seed questions for that age option and gender ("1" male, "2" female). */
    static Map<String, List<JSONObject>> banks(JSONObject e) {
        Map<String, List<JSONObject>> banks = new LinkedHashMap<>();
        for (Object a : e.getJSONArray("ages")) {
            for (String gender : new String[]{"1", "2"}) {
                List<JSONObject> qs = new ArrayList<>();
                for (Object o : e.getJSONArray("questions")) {
                    JSONObject q = (JSONObject) o;
                    if ((q.get("gender") == null || gender.equals(q.getString("gender")))
                            && ((JSONObject) a).getIntValue("optionValue") >= q.getIntValue("minAge")) {
                        qs.add(q);
                    }
                }
                banks.put("age=" + ((JSONObject) a).getString("optionValue") + "&evaluationCode=EHHE&gender=" + gender, qs);
            }
        }
        return banks;
    }

    static JSONArray genderOptions(JSONObject byGender, String unit) {
        JSONArray out = new JSONArray();
        for (String gender : byGender.keySet()) {
            JSONArray opts = new JSONArray();
            for (Object v : byGender.getJSONArray(gender)) {
                JSONObject o = new JSONObject(true);
                o.put("optionCode", unit + v);
                o.put("optionContent", v + unit);
                o.put("optionValue", String.valueOf(v));
                opts.add(o);
            }
            JSONObject g = new JSONObject(true);
            g.put("gender", gender);
            g.put("options", opts);
            out.add(g);
        }
        return out;
    }

    static JSONObject evaluation(JSONObject user, String resultId) {
        JSONObject ev = user.getJSONObject("evaluation");
        if (ev == null || !ev.getString("resultId").equals(resultId)) {
            throw new Refusal("RESULT_NOT_EXIST", "测评结果不存在");
        }
        return ev;
    }

    /** 1-based day of the plan today. */
    static long today(JSONObject ev) {
        return ChronoUnit.DAYS.between(LocalDate.parse(ev.getString("startDate")), LocalDate.now()) + 1;
    }
}
