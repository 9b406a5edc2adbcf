// Stand-in server paths for the mall, VIP orders, the pay token and activation codes (part of the stand-in backend, see StandInServer).
package com.health.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MallRoutes {
    static final String P = "v3/ai/sports/coach/";

    static void register(StandInServer s) {
        Map<String, JSONObject> orders = new ConcurrentHashMap<>();
        // the goods of the seed, grouped under their class in the seed's order
        s.route(P + "goods/list.do", (req, userId) -> {
            Map<String, JSONObject> classes = new LinkedHashMap<>();
            JSONArray goods = s.seed.getJSONArray("goods");
            for (int i = 0; i < goods.size(); i++) {
                JSONObject g = goods.getJSONObject(i).clone();
                g.put("position", i);
                classes.computeIfAbsent(g.getString("classifyName"), n -> {
                    JSONObject c = new JSONObject(true);
                    c.put("classifyName", n);
                    c.put("goodsInfoList", new JSONArray());
                    return c;
                }).getJSONArray("goodsInfoList").add(g);
            }
            JSONObject r = new JSONObject();
            r.put("goodsList", classes.values());
            return r;
        });
        // the VIP packages, each with a new order of this user, status "1" (paying)
        s.route(P + "user/vip/order.do", (req, userId) -> {
            s.user(userId);
            JSONArray list = new JSONArray();
            for (Object o : s.seed.getJSONArray("vipPackages")) {
                JSONObject p = ((JSONObject) o).clone();
                JSONObject order = new JSONObject();
                order.put("orderId", s.newId("O"));
                order.put("userId", userId);
                order.put("packageType", p.getString("packageType"));
                order.put("days", p.remove("days"));
                order.put("orderStatus", "1");
                orders.put(order.getString("orderId"), order);
                p.put("orderId", order.getString("orderId"));
                list.add(p);
            }
            JSONObject r = new JSONObject();
            r.put("vipServicePackageList", list);
            return r;
        });
        s.route(P + "user/vip/order/query.do", (req, userId) -> order(orders, req, s.user(userId).getString("userId")));
        // the token service: its own flat body and {data:{token}} answer
        s.route("v2/auth/token", (req, userId) -> {
            JSONObject r = new JSONObject();
            if (req.getString("appId") == null || req.getString("apiKey") == null) {
                r.put("msg", "appId or apiKey missing");
            } else {
                JSONObject d = new JSONObject();
                d.put("token", s.newId("T"));
                r.put("data", d);
            }
            return new StandInServer.Raw(r);
        });
        // licence stand-in: every activation code is refused
        s.route(P + "active/code/order.do", (req, userId) -> {
            s.user(userId);
            throw new StandInServer.Refusal("ACTIVE_CODE_INVALID", "激活码" + req.getString("activeCode") + "无效或已被使用");
        });
        // the outside world: the phone pays the order (the user becomes VIP for the package's days, from the end of a
        // running term; the auto-renew package "2" signs the contract) or the payment fails
        s.route("standin/order/paid", (req, userId) -> {
            JSONObject o = order(orders, req, null);
            o.put("orderStatus", "3");
            JSONObject u = s.user(o.getString("userId")).fluentPut("vipStatus", "2");
            LocalDate from = LocalDate.now();
            if (u.getString("endTime") != null && !LocalDate.parse(u.getString("endTime")).isBefore(from)) {
                from = LocalDate.parse(u.getString("endTime"));
            } else {
                u.put("beginTime", from.toString());
            }
            u.put("endTime", from.plusDays(o.getIntValue("days")).toString());
            if ("2".equals(o.getString("packageType"))) {
                u.put("agreementStatus", "2");
            }
            return o;
        });
        s.route("standin/order/failed", (req, userId) -> order(orders, req, null).fluentPut("orderStatus", "4"));
    }

    /** The order named by the request, only to its own user when one asks. */
    private static JSONObject order(Map<String, JSONObject> orders, JSONObject req, String userId) {
        JSONObject o = orders.get(req.getString("orderId"));
        if (o == null || userId != null && !userId.equals(o.getString("userId"))) {
            throw new StandInServer.Refusal("ORDER_NOT_EXIST", "订单不存在");
        }
        return o;
    }
}
