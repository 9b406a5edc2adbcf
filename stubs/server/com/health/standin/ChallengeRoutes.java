// Stand-in server paths for the challenges (part of the stand-in backend, see StandInServer): the hub, the week and
// all-time rankings (ranked from the results all users saved), the paged records, a challenge's detail, a module's
// actions with the pose conditions that count their reps, and media (stubs/data/challenge.json; packages served plain,
// as the SDK unpacks challenge media undecoded), and the result saves, kept per user under "challengeResults".
package com.health.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ChallengeRoutes {
    static final String P = UserRoutes.P + "challenge/";
    // the public package: the session's sounds by the names the app asks for; its first file marks it cached
    private static final String[] PUBLIC = {"过渡.mp3", "唤醒提示.mp3", "讲解背景音乐.mp3", "训练背景音乐.mp3", "倒计时.mp3",
            "动作正确.mp3", "最后5秒.mp3", "加油.mp3", "开始唤醒.mp3", "结束-完成挑战.mp3", "结束-继续加油.mp3"};

    static void register(StandInServer s) {
        String base = s.seed.getString("mediaBase");
        List<Object> pub = new ArrayList<>();
        for (String n : PUBLIC) {
            Collections.addAll(pub, n, MediaRoutes.mp3());
        }
        byte[] publicZip = MediaRoutes.zip(false, pub.toArray());
        s.route("media/challenge_public.zip", (req, userId) -> new StandInServer.Raw(publicZip));
        for (Object o : s.seed.getJSONArray("challenges")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("instructionalUrl").endsWith(c.getString("challengeId") + ".mp4")) {
                byte[] intro = MediaRoutes.mp4(5000);
                s.route("media/" + c.getString("challengeId") + ".mp4", (req, userId) -> new StandInServer.Raw(intro));
            }
            for (Object m : c.getJSONArray("modules")) {
                for (Object n : ((JSONObject) m).getJSONArray("nodes")) {
                    String a = ((JSONObject) n).getString("actionId");
                    byte[] zip = MediaRoutes.zip(false, a + ".mp4", MediaRoutes.mp4(2000), a + ".mp3", MediaRoutes.mp3());
                    s.route("media/" + a + ".zip", (req, userId) -> new StandInServer.Raw(zip));
                }
            }
        }

        // the hub: the user's sums, this week's ranking row, the challenges with how many users took them
        s.route(P + "index.do", (req, userId) -> {
            JSONObject u = s.user(userId);
            JSONObject week = ranking(s, userId, monday().toString(), 10);
            JSONObject r = new JSONObject(true);
            r.put("motionData", stats(results(u, "")));
            r.put("mineCrunchyInfo", week.get("mineChallengeRankingInfo"));
            r.put("crunchyInfoList", week.get("challengeRankingInfoList"));
            JSONArray list = new JSONArray();
            for (Object o : s.seed.getJSONArray("challenges")) {
                JSONObject c = UserRoutes.pick((JSONObject) o, "challengeId", "challengeName", "imageUrl");
                c.put("memberCount", members(s, c.getString("challengeId")).size());
                list.add(c);
            }
            r.put("challengeInfoList", list);
            return r;
        });
        s.route(P + "ranking/list.do", (req, userId) -> {
            s.user(userId);
            JSONObject r = new JSONObject(true);
            r.put("weekChallengeRankingInfo", ranking(s, userId, monday().toString(), req.getIntValue("pageSize")));
            r.put("totalChallengeRankingInfo", ranking(s, userId, "", req.getIntValue("pageSize")));
            return r;
        });
        // the user's results, latest first, one page
        s.route(P + "record/find.do", (req, userId) -> {
            List<JSONObject> all = results(s.user(userId), "");
            int num = req.getIntValue("pageNum"), size = req.getIntValue("pageSize");
            if (num < 1 || size < 1) {
                throw new StandInServer.Refusal("PARAM_ERROR", "参数错误");
            }
            all.sort((a, b) -> b.getString("recordTime").compareTo(a.getString("recordTime")));
            JSONArray page = new JSONArray();
            for (JSONObject res : all.subList(Math.min((num - 1) * size, all.size()), Math.min(num * size, all.size()))) {
                JSONObject row = stats(Collections.singletonList(res));
                row.remove("frequency");
                row.putAll(UserRoutes.pick(challenge(s, res.getString("challengeId")), "challengeName", "imageUrl"));
                row.put("recordDate", res.getString("recordTime").substring(0, 16));
                page.add(row);
            }
            JSONObject r = new JSONObject(true);
            r.put("total", all.size());
            r.put("challengeRecordList", page);
            return r;
        });
        // a challenge: its modules with the user's progress, the module reached, the users who took it
        s.route(P + "info/find.do", (req, userId) -> {
            List<JSONObject> mine = results(s.user(userId), "");
            JSONObject c = challenge(s, req.getString("challengeId"));
            JSONObject r = UserRoutes.pick(c, "challengeId", "challengeName", "instructionalUrl", "introduce");
            JSONArray modules = c.getJSONArray("modules"), list = new JSONArray();
            JSONObject latest = null;
            for (Object o : modules) {
                JSONObject m = UserRoutes.pick((JSONObject) o, "challengeModuleId", "challengeModuleName", "imageUrl");
                int done = 0;
                for (JSONObject res : mine) {
                    if (res.getString("moduleId").equals(m.getString("challengeModuleId"))) {
                        m.put("startChallenges", true);
                        done += res.getBooleanValue("finish") ? 1 : 0;
                        latest = latest == null || res.getString("recordTime").compareTo(latest.getString("recordTime")) >= 0 ? res : latest;
                    }
                }
                m.put("completeCount", done);
                list.add(m);
            }
            if (latest != null) {
                // the latest module again, or the next one when it was finished
                int i = modules.indexOf(module(c, latest.getString("moduleId")));
                i = latest.getBooleanValue("finish") && i + 1 < modules.size() ? i + 1 : i;
                r.put("lastChallengeModuleId", modules.getJSONObject(i).getString("challengeModuleId"));
            }
            r.put("challengeModuleInfoList", list);
            JSONArray users = new JSONArray();
            for (JSONObject u : members(s, c.getString("challengeId"))) {
                users.add(UserRoutes.pick(u, "username", "avatar", "gender", "vipStatus"));
            }
            r.put("challengeUserInfoList", users);
            return r;
        });

        // a module's actions in order, with the packages that hold their media
        s.route("v3/challenge/module/action/execute.do", (req, userId) -> {
            s.user(userId);
            JSONObject c = challenge(s, req.getString("challengeId"));
            JSONObject m = module(c, req.getString("moduleId"));
            JSONObject r = new JSONObject(true);
            r.put("challengeId", c.getString("challengeId"));
            r.put("moduleId", m.getString("challengeModuleId"));
            r.put("moduleBgImageUrl", m.getString("imageUrl"));
            r.put("publicResourceZipUrl", base + "challenge_public.zip");
            JSONArray nodes = new JSONArray();
            int[] kcal = new int[3];
            for (Object o : m.getJSONArray("nodes")) {
                JSONObject n = ((JSONObject) o).clone();
                String a = n.getString("actionId");
                n.put("nodeNum", nodes.size() + 1);
                n.put("actionCode", a);
                n.put("keyFrames", s.seed.getJSONObject("challengeKeyFrames").get(n.getString("keyFrames")));
                n.put("zipUrl", base + a + ".zip");
                n.put("actionVideo", MediaRoutes.entity(a + ".mp4", "VIDEO"));
                n.put("explainAudio", Collections.singletonList(MediaRoutes.entity(a + ".mp3", "AUDIO")));
                n.put("transitionAudio", MediaRoutes.entity(PUBLIC[0], "AUDIO"));
                n.put("lastFiveSecondAudio", MediaRoutes.entity("最后5秒.mp3", "AUDIO"));
                n.put("encourageAudio", MediaRoutes.entity("加油.mp3", "AUDIO"));
                kcal[0] += n.getIntValue("consumableKcal");
                kcal["1".equals(n.getString("exerciseKind")) ? 1 : 2] += n.getIntValue("consumableKcal");
                nodes.add(n);
            }
            r.put("consumableKcal", kcal[0]);
            r.put("aerobicKcal", kcal[1]);
            r.put("anaerobicKcal", kcal[2]);
            r.put("actionCount", nodes.size());
            r.put("nodeAxis", nodes);
            return r;
        });
        // a session's result: what it did against the module's target
        s.route("v3/challenge/module/consume/save.do", (req, userId) -> {
            JSONObject u = s.user(userId);
            JSONObject c = challenge(s, req.getString("challengeId"));
            JSONObject done = req.getJSONObject("challengeConsumeModule");
            JSONObject m = module(c, done.getString("moduleId"));
            int target = 0;
            for (Object n : m.getJSONArray("nodes")) {
                target += ((JSONObject) n).getIntValue("actionCounter");
            }
            JSONObject res = new JSONObject(true);
            res.put("challengeId", c.getString("challengeId"));
            res.put("moduleId", m.getString("challengeModuleId"));
            // the day the session was done, as the app dates it (yyyyMMdd)
            String now = StandInServer.now(), day = req.getString("recordDate");
            res.put("recordTime", day == null ? now : LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE) + now.substring(10));
            res.put("quantity", req.getDoubleValue("quantity"));
            res.put("consumedKcal", req.getIntValue("consumedKcal"));
            res.put("actionCount", done.getIntValue("actionCount"));
            res.put("target", target);
            res.put("finish", done.getBooleanValue("finish"));
            u.getJSONArray("challengeResults").add(res);
            return null;
        });
    }

    private static LocalDate monday() {
        return LocalDate.now().with(DayOfWeek.MONDAY);
    }

    private static JSONObject challenge(StandInServer s, String id) {
        for (Object o : s.seed.getJSONArray("challenges")) {
            if (((JSONObject) o).getString("challengeId").equals(id)) {
                return (JSONObject) o;
            }
        }
        throw new StandInServer.Refusal("CHALLENGE_NOT_EXIST", "挑战不存在");
    }

    private static JSONObject module(JSONObject c, String id) {
        for (Object o : c.getJSONArray("modules")) {
            if (((JSONObject) o).getString("challengeModuleId").equals(id)) {
                return (JSONObject) o;
            }
        }
        throw new StandInServer.Refusal("MODULE_NOT_EXIST", "挑战关卡不存在");
    }

    /** A user's results saved since a date ("" for all), in the order saved. */
    private static List<JSONObject> results(JSONObject u, String since) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : u.getJSONArray("challengeResults")) {
            if (((JSONObject) o).getString("recordTime").compareTo(since) >= 0) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    private static List<JSONObject> members(StandInServer s, String challengeId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            if (results(u, "").stream().anyMatch(r -> r.getString("challengeId").equals(challengeId))) {
                list.add(u);
            }
        }
        return list;
    }

    private static JSONObject stats(List<JSONObject> results) {
        double minutes = 0;
        int kcal = 0, actions = 0, target = 0;
        for (JSONObject r : results) {
            minutes += r.getDoubleValue("quantity");
            kcal += r.getIntValue("consumedKcal");
            actions += r.getIntValue("actionCount");
            target += r.getIntValue("target");
        }
        JSONObject o = new JSONObject(true);
        o.put("challengeMinute", BigDecimal.valueOf(minutes).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        o.put("consumableKcal", String.valueOf(kcal));
        o.put("completionAction", String.valueOf(actions));
        o.put("completionRate", String.valueOf(target == 0 ? 0 : Math.min(100, actions * 100 / target)));
        o.put("frequency", String.valueOf(results.size()));
        return o;
    }

    /** The users with results since a date, most actions first (then most kcal); the asking user's own row. */
    private static JSONObject ranking(StandInServer s, String userId, String since, int size) {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject mine = null;
        for (JSONObject u : s.users.values()) {
            List<JSONObject> rs = results(u, since);
            if (!rs.isEmpty()) {
                JSONObject row = stats(rs);
                row.remove("frequency");
                row.putAll(UserRoutes.pick(u, "username", "avatar", "gender", "vipStatus"));
                mine = u.getString("userId").equals(userId) ? row : mine;
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt((JSONObject r) -> -r.getIntValue("completionAction")).thenComparingInt(r -> -r.getIntValue("consumableKcal")));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("ranking", i + 1);
        }
        JSONObject r = new JSONObject(true);
        if (!since.isEmpty()) {
            r.put("weekStartTime", since);
            r.put("weekEndTime", monday().plusDays(6).toString());
        }
        r.put("mineChallengeRankingInfo", mine == null ? null : mine.clone());
        r.put("challengeRankingInfoList", new ArrayList<>(rows.subList(0, Math.min(size, rows.size()))));
        return r;
    }
}
