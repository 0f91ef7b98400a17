// Stands in for the app's real API server (net/Api.java): accounts, SMS codes (logged, not sent), tokens, WeChat
// bindings, children, today's classes and rooms, kept in memory from a data file; serves the update APK it announces.
package com.telsalio.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    static class Data { long tokenTtlHours = 168; Version version; List<WeChat> wechat = new ArrayList<>(); List<Parent> parents = new ArrayList<>(); }
    static class Version { String latest, minimum, suggestMsg, apk; }
    static class WeChat { String code, name, phone; }
    static class Parent { String phone; List<Kid> children = new ArrayList<>(); }
    static class Kid { String childId, nameCh, nameEng, avatarUrl, birthday, sex, learnCycle; boolean current; List<Lesson> classes = new ArrayList<>(); }
    static class Lesson {
        String id, startTime, endTime, lessonName, teacherName, subjectDesc, orgName, teachModeDesc, avatarUrl;
        Map<String, Object> onlineRoomButton;
        Map<String, String> live, video, playback;
    }
    static class Session { String phone; long issued; Session(String p, long t) { phone = p; issued = t; } }
    static class ApiError extends RuntimeException {
        final int code;
        Object data;
        ApiError(int c, String m) { super(m, null, false, false); code = c; }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final File dir;
    private final Data data;
    private final Map<String, Parent> parents = new LinkedHashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, WeChat> bindKeys = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private long tokenTtlMillis;
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer(File dataFile) {
        dir = dataFile.getAbsoluteFile().getParentFile();
        try {
            data = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Parent p : data.parents) parents.put(p.phone, p);
        tokenTtlMillis = data.tokenTtlHours * 3600_000L;
    }

    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-server"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        log("API server at " + baseUrl());
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public synchronized String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The server's log lines so far, SMS codes included ("SMS code for PHONE: CODE"). */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** Token lifetime, counted from each token's issue time; applies to tokens already given out too. */
    public synchronized void setTokenTtlMillis(long millis) {
        tokenTtlMillis = millis;
    }

    /** Overrides the latest and minimum versions of the data file. */
    public synchronized void setVersions(String latest, String minimum) {
        data.version.latest = latest;
        data.version.minimum = minimum;
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[ApiServer] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            File apk = new File(dir, data.version.apk);
            if ("GET".equals(ex.getRequestMethod()) && path.equals("download/" + data.version.apk) && apk.isFile()) {
                log("GET " + path + " -> " + apk.length() + " bytes");
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length());
                try (OutputStream out = ex.getResponseBody()) { Files.copy(apk.toPath(), out); }
                return;
            }
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            Map<String, Object> result = new LinkedHashMap<>();
            try {
                JsonObject in;
                try {
                    in = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                } catch (RuntimeException e) {
                    throw new ApiError(400, "请求格式错误");
                }
                Object out = dispatch(ex.getRequestMethod() + " " + path, query, in == null ? new JsonObject() : in,
                        ex.getRequestHeaders().getFirst("token"));
                result.put("code", 0);
                result.put("msg", "成功");
                result.put("data", out);
            } catch (ApiError e) {
                result.put("code", e.code);
                result.put("msg", e.getMessage());
                result.put("data", e.data);
            }
            log(ex.getRequestMethod() + " " + path + " -> " + result.get("code"));
            byte[] bytes = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(result.get("code").equals(404) ? 404 : 200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        } finally {
            ex.close();
        }
    }

    private synchronized Object dispatch(String call, Map<String, String> q, JsonObject in, String token) {
        switch (call) {
            case "GET tool/update_version_check": {
                String current = q.getOrDefault("currentVersion", "").trim();
                if (current.isEmpty()) throw new ApiError(10000, "缺少版本号");
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("needUpdate", compare(current, data.version.latest) < 0);
                v.put("forceUpdate", compare(current, data.version.minimum) < 0);
                v.put("suggestMsg", data.version.suggestMsg);
                v.put("apkResourceUrl", baseUrl() + "download/" + data.version.apk);
                return v;
            }
            case "POST account/send_sms_for_login_with_phone":
                return sendCode("login", phone(in));
            case "POST account/login_with_phone": {
                String phone = phone(in);
                useCode("login", phone, str(in, "code"));
                return login(phone);
            }
            case "POST account/login_with_wechat": {
                WeChat wx = null;
                for (WeChat w : data.wechat) if (w.code.equals(str(in, "code"))) wx = w;
                if (wx == null) throw new ApiError(10005, "微信授权失败，请重试");
                if (wx.phone != null && !wx.phone.isEmpty()) return login(wx.phone);
                String key = UUID.randomUUID().toString().replace("-", "");
                bindKeys.put(key, wx);
                ApiError e = new ApiError(40014, "微信账号未绑定手机号");
                e.data = Collections.singletonMap("bindKey", key);
                throw e;
            }
            case "POST account/send_sms_for_bind_phone":
                return sendCode("bind", phone(in));
            case "POST account/bind_phone": {
                WeChat wx = bindKeys.get(str(in, "bindKey"));
                if (wx == null) throw new ApiError(10006, "绑定信息已失效，请重新登录");
                String phone = phone(in);
                for (WeChat w : data.wechat)
                    if (w != wx && phone.equals(w.phone)) throw new ApiError(10007, "该手机号已绑定其他微信账号");
                useCode("bind", phone, str(in, "code"));
                bindKeys.values().removeIf(w -> w == wx);
                wx.phone = phone;
                return login(phone);
            }
            case "GET child/get_current":
                for (Kid k : parent(token).children) if (k.current) return child(k);
                return null;
            case "GET child/get_list": {
                List<Object> items = new ArrayList<>();
                for (Kid k : parent(token).children) items.add(child(k));
                return Collections.singletonMap("items", items);
            }
            case "POST child/set_current": {
                Parent p = parent(token);
                Kid kid = kid(p, str(in, "childId"));
                for (Kid k : p.children) k.current = k == kid;
                return null;
            }
            case "GET class_schedule/get_class_scheduled_today": {
                List<Object> items = new ArrayList<>();
                for (Lesson l : kid(parent(token), q.get("childId")).classes) {
                    JsonObject c = gson.toJsonTree(l).getAsJsonObject();
                    for (String k : new String[]{"live", "video", "playback"}) c.remove(k);
                    c.addProperty("grayLine", !LocalTime.now().isBefore(LocalTime.parse(l.endTime)));
                    items.add(c);
                }
                return Collections.singletonMap("items", items);
            }
            case "POST online_room/enter":
                return room(lesson(token, in).live, "该课程暂无直播间");
            case "POST online_video/get_play_token":
                return room(lesson(token, in).video, "该课程暂无录播视频");
            case "POST online_room/get_playback_token":
                return room(lesson(token, in).playback, "该课程暂无回放");
            default:
                throw new ApiError(404, "接口不存在");
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.trim().split("\\D+"), y = b.trim().split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long m = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long n = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (m != n) return m < n ? -1 : 1;
        }
        return 0;
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static String phone(JsonObject in) {
        String phone = str(in, "phone");
        if (!phone.matches("1\\d{10}")) throw new ApiError(10001, "请输入正确的手机号");
        return phone;
    }

    private Object sendCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        log("SMS code for " + phone + ": " + code + " (" + purpose + ")");
        return null;
    }

    private void useCode(String purpose, String phone, String code) {
        if (code.isEmpty()) throw new ApiError(10002, "请输入验证码");
        String sent = codes.get(purpose + ":" + phone);
        if (sent == null) throw new ApiError(10003, "验证码已失效，请重新获取");
        if (!sent.equals(code)) throw new ApiError(10004, "验证码错误");
        codes.remove(purpose + ":" + phone);
    }

    private Object login(String phone) {
        parents.putIfAbsent(phone, new Parent());
        String token = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        tokens.put(token, new Session(phone, now));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("token", token);
        user.put("expire", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now + tokenTtlMillis)));
        user.put("bind", false);
        return user;
    }

    private Parent parent(String token) {
        Session s = token == null ? null : tokens.get(token);
        if (s == null || System.currentTimeMillis() - s.issued >= tokenTtlMillis) throw new ApiError(40001, "登录已过期，请重新登录");
        return parents.get(s.phone);
    }

    private static Kid kid(Parent p, String childId) {
        for (Kid k : p.children) if (k.childId.equals(childId)) return k;
        throw new ApiError(20001, "孩子不存在");
    }

    private Lesson lesson(String token, JsonObject in) {
        Kid kid = kid(parent(token), str(in, "childId"));
        for (Lesson l : kid.classes) if (l.id.equals(str(in, "classId"))) return l;
        throw new ApiError(20002, "课程不存在");
    }

    private static Object room(Map<String, String> room, String missing) {
        if (room == null) throw new ApiError(20003, missing);
        return room;
    }

    private Object child(Kid k) {
        JsonObject c = gson.toJsonTree(k).getAsJsonObject();
        c.remove("classes");
        c.remove("current");
        c.addProperty("currentChild", k.current ? "1" : "0");
        return c;
    }

    public static void main(String[] args) {
        ApiServer server = new ApiServer(new File(args.length > 1 ? args[1] : "stubs/api-data.json"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }
}
