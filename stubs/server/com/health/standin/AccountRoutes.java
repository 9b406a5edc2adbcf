// Stand-in server paths for sign-in (SMS gateway, WeChat login backend), the user centre and the auto-renew contract
// (part of the stand-in backend, see StandInServer). A user's exercise records are kept in its JSON under "records":
// {courseId, recordTime "yyyy-MM-dd HH:mm:ss", consumedKcal, quantity (minutes)}; history and period sums come from them.
package com.health.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.health.standin.StandInServer.Refusal;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class AccountRoutes {
    static final String P = UserRoutes.P;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StandInServer s) {
        Map<String, String> smsCodes = new ConcurrentHashMap<>();  // mobile -> the last code sent to it
        Map<String, String> wxCodes = new ConcurrentHashMap<>();   // WeChat login code -> openId
        Map<String, String> wxScans = new ConcurrentHashMap<>();   // a scanned and confirmed QR's text -> its login code
        Random random = new Random();
        // the SMS gateway: a code per phone, printed as a gateway for developers would
        s.route(P + "user/sms/code/send.do", (req, userId) -> {
            String mobile = req.getString("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new Refusal("MOBILE_ERROR", "手机号格式错误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(mobile, code);
            System.out.println("[stand-in sms] " + mobile + " 验证码 " + code);
            return null;
        });
        // phone login: the phone's user, or a new one for a new phone
        s.route(P + "user/mobile/login.do", (req, userId) -> {
            String mobile = checkCode(smsCodes, req);
            JSONObject u = byKey(s, "mobile", mobile);
            if (u == null) {
                u = UserRoutes.newUser(s, req.getString("deviceId"));
                u.put("mobile", mobile);
            }
            return signedIn(u);
        });
        s.route(P + "course/wechat/sdk/ticket/find.do", (req, userId) -> {
            JSONObject r = new JSONObject();
            r.put("ticket", s.newId("TICKET"));
            return r;
        });
        // the WeChat sign-in service's poll (the SDK's long poll): a QR's login code once a phone has scanned and confirmed it
        s.route("wechat/qrconnect", (req, userId) -> {
            JSONObject r = new JSONObject();
            r.put("code", wxScans.remove(String.valueOf(req.getString("qr"))));
            return r;
        });
        // WeChat login: the code's WeChat account; a phone must be bound ("0") until its user has one
        s.route(P + "user/wechat/code/login.do", (req, userId) -> {
            String openId = wxCodes.remove(String.valueOf(req.getString("code")));
            if (openId == null) {
                throw new Refusal("WECHAT_CODE_ERROR", "微信授权已失效");
            }
            JSONObject u = byKey(s, "wxOpenId", openId);
            if (u == null) {
                u = UserRoutes.newUser(s, req.getString("deviceId"));
                u.put("wxOpenId", openId);
                u.put("username", wechatAccount(s, openId).getString("nickname"));
            }
            JSONObject r = signedIn(u);
            r.put("bindMobileStatus", u.getString("mobile") == null ? "0" : "1");
            return r;
        });
        // binding a phone to the WeChat user: a phone that has a user already takes the WeChat account over
        s.route(P + "user/wechat/mobile/bind.do", (req, userId) -> {
            String mobile = checkCode(smsCodes, req);
            JSONObject u = s.user(userId), owner = byKey(s, "mobile", mobile);
            if (owner != null && owner != u) {
                owner.put("wxOpenId", u.get("wxOpenId"));
                s.users.remove(userId);
                u = owner;
            }
            u.put("mobile", mobile);
            return signedIn(u);
        });
        s.route(P + "user/info/find.do", (req, userId) -> UserRoutes.pick(s.user(userId), "userId", "username", "avatar",
                "userType", "mobile", "vipStatus", "beginTime", "endTime", "agreementStatus"));
        // the courses of the user's records, the latest first
        s.route(P + "standard/course/history/record/find.do", (req, userId) -> {
            List<JSONObject> records = records(s.user(userId));
            records.sort((a, b) -> b.getString("recordTime").compareTo(a.getString("recordTime")));
            Set<String> seen = new LinkedHashSet<>();
            JSONArray list = new JSONArray();
            for (JSONObject rec : records) {
                if (seen.add(rec.getString("courseId"))) {
                    for (Object c : s.seed.getJSONArray("courses")) {
                        if (rec.getString("courseId").equals(((JSONObject) c).getString("courseId"))) {
                            JSONObject course = UserRoutes.pick((JSONObject) c, "courseId", "courseName", "courseType", "imageUrl",
                                    "videoMinute", "consumeKcal");
                            course.put("exerciseDate", rec.getString("recordTime").substring(0, 10));
                            list.add(course);
                        }
                    }
                }
            }
            JSONObject r = new JSONObject();
            r.put("historyRecordList", list);
            return r;
        });
        // the sums of the records in a period: "1"/"5" today, "2" this week, "3" this month, "4" all
        s.route(P + "course/exercise/record/find.do", (req, userId) -> {
            LocalDate today = LocalDate.now();
            String period = String.valueOf(req.getString("exerciseRecordTime"));
            LocalDate from = period.matches("[15]") ? today : "2".equals(period) ? today.with(DayOfWeek.MONDAY)
                    : "3".equals(period) ? today.withDayOfMonth(1) : "4".equals(period) ? LocalDate.MIN : null;
            if (from == null) {
                throw new Refusal("PARAM_ERROR", "统计周期错误");
            }
            int count = 0, kcal = 0, max = 0;
            double minutes = 0;
            for (JSONObject rec : records(s.user(userId))) {
                if (!LocalDateTime.parse(rec.getString("recordTime"), TIME).toLocalDate().isBefore(from)) {
                    count++;
                    kcal += rec.getIntValue("consumedKcal");
                    max = Math.max(max, rec.getIntValue("consumedKcal"));
                    minutes += rec.getDoubleValue("quantity");
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("sumConsumedKcal", String.valueOf(kcal));
            data.put("moduleCount", String.valueOf(count));
            data.put("sumQuantity", String.valueOf(Math.round(minutes)));
            data.put("maxConsumer", String.valueOf(max));
            JSONObject r = new JSONObject();
            r.put("totalCourseData", data);
            return r;
        });
        // cancelling the auto-renew contract ("2" = signed)
        s.route("v3/ai/sports/coach/alipay/agreement/unsign.do", (req, userId) -> {
            JSONObject u = s.user(userId);
            if (!"2".equals(u.getString("agreementStatus"))) {
                throw new Refusal("AGREEMENT_NOT_EXIST", "未开通自动续费");
            }
            u.remove("agreementStatus");
            return null;
        });

        // the outside world, for tests: the code on the phone's screen, a WeChat account confirming its scan of a QR,
        // records the players would have kept, a contract signed on the payment side
        s.route("standin/sms", (req, userId) -> {
            JSONObject r = new JSONObject();
            r.put("code", smsCodes.get(req.getString("mobile")));
            return r;
        });
        s.route("standin/wechat/confirm", (req, userId) -> {
            String code = s.newId("WXCODE");
            wxCodes.put(code, wechatAccount(s, req.getString("openId")).getString("openId"));
            wxScans.put(req.getString("qr"), code);
            JSONObject r = new JSONObject();
            r.put("code", code);
            return r;
        });
        s.route("standin/user/records", (req, userId) -> {
            JSONObject u = s.user(userId);
            u.getJSONArray("records").addAll(req.getJSONArray("records"));
            return null;
        });
        s.route("standin/user/agreement", (req, userId) -> {
            s.user(userId).put("agreementStatus", "2");
            return null;
        });
    }

    static String checkCode(Map<String, String> smsCodes, JSONObject req) {
        String mobile = req.getString("mobile");
        if (mobile == null || !smsCodes.remove(mobile, String.valueOf(req.getString("verifyCode")))) {
            throw new Refusal("VERIFY_CODE_ERROR", "验证码错误");
        }
        return mobile;
    }

    static JSONObject byKey(StandInServer s, String key, String value) {
        for (JSONObject u : s.users.values()) {
            if (value.equals(u.getString(key))) {
                return u;
            }
        }
        return null;
    }

    static JSONObject wechatAccount(StandInServer s, String openId) {
        for (Object o : s.seed.getJSONArray("wechatAccounts")) {
            if (((JSONObject) o).getString("openId").equals(openId)) {
                return (JSONObject) o;
            }
        }
        throw new Refusal("WECHAT_ACCOUNT_NOT_EXIST", "微信账号不存在");
    }

    static JSONObject signedIn(JSONObject u) {
        return UserRoutes.pick(u, "userId", "registerId", "avatar", "userType", "mobile");
    }

    static List<JSONObject> records(JSONObject u) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : u.getJSONArray("records")) {
            list.add((JSONObject) o);
        }
        return list;
    }
}
