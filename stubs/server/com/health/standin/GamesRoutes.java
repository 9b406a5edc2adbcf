// Stand-in server paths for the street dance, the rhythm master and the speed challenge (part of the stand-in backend,
// see StandInServer): each module's video and keypoint windows (stubs/data/games.json, keyed by the catalogue's
// moduleIds), their saves (kept as the user's "records"), the rhythm ads, the racer's courses, races and achievements,
// and the storage of the dance's follow screenshots (the qiniu cloud storage: upload tokens, uploads, files).
package com.health.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class GamesRoutes {
    static void register(StandInServer s) {
        String base = s.seed.getString("mediaBase");
        for (String kind : new String[]{"dances", "rhythms"}) {
            for (String id : s.seed.getJSONObject(kind).keySet()) {
                byte[] video = MediaRoutes.mp4(s.seed.getJSONObject(kind).getJSONObject(id).getIntValue("seconds") * 1000L);
                s.route("media/" + id + ".mp4", (req, userId) -> new StandInServer.Raw(video));
            }
        }
        // the rhythm tips, a plain zip the SDK unpacks into the video cache
        byte[] tips = MediaRoutes.zip(false, "tips_ok.mp3", MediaRoutes.mp3(), "tips_profect.mp3", MediaRoutes.mp3(), "tips_error.mp3", MediaRoutes.mp3());
        s.route("media/rhythm_tips.zip", (req, userId) -> new StandInServer.Raw(tips));

        s.route("v1/course/street/dance/module/execute.do", (req, userId) -> course(s, req, "dances", base));
        s.route("v3/rhythm/talent/module/execute.do", (req, userId) -> {
            JSONObject r = course(s, req, "rhythms", base);
            r.put("commonResourceBackUrl", base + "rhythm_tips.zip");
            return r;
        });
        s.route("v1/course/street/dance/consume/save.do", (req, userId) -> save(s, userId, req, req.getJSONObject("streetDanceConsume"), 1));
        // the rhythm view sends 1000 times the course's kcal, as cal
        s.route("v3/rhythm/talent/module/save/consume.do", (req, userId) -> save(s, userId, req, req.getJSONObject("rhythmTalentConsumeBean"), 1000));
        s.route("v3/rhythm/talent/advertisement/list/find.do", (req, userId) -> {
            s.user(userId);
            return s.seed.getJSONObject("advertisements");
        });
        // a saved session's share page, the result screens' QR code: its screenshots kept by the storage
        s.route("share/record.do", (req, userId) -> {
            JSONObject rec = (JSONObject) s.user(req.getString("userId")).getJSONArray("records").get(req.getIntValue("index"));
            StringBuilder shots = new StringBuilder();
            for (Object o : rec.getJSONArray("followScreenshots") != null ? rec.getJSONArray("followScreenshots") : new JSONArray()) {
                String[] f = o.toString().split("\\?");
                shots.append("<img src=\"").append(base.replace("media/", "qiniu/file?key=")).append(f[0])
                        .append("\" width=\"").append(f[2]).append("\" height=\"").append(f[3]).append("\">");
            }
            return new StandInServer.Raw("<html><body>" + rec.getString("courseName") + " " + rec.getIntValue("consumedKcal") + "千卡" + shots + "</body></html>");
        });
        // the storage of the players' screenshots: upload tokens (an hour), the files a valid token uploads kept by key
        Map<String, Long> tokens = new ConcurrentHashMap<>();
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        // a token and its life (s) beside resData: the SDK reads them from the whole answer
        s.route("common/upload/token.do", (req, userId) -> {
            // The token is a random id that this stub remembers for an hour and checks on upload
            // only by looking it up. The cloud storage's own upload tokens instead carry an access
            // key, a signature and an encoded upload policy, and the storage checks them by that
            // signature.
            String token = s.newId("UPTOKEN");
            tokens.put(token, System.currentTimeMillis() + 3600_000L);
            return new StandInServer.Raw(new JSONObject(true).fluentPut("resData", new JSONObject().fluentPut("retCode", "SUCCESS"))
                    .fluentPut("uploadToken", token).fluentPut("expires", 3600));
        });
        // an upload (the file base64 in "file"), answered as the storage does: key, hash, image size, file size
        s.route("qiniu/upload", (req, userId) -> {
            if (tokens.getOrDefault(String.valueOf(req.getString("token")), 0L) < System.currentTimeMillis()) {
                return new StandInServer.Raw(new JSONObject().fluentPut("error", "expired token"));
            }
            byte[] file = Base64.getDecoder().decode(req.getString("file"));
            files.put(req.getString("key"), file);
            BufferedImage image;
            try {
                image = ImageIO.read(new ByteArrayInputStream(file));
            } catch (IOException e) {
                image = null;
            }
            return new StandInServer.Raw(new JSONObject(true).fluentPut("key", req.getString("key")).fluentPut("hash", etag(file))
                    .fluentPut("width", image == null ? 0 : image.getWidth()).fluentPut("height", image == null ? 0 : image.getHeight())
                    .fluentPut("fsize", file.length));
        });
        s.route("qiniu/file", (req, userId) -> {
            byte[] file = files.get(String.valueOf(req.getString("key")));
            if (file == null) {
                throw new StandInServer.Refusal("FILE_NOT_EXIST", "文件不存在");
            }
            return new StandInServer.Raw(file);
        });

        // the speed challenge: the racer's courses with the user's best, a course's star lines, the races kept per user
        JSONObject racer = s.seed.getJSONObject("racer");
        s.route(UserRoutes.P + "racer/index/find.do", (req, userId) -> {
            JSONObject u = s.user(userId);
            JSONArray list = new JSONArray();
            for (Object o : racer.getJSONArray("modules")) {
                JSONObject m = (JSONObject) o, c = UserRoutes.pick(m, "moduleId", "moduleName");
                long best = 0;
                int level = 0;
                for (JSONObject race : races(u, m.getString("moduleId"))) {
                    best = Math.max(best, race.getLongValue("fraction"));
                    level = Math.max(level, race.getIntValue("level"));
                }
                c.put("topFraction", best);
                // 1 not yet played, then 2..4 for the best of one to three stars
                c.put("carryOutLevel", races(u, m.getString("moduleId")).isEmpty() ? 1 : level + 1);
                list.add(c);
            }
            JSONObject r = UserRoutes.pick(racer, "racerId", "racerNameImageUrl", "imageUrl");
            r.put("avatar", u.getString("avatar"));
            r.put("racerModuleInfoList", list);
            return r;
        });
        s.route("v3/racer/module/action/execute.do", (req, userId) -> {
            s.user(userId);
            JSONObject m = racerModule(racer, req);
            JSONObject r = UserRoutes.pick(m, "moduleId", "totalFraction");
            r.put("racerId", racer.getString("racerId"));
            // the highest level: one per star line
            r.put("topLevel", String.valueOf(m.getJSONArray("stars").size()));
            // the course's length in seconds, as the view counts it down
            r.put("millisecond", m.getIntValue("seconds"));
            JSONArray nodes = new JSONArray();
            for (Object f : m.getJSONArray("stars")) {
                nodes.add(new JSONObject(true).fluentPut("nodeNum", nodes.size() + 1).fluentPut("fraction", f));
            }
            r.put("nodeAxis", nodes);
            return r;
        });
        // a race run to its end: kept, and the achievement levels it reached answered
        s.route("v3/racer/module/consume/save.do", (req, userId) -> {
            JSONObject u = s.user(userId);
            JSONArray races = u.getJSONArray("races");
            List<JSONObject> before = achievements(s, u);
            JSONObject race = UserRoutes.pick(req, "racerId", "fraction", "level");
            race.put("moduleId", racerModule(racer, req.getJSONObject("racerConsumeModuleInfo")).getString("moduleId"));
            race.put("recordDate", StandInServer.now());
            races.add(race);
            JSONArray reached = new JSONArray();
            List<JSONObject> after = achievements(s, u);
            for (int i = 0; i < after.size(); i++) {
                if (after.get(i).getIntValue("completeNumber") > before.get(i).getIntValue("completeNumber")
                        && after.get(i).getIntValue("completeNumber") == after.get(i).getIntValue("needCompleteNumber")) {
                    reached.add(after.get(i));
                }
            }
            return new JSONObject().fluentPut("achievementLevelInfoList", reached);
        });
        // the user's three best races of the racer, and every achievement with its levels
        s.route(UserRoutes.P + "racer/fraction/find.do", (req, userId) -> {
            JSONObject u = s.user(userId);
            List<JSONObject> best = races(u, null);
            best.removeIf(r -> !r.getString("racerId").equals(req.getString("racerId")));
            best.sort((a, b) -> Long.compare(b.getLongValue("fraction"), a.getLongValue("fraction")));
            JSONArray top = new JSONArray();
            for (JSONObject r : best.subList(0, Math.min(3, best.size()))) {
                top.add(new JSONObject(true).fluentPut("fraction", r.getString("fraction")).fluentPut("recordDate", r.getString("recordDate")).fluentPut("sort", String.valueOf(top.size() + 1)));
            }
            JSONArray list = new JSONArray();
            List<JSONObject> levels = achievements(s, u);
            for (Object o : s.seed.getJSONArray("racerAchievements")) {
                JSONObject a = UserRoutes.pick((JSONObject) o, "achievementName", "imageUrl");
                a.put("achievementLevelInfoVOList", levels.subList(0, ((JSONObject) o).getJSONArray("levels").size()));
                levels = levels.subList(((JSONObject) o).getJSONArray("levels").size(), levels.size());
                list.add(a);
            }
            return new JSONObject(true).fluentPut("racerFractionList", top).fluentPut("achievementInfoList", list);
        });
    }

    /** The storage's hash of a file: 0x16 and the SHA-1 of a file of one 4 MB block, else 0x96 and the SHA-1 of the blocks'
     *  SHA-1s; URL-safe base64. */
    static String etag(byte[] file) {
        try {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            byte[] sha = null;
            int blocks = 0;
            for (int i = 0; i == 0 || i < file.length; i += 4 << 20, blocks++) {
                MessageDigest one = MessageDigest.getInstance("SHA-1");
                one.update(file, i, Math.min(4 << 20, file.length - i));
                all.update(sha = one.digest());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(blocks == 1 ? 0x16 : 0x96);
            out.write(blocks == 1 ? sha : all.digest());
            return Base64.getUrlEncoder().encodeToString(out.toByteArray());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A dance or rhythm module as the players read it: its video, coach and the windows around each keypoint. */
    private static JSONObject course(StandInServer s, JSONObject req, String kind, String base) {
        s.user(req.getString("userId"));
        JSONObject m = s.seed.getJSONObject(kind).getJSONObject(req.getString("moduleId"));
        if (m == null || !m.getString("courseId").equals(req.getString("courseId"))) {
            throw new StandInServer.Refusal("MODULE_NOT_EXIST", "课程不存在");
        }
        String name = null;
        for (Object o : s.seed.getJSONArray("courses")) {
            for (Object d : ((JSONObject) o).getJSONArray("days")) {
                name = ((JSONObject) d).getString("moduleId").equals(req.getString("moduleId")) ? ((JSONObject) d).getString("moduleName") : name;
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("courseId", m.getString("courseId"));
        r.put("moduleId", req.getString("moduleId"));
        r.put("moduleType", req.getString("moduleType"));
        r.put("moduleName", name);
        r.put("moduleDifficulty", m.getString("difficulty"));
        r.put("calorie", m.getIntValue("calorie"));
        r.put("videoMinute", Math.round(m.getIntValue("seconds") / 0.6) / 100.0);
        r.put("videoUrl", base + req.getString("moduleId") + ".mp4");
        String img = base.replace("media/", "img/");
        r.put("coachInfo", new JSONObject(true).fluentPut("coachName", m.getString("coach")).fluentPut("coachBgImageKey", img + "coach_" + m.getString("coach") + ".png"));
        JSONArray frames = new JSONArray();
        for (Object o : m.getJSONArray("frames")) {
            JSONObject f = (JSONObject) o, move = s.seed.getJSONObject("moves").getJSONObject(f.getString("move"));
            JSONObject frame = new JSONObject(true);
            frame.put("seq", frames.size() + 1);
            frame.put("keyWords", f.getString("move"));
            frame.put("currentFrameMillisecond", f.getLongValue("ms"));
            frame.put("beforeValidFrameMillisecond", f.getLongValue("ms") - 1000);
            frame.put("afterValidFrameMillisecond", f.getLongValue("ms") + 1000);
            frame.put("imgUrl", img + "move_" + frames.size() + ".png");
            frame.put("standardConditions", new JSONArray().fluentAdd(move));
            frames.add(frame);
        }
        r.put("frameCount", frames.size());
        r.put("danceFrames", frames);
        return r;
    }

    /** A dance or rhythm save as a record of the user's ("records"), its prompt and share page. */
    private static Object save(StandInServer s, String userId, JSONObject req, JSONObject module, int calPerKcal) {
        req.put("consumedKcal", Math.round(req.getDoubleValue("consumedCal") / calPerKcal));
        // the players date a save by day ("yyyyMMdd") or not at all: the record is stamped now
        req.remove("recordDate");
        JSONObject r = (JSONObject) MediaRoutes.save(s, userId, req, module, "moduleId");
        JSONArray records = s.user(userId).getJSONArray("records");
        int index = records.size() - 1;
        records.getJSONObject(index).put("followScreenshots", req.getJSONArray("followScreenshots"));
        r.put("qrCodeUrl", s.seed.getString("mediaBase").replace("media/", "share/record.do?userId=" + userId + "&index=" + index));
        return r;
    }

    private static JSONObject racerModule(JSONObject racer, JSONObject req) {
        for (Object o : racer.getJSONArray("modules")) {
            if (((JSONObject) o).getString("moduleId").equals(req.getString("moduleId"))) {
                return (JSONObject) o;
            }
        }
        throw new StandInServer.Refusal("MODULE_NOT_EXIST", "课程不存在");
    }

    private static List<JSONObject> races(JSONObject u, String moduleId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : u.getJSONArray("races")) {
            if (moduleId == null || moduleId.equals(((JSONObject) o).getString("moduleId"))) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    /** Every achievement level in the seed's order, counted from the user's races. */
    private static List<JSONObject> achievements(StandInServer s, JSONObject u) {
        List<JSONObject> levels = new ArrayList<>();
        for (Object o : s.seed.getJSONArray("racerAchievements")) {
            JSONObject a = (JSONObject) o;
            int done = 0;
            for (JSONObject r : races(u, null)) {
                done += "races".equals(a.getString("count")) || r.getIntValue("level") == 3 ? 1 : 0;
            }
            for (Object l : a.getJSONArray("levels")) {
                JSONObject level = ((JSONObject) l).clone();
                level.put("imageUrl", a.getString("imageUrl"));
                level.put("completeNumber", Math.min(done, level.getIntValue("needCompleteNumber")));
                levels.add(level);
            }
        }
        return levels;
    }
}
