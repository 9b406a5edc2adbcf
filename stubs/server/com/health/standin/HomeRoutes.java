// Stand-in server paths for the main hub and the home tab (tabs, index data) and the placeholder images
// (part of the stand-in backend, see StandInServer).
package com.health.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;

import javax.imageio.ImageIO;

class HomeRoutes {
    static final String P = UserRoutes.P;

    static void register(StandInServer s) {
        // the tabs of a known user: one per subject, one per category, in the seed's order
        s.route(P + "subject/list.do", (req, userId) -> names(s, userId, "subjectList", s.seed.getJSONArray("subjects"), "subjectId", "subjectName"));
        s.route(P + "category/list.do", (req, userId) -> names(s, userId, "categoryList", s.seed.getJSONArray("categories"), "categoryId", "categoryName"));
        // the home tab: banners by sort, the user as kept here, the sums of the user's kept exercise records, the slots
        s.route(P + "index/load.do", (req, userId) -> {
            JSONObject u = s.user(userId);
            JSONArray banners = (JSONArray) s.seed.getJSONArray("indexBannerList").clone();
            banners.sort(Comparator.comparingInt(b -> ((JSONObject) b).getIntValue("sort")));
            JSONArray records = u.getJSONArray("records");
            int kcal = 0;
            double quantity = 0;
            for (Object o : records) {
                JSONObject r = (JSONObject) o;
                kcal += r.getIntValue("consumedKcal");
                quantity += r.getDoubleValue("quantity");
            }
            JSONObject data = new JSONObject(true);
            data.put("moduleCount", String.valueOf(records.size()));
            data.put("sumQuantity", String.valueOf(Math.round(quantity)));
            data.put("sumConsumedKcal", String.valueOf(kcal));
            JSONObject r = new JSONObject(true);
            r.put("indexBannerList", banners);
            r.put("userInfo", UserRoutes.pick(u, "userId", "username", "avatar", "userType", "mobile", "vipStatus"));
            r.put("userExerciseData", data);
            r.put("operationInfo", s.seed.get("operationInfo"));
            return r;
        });
    }

    static JSONObject names(StandInServer s, String userId, String key, JSONArray from, String... keys) {
        s.user(userId);
        JSONArray list = new JSONArray();
        for (Object o : from) {
            list.add(UserRoutes.pick((JSONObject) o, keys));
        }
        JSONObject r = new JSONObject();
        r.put(key, list);
        return r;
    }

    /** GET img/...: the seed's images, one plain placeholder (a solid slate rectangle). */
    static void image(HttpExchange ex) throws IOException {
        BufferedImage im = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        Graphics g = im.getGraphics();
        g.setColor(new Color(0x4A6A8A));
        g.fillRect(0, 0, 32, 18);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.size());
        try (OutputStream o = ex.getResponseBody()) {
            b.writeTo(o);
        }
    }
}
