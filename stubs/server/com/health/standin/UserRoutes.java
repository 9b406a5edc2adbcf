// Stand-in server paths for devices, users and the app's start (part of the stand-in backend, see StandInServer).
package com.health.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class UserRoutes {
    static final String P = "v3/ai/sports/coach/";

    static void register(StandInServer s) {
        registerAnalytics(s);
        // a new anonymous user, bound to the device that asks
        s.route(P + "user/init.do", (req, userId) -> {
            JSONObject u = newUser(s, req.getString("deviceId"));
            s.devices.put(req.getString("deviceId"), u);
            return pick(u, "userId", "userType", "registerId", "avatar");
        });
        // start (1) and exit (2) of the app
        s.route(P + "user/entry/action.do", (req, userId) -> {
            s.user(userId).getJSONArray("entries").add(req.getInteger("entryAction"));
            return null;
        });
        // the player and surface that suit the device: the first rule whose manufacturer matches, else the default
        s.route("v3/palyer/info/find.do", (req, userId) -> {
            JSONObject chosen = null;
            for (Object o : s.seed.getJSONArray("players")) {
                JSONObject rule = (JSONObject) o;
                String m = rule.getString("manufacturer");
                if (chosen == null && ("*".equals(m) || m.equalsIgnoreCase(req.getString("manufacturer")))) {
                    chosen = rule;
                }
            }
            JSONObject r = new JSONObject();
            r.put("playVo", pick(chosen, "playerName", "playerType", "drawName", "drawType"));
            return r;
        });
        // the users exercising now: those with a record saved today (time: their latest, in ms), their count
        s.route(P + "user/just/exercise.do", (req, userId) -> {
            JSONArray list = new JSONArray();
            String today = StandInServer.now().substring(0, 10);
            for (JSONObject u : s.users.values()) {
                long time = u.getJSONArray("records").stream().map(o -> (JSONObject) o).filter(r -> r.getString("recordTime").startsWith(today))
                        .mapToLong(r -> r.getDate("recordTime").getTime()).max().orElse(0);
                if (time > 0) {
                    list.add(pick(u, "userId", "gender", "avatar", "vipStatus").fluentPut("userName", u.getString("username")).fluentPut("time", time));
                }
            }
            JSONObject r = new JSONObject();
            r.put("userCount", String.valueOf(list.size()));
            r.put("userInfoList", list);
            return r;
        });
    }

    static void registerAnalytics(StandInServer s) {
        // the analytics collector: its own flat body and {resultCode, message, data} answer
        s.route("v1/event/report.do", (req, userId) -> {
            JSONArray got = req.getJSONArray("eventData");
            if (got == null || req.getString("appId") == null || req.getString("deviceId") == null) {
                return new StandInServer.Raw(JSONObject.parseObject("{\"resultCode\":\"1\",\"message\":\"bad report\"}"));
            }
            for (Object e : got) {
                JSONObject ev = (JSONObject) e;
                ev.put("deviceId", req.getString("deviceId"));
                s.events.add(ev);
            }
            JSONObject r = new JSONObject(true);
            r.put("resultCode", "0");
            r.put("message", "ok");
            r.put("data", String.valueOf(got.size()));
            return new StandInServer.Raw(r);
        });
    }

    static JSONObject newUser(StandInServer s, String deviceId) {
        JSONObject u = new JSONObject(true);
        u.put("userId", s.newId("U"));
        u.put("userType", "1");
        u.put("registerId", deviceId);
        u.put("avatar", "");
        u.put("username", "用户" + u.getString("userId").substring(1));
        u.put("vipStatus", "1");
        u.put("deviceId", deviceId);
        // what the user keeps: app entries, course records, custom plans, races, challenge results
        for (String kept : new String[]{"entries", "records", "customPlans", "races", "challengeResults"}) {
            u.put(kept, new JSONArray());
        }
        s.users.put(u.getString("userId"), u);
        return u;
    }

    static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            o.put(k, from.get(k));
        }
        return o;
    }
}
