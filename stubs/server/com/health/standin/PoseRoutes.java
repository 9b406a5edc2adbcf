// Stand-in paths of the pose recognition host (judging of the low-end path's frames, reference images): it judges
// each frame from the skeleton the request carries; and the pose data of the course media (part of the stand-in
// backend, see StandInServer).
package com.health.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PoseRoutes {
    static final String[] JOINTS = {"nose", "neck", "Lshoulder", "Lelbow", "Lwrist", "Rshoulder", "Relbow", "Rwrist",
            "Lhip", "Lknee", "Lankle", "Rhip", "Rknee", "Rankle"};
    /** The last skeletons seen per user (3), to tell whether the body moves. */
    static final Map<String, LinkedList<float[][]>> LAST = new ConcurrentHashMap<>();

    static void register(StandInServer s) {
        StandInServer.Route recognise = (req, userId) -> {
            float[][] p = skeleton(req.getString("imagePoints"));
            LinkedList<float[][]> before = LAST.computeIfAbsent(String.valueOf(userId), k -> new LinkedList<>());
            double still = p == null ? 0 : 0.4 * Math.hypot(p[0][0] - p[1][0], p[0][1] - p[1][1]);
            boolean moved;
            synchronized (before) {
                moved = before.size() < 3 || before.stream().anyMatch(b -> moved(b, p) > still);
                if (p != null && before.add(p) && before.size() > 3) {
                    before.removeFirst();
                }
            }
            JSONObject r = new JSONObject(true);
            JSONArray result = new JSONArray();
            r.put("actionResult", result);
            if (p == null) {
                result.add(tip("没有检测到人体"));
            } else if ("9998".equals(req.getString("actionCode"))) {
                // a wake-up frame: ready (no remark) with both arms raised and the elbows bent, else a remark without text
                if (!(angle(p[4], p[3], p[2]) > 60 && angle(p[4], p[3], p[2]) < 130 && angle(p[7], p[6], p[5]) > 60
                        && angle(p[7], p[6], p[5]) < 130)) {
                    result.add(tip(""));
                }
            } else if (!moved) {
                r.put("needMove", true);
                result.add(tip("动一动"));
            }
            String action = req.getString("actionCode") != null ? req.getString("actionCode") : req.getString("actionName").split("_")[0];
            if (!"9998".equals(action)) {
                // the action's reference image (the media host's placeholder images)
                r.put("imageurl", s.seed.getString("mediaBase").replace("media/", "img/action_" + action + ".png"));
            }
            if (p != null) {
                JSONObject body = new JSONObject(true);
                for (int j = 0; j < 14; j++) {
                    body.put(JOINTS[j], p[j]);
                }
                r.put("humanBodyInfo", body);
            }
            JSONObject out = new JSONObject();
            out.put("recognitionResult", r);
            return out;
        };
        s.route("v2/human_body/gesture/v2/recognition", recognise);
        s.route("v2/human_body/gesture/sportcoach/recognition", recognise);
        s.route("v2/human_body/gesture/sportcoach/t/recognition", recognise);
    }

    /** The pose data of modules and actions (stubs/data/pose.json: detection times, conditions) joined to the media. */
    static void join(JSONObject media, JSONObject pose) {
        for (String id : media.keySet()) {
            JSONObject m = media.getJSONObject(id);
            m.putAll(pose.getJSONObject(id) != null ? pose.getJSONObject(id) : new JSONObject());
            for (Object a : m.getJSONArray("actions") != null ? m.getJSONArray("actions") : new JSONArray()) {
                String action = ((JSONObject) a).getString("actionId");
                ((JSONObject) a).putAll(pose.getJSONObject(action) != null ? pose.getJSONObject(action) : new JSONObject());
            }
        }
    }

    /** The first skeleton of imagePoints ([[{x,y} x 14], ...]), null when there is none or it lacks head and hips. */
    static float[][] skeleton(String points) {
        Object o = points == null ? null : JSON.parse(points);
        if (!(o instanceof JSONArray) || ((JSONArray) o).isEmpty() || !(((JSONArray) o).get(0) instanceof JSONArray)) {
            return null;
        }
        JSONArray a = ((JSONArray) o).getJSONArray(0);
        float[][] p = new float[14][2];
        for (int j = 0; j < 14 && j < a.size(); j++) {
            JSONObject pt = a.getJSONObject(j);
            p[j][0] = pt == null ? 0 : pt.getFloatValue("x");
            p[j][1] = pt == null ? 0 : pt.getFloatValue("y");
        }
        return seen(p[0]) && seen(p[8]) && seen(p[11]) ? p : null;
    }

    static JSONObject tip(String text) {
        JSONObject t = new JSONObject(true);
        t.put("text", text);
        t.put("score", "0");
        t.put("music", "");
        return t;
    }

    static boolean seen(float[] p) {
        return p[0] != 0 || p[1] != 0;
    }

    /** The angle at b (degrees). */
    static double angle(float[] a, float[] b, float[] c) {
        double d = Math.toDegrees(Math.atan2(a[1] - b[1], a[0] - b[0]) - Math.atan2(c[1] - b[1], c[0] - b[0]));
        d = Math.abs(d) % 360;
        return d > 180 ? 360 - d : d;
    }

    /** The farthest any joint moved between two skeletons. */
    static double moved(float[][] a, float[][] b) {
        double m = 0;
        for (int j = 0; j < 14; j++) {
            m = Math.max(m, Math.hypot(a[j][0] - b[j][0], a[j][1] - b[j][1]));
        }
        return m;
    }
}
