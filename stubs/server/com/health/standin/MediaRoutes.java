// Stand-in server paths for course playback (part of the stand-in backend, see StandInServer): a module's actions and
// media (stubs/data/media.json, keyed by moduleId), the consumption saves (kept per user under "records", the shape AccountRoutes reads) and the media
// host: packages made at start from small placeholder media, zips encoded as the SDK's FileUtils decodes them.
package com.health.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MediaRoutes {
    // the media encoding: each byte raised by a digit of 853/134, the extension appended
    private static final char[] KEY = (BigDecimal.valueOf(853).divide(BigDecimal.valueOf(134), 1024, BigDecimal.ROUND_UP) + "").toCharArray();

    static void register(StandInServer s) {
        JSONObject media = s.seed.getJSONObject("media");
        PoseRoutes.join(media, s.seed.getJSONObject("pose"));
        String base = s.seed.getString("mediaBase");
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("voice_action.zip", zip(true, "group.mp3", mp3(), "1zhuan.mp4", mp4(5000), "jy_one_empty.mp3", mp3()));
        files.put("voice_feedback.zip", zip(true, "左臂抬高.mp3", mp3()));
        files.put("voice_feedback_plain.zip", zip(false, "左臂抬高.mp3", mp3()));
        for (String id : media.keySet()) {
            JSONObject m = media.getJSONObject(id);
            if (m.containsKey("actions")) {
                files.put(pkg(m.getString("bg")), zip(true, m.getString("bg"), mp3()));
                for (Object o : m.getJSONArray("actions")) {
                    JSONObject a = (JSONObject) o;
                    if (!a.getBooleanValue("lost")) {
                        files.put(a.getString("actionId") + ".zip", zip(true, a.getString("actionId") + ".mp4",
                                mp4(a.getLongValue("followMillisecond") / a.getIntValue("exerciseCount"))));
                    }
                }
            } else {
                files.put(id + ".mp4", mp4(m.getIntValue("videoTimeLen") * 1000L));
            }
        }
        files.forEach((name, bytes) -> s.route("media/" + name, (req, userId) -> new StandInServer.Raw(bytes)));

        // a course module's actions in order, with the packages that hold their media; a module of the week of one of
        // the user's custom plans is saved as that plan's (recordConsumeType 1)
        s.route("v4/course/module/action/execute.do", (req, userId) -> {
            JSONObject plan = CourseRoutes.customPlan(s, userId, "courseId", req.getString("courseId"));
            boolean custom = plan != null && Arrays.asList(CourseRoutes.week(s, plan)).contains(req.getString("moduleId"));
            JSONObject m = custom ? media.getJSONObject(req.getString("moduleId")) : module(media, req, "moduleId");
            JSONObject r = new JSONObject(true);
            r.put("courseId", req.getString("courseId"));
            r.put("courseName", courseName(s, userId, req.getString("courseId")));
            r.put("moduleId", req.getString("moduleId"));
            r.put("moduleType", req.getString("moduleType"));
            r.put("recordDate", StandInServer.now());
            r.put("recordConsumeType", custom ? 1 : 0);
            r.put("bgZipUrl", base + pkg(m.getString("bg")));
            r.put("actionVoiceZipUrl", base + "voice_action.zip");
            r.put("voiceFeedbackZipUrl", base + "voice_feedback.zip");
            JSONArray nodes = new JSONArray();
            int kcal = 0, ms = 0;
            for (Object o : m.getJSONArray("actions")) {
                JSONObject n = ((JSONObject) o).clone();
                n.remove("lost");
                n.put("nodeNum", nodes.size() + 1);
                n.put("actionCode", n.getString("actionId"));
                n.put("loopCount", n.getIntValue("exerciseCount"));
                n.put("direction", "1");
                n.put("zipUrl", base + n.getString("actionId") + ".zip");
                n.put("actionVideo", entity(n.getString("actionId") + ".mp4", "VIDEO"));
                n.put("bgAudio", entity(m.getString("bg"), "AUDIO"));
                n.putIfAbsent("postureDetectMillisecondInfoList", new JSONArray());
                kcal += n.getIntValue("consumableKcal");
                ms += n.getIntValue("followMillisecond");
                nodes.add(n);
            }
            r.put("consumableKcal", kcal);
            r.put("videoMillisecond", String.valueOf(ms));
            r.put("actionCount", nodes.size());
            r.put("nodeAxis", nodes);
            return r;
        });
        // a group (T20) video and a health-plan course video: played from the media host as they stream
        s.route("v3/course/t20/sport/material/load.do", (req, userId) -> {
            JSONObject r = video(s, media, req, "materialId", base);
            r.put("materialId", req.getString("materialId"));
            r.put("voiceFeedbackZipUrl", base + "voice_feedback_plain.zip");
            return r;
        });
        s.route("v3/course/evaluation/module/info/find.do", (req, userId) -> {
            JSONObject r = video(s, media, req, "moduleId", base);
            r.put("moduleId", req.getString("moduleId"));
            r.put("userCourseId", req.getString("userCourseId"));
            return r;
        });

        // what a player saves at the end or on exit: a record for the user's history and sport data
        s.route("v3/course/part/training/consume/save.do", (req, userId) -> save(s, userId, req, req.getJSONObject("partTrainingConsume"), "moduleId"));
        s.route("v3/course/custom/consume/save.do", (req, userId) -> save(s, userId, req, req.getJSONObject("customCourseConsume"), "moduleId"));
        s.route("v3/course/t20/consume/save.do", (req, userId) -> save(s, userId, req, req.getJSONObject("t20SportConsume"), "materialId"));
        s.route("v3/course/evaluation/consume/save.do", (req, userId) -> {
            JSONObject module = req.getJSONObject("consumeModuleInfo");
            req.put("courseId", module.getString("courseId"));
            return save(s, userId, req, module, "moduleId");
        });
    }

    private static JSONObject module(JSONObject media, JSONObject req, String key) {
        JSONObject m = media.getJSONObject(req.getString(key));
        if (m == null || m.containsKey("courseId") && !m.getString("courseId").equals(req.getString("courseId"))) {
            throw new StandInServer.Refusal("MODULE_NOT_EXIST", "课程不存在");
        }
        return m;
    }

    private static JSONObject video(StandInServer s, JSONObject media, JSONObject req, String key, String base) {
        s.user(req.getString("userId"));
        JSONObject m = module(media, req, key);
        if (m.containsKey("actions")) {
            throw new StandInServer.Refusal("MODULE_NOT_EXIST", "课程不存在");
        }
        JSONObject r = new JSONObject(true);
        r.put("courseId", req.getString("courseId"));
        r.put("videoUrl", base + req.getString(key) + ".mp4");
        r.put("videoTimeLen", m.getIntValue("videoTimeLen"));
        r.put("kilocalorie", m.getIntValue("kilocalorie"));
        r.put("recordDate", StandInServer.now());
        r.put("postureDetectMilliseconds", m.getOrDefault("postureDetectMilliseconds", new JSONArray()));
        return r;
    }

    static Object save(StandInServer s, String userId, JSONObject req, JSONObject module, String moduleKey) {
        JSONObject u = s.user(userId);
        JSONArray records = u.getJSONArray("records");
        String date = req.getString("recordDate") != null ? req.getString("recordDate") : StandInServer.now();
        JSONObject rec = new JSONObject(true);
        rec.put("courseId", req.getString("courseId"));
        rec.put("courseName", courseName(s, userId, req.getString("courseId")));
        rec.put("moduleId", module.getString(moduleKey));
        rec.put("courseSeq", module.getString("courseSeq"));
        rec.put("recordTime", date);
        rec.put("consumedKcal", req.getIntValue("consumedKcal"));
        rec.put("quantity", req.getDoubleValue("quantity"));
        rec.put("finish", module.getBooleanValue("finish"));
        records.add(rec);
        int today = 0, kcal = 0;
        for (Object o : records) {
            if (((JSONObject) o).getString("recordTime").startsWith(date.substring(0, 10))) {
                today++;
                kcal += ((JSONObject) o).getIntValue("consumedKcal");
            }
        }
        JSONObject r = new JSONObject();
        r.put("prompt", "今天已运动" + today + "次，共消耗" + kcal + "千卡");
        return r;
    }

    /** The name of a catalogue course or of one of the user's custom plans. */
    static String courseName(StandInServer s, String userId, String courseId) {
        JSONObject plan = CourseRoutes.customPlan(s, userId, "courseId", courseId);
        if (plan != null) {
            return CourseRoutes.kind(s, plan).getJSONObject("plan").getString("courseName");
        }
        for (Object o : s.seed.getJSONArray("courses")) {
            if (((JSONObject) o).getString("courseId").equals(courseId)) {
                return ((JSONObject) o).getString("courseName");
            }
        }
        return null;
    }

    static JSONObject entity(String name, String type) {
        JSONObject e = new JSONObject(true);
        e.put("name", name);
        e.put("where", "ZIP");
        e.put("type", type);
        return e;
    }

    private static String pkg(String audio) {
        return audio.substring(0, audio.lastIndexOf('.')) + ".zip";
    }

    /** A zip of name/content pairs, each entry encoded when asked. */
    static byte[] zip(boolean encode, Object... entries) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b, StandardCharsets.UTF_8)) {
            for (int i = 0; i < entries.length; i += 2) {
                String name = (String) entries[i];
                byte[] data = (byte[]) entries[i + 1];
                z.putNextEntry(new ZipEntry(name));
                z.write(encode ? encode(data, name.substring(name.lastIndexOf('.') + 1)) : data);
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    private static byte[] encode(byte[] data, String suffix) {
        byte[] s = suffix.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length + s.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] + KEY[i % KEY.length]);
        }
        System.arraycopy(s, 0, out, data.length, s.length);
        return out;
    }

    /** A silent mp3: ten MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono) of zeros. */
    static byte[] mp3() {
        ByteBuffer b = ByteBuffer.allocate(417 * 10);
        for (int i = 0; i < 10; i++) {
            b.position(417 * i);
            b.putInt(0xFFFB90C0);
        }
        return b.array();
    }

    /** An mp4 of the given length (ms) with one timed-text track: no decoder needed to play it. */
    static byte[] mp4(long ms) {
        int dur = (int) ms;
        byte[] ftyp = box("ftyp", bytes("isom"), i32(0x200), bytes("isommp42"));
        byte[] moov = moov(dur, 0);
        return cat(ftyp, moov(dur, ftyp.length + moov.length + 8), box("mdat", new byte[2]));
    }

    private static byte[] moov(int dur, int dataOffset) {
        byte[] matrix = cat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
        byte[] mvhd = full("mvhd", 0, i32(0), i32(0), i32(1000), i32(dur), i32(0x10000), new byte[]{1, 0}, new byte[10], matrix, new byte[24], i32(2));
        byte[] tkhd = full("tkhd", 7, i32(0), i32(0), i32(1), i32(0), i32(dur), new byte[16], matrix, i32(0), i32(0));
        byte[] mdhd = full("mdhd", 0, i32(0), i32(0), i32(1000), i32(dur), new byte[]{0x55, (byte) 0xc4, 0, 0});
        byte[] hdlr = full("hdlr", 0, i32(0), bytes("sbtl"), new byte[13]);
        byte[] tx3g = box("tx3g", new byte[6], new byte[]{0, 1}, new byte[38]);
        byte[] stbl = box("stbl", full("stsd", 0, i32(1), tx3g), full("stts", 0, i32(1), i32(1), i32(dur)),
                full("stsc", 0, i32(1), i32(1), i32(1), i32(1)), full("stsz", 0, i32(0), i32(1), i32(2)), full("stco", 0, i32(1), i32(dataOffset)));
        byte[] minf = box("minf", full("nmhd", 0), stbl);
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
    }

    private static byte[] full(String type, int flags, byte[]... parts) {
        return box(type, i32(flags), cat(parts));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] p = cat(parts);
        return cat(i32(8 + p.length), bytes(type), p);
    }

    private static byte[] i32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p, 0, p.length);
        }
        return b.toByteArray();
    }
}
