// Stand-in for the app's backend servers (API gateway, token service, analytics collector, pose recognition host),
// which can't be had here: a small HTTP server on this machine that speaks the envelopes the app's code uses, keeps
// what the app posts and answers from that and from the seed content in stubs/data/*.json.
package com.health.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    public static final int DEFAULT_PORT = 18080;

    /** A failed answer: the code's envelope carries retCode/retInfo. */
    public static class Refusal extends RuntimeException {
        final String code;

        public Refusal(String code, String info) {
            super(info);
            this.code = code;
        }
    }

    /** One path: reqData in, payload out (merged into resData beside retCode). */
    public interface Route {
        Object handle(JSONObject req, String userId);
    }

    public final JSONObject seed;
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    public final JSONArray events = new JSONArray();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private HttpServer http;

    public StandInServer(JSONObject seed) {
        this.seed = seed;
        UserRoutes.register(this);
        HomeRoutes.register(this);
        MallRoutes.register(this);
        AccountRoutes.register(this);
        EvalRoutes.register(this);
        CourseRoutes.register(this);
        MediaRoutes.register(this);
        PoseRoutes.register(this);
        GamesRoutes.register(this);
        ChallengeRoutes.register(this);
    }

    /** Starts the server once per JVM on the given port; false when the port is taken (already running). */
    public static boolean startOnce(int port) throws IOException {
        // the seed content: every stubs/data/*.json, their top-level keys together
        JSONObject seed = new JSONObject();
        File[] files = new File(System.getProperty("standin.data", "stubs/data")).listFiles((d, n) -> n.endsWith(".json"));
        for (File f : files) {
            // ${base}: this server's own address, for the media and page URLs the content names
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            seed.putAll(JSON.parseObject(text.replace("${base}", "http://127.0.0.1:" + port + "/")));
        }
        StandInServer s = new StandInServer(seed);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return false;
        }
        s.http.createContext("/", s::serve);
        s.http.createContext("/img/", HomeRoutes::image);
        s.http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        return true;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println(startOnce(port) ? "stand-in server on http://127.0.0.1:" + port + "/" : "port " + port + " taken");
    }

    public void route(String path, Route r) {
        routes.put(path, r);
    }

    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public JSONObject user(String userId) {
        JSONObject u = userId == null ? null : users.get(userId);
        if (u == null) {
            throw new Refusal("USER_NOT_EXIST", "用户不存在");
        }
        return u;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject in = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        // a page's GET: its query parameters stand for the body
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            in.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        JSONObject out;
        try {
            Object reqData = in.get("reqData");
            JSONObject req = reqData instanceof String ? JSON.parseObject((String) reqData)
                    : reqData instanceof JSONObject ? (JSONObject) reqData : in;
            Route r = routes.get(path);
            if (r == null) {
                send(ex, 404, "{\"error\":\"no such path: " + path + "\"}");
                return;
            }
            Object payload = r.handle(req, req.getString("userId"));
            if (payload instanceof Raw && ((Raw) payload).body instanceof byte[]) {
                send(ex, 200, (byte[]) ((Raw) payload).body, "application/octet-stream");
                return;
            }
            if (payload instanceof Raw) {
                Object raw = ((Raw) payload).body;
                send(ex, 200, raw instanceof String ? (String) raw : JSON.toJSONString(raw));
                return;
            }
            JSONObject res = new JSONObject(true);
            res.put("retCode", "SUCCESS");
            res.put("retInfo", "成功");
            if (payload != null) {
                res.putAll((JSONObject) JSON.toJSON(payload));
            }
            out = envelope(res);
        } catch (Refusal e) {
            JSONObject res = new JSONObject(true);
            res.put("retCode", e.code);
            res.put("retInfo", e.getMessage());
            out = envelope(res);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e + "\"}");
            return;
        }
        send(ex, 200, out.toJSONString());
    }

    /** A body sent as it is, for the transports that use no resData envelope (token, analytics); a String is a page,
     *  bytes are media. */
    public static class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** The time as the server writes it (envelopes, records). */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject envelope(JSONObject resData) {
        JSONObject o = new JSONObject(true);
        o.put("sign", "");
        o.put("timestamp", now());
        o.put("resData", resData);
        return o;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), (body.startsWith("<") ? "text/html" : "application/json") + ";charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
