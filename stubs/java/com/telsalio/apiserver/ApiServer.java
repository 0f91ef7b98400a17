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

    static class Data {
        long tokenTtlHours = 168;
        Version version;
        List<WeChat> wechat = new ArrayList<>();
        List<Parent> parents = new ArrayList<>();
    }

    static class Version {
        String latest, minimum;
        String suggestMsg;
        String apk;
    }

    static class WeChat {
        String code, name, phone;
    }

    static class Parent {
        String phone;
        List<Child> children = new ArrayList<>();
    }

    static class Child {
        String childId;
        String nameCh, nameEng;
        String avatarUrl;
        String birthday, sex;
        String learnCycle;
        boolean current;
        List<Lesson> classes = new ArrayList<>();
    }

    static class Lesson {
        String id;
        String startTime, endTime;
        String lessonName, teacherName;
        String subjectDesc, orgName, teachModeDesc;
        String avatarUrl;
        Map<String, Object> onlineRoomButton;
        Map<String, String> live, video, playback;
    }

    static class Session {
        String phone;
        long issued;

        Session(String phone, long issued) {
            this.phone = phone;
            this.issued = issued;
        }
    }

    static class ApiError extends RuntimeException {
        final int code;
        Object data;

        ApiError(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final File dataDirectory;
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
        dataDirectory = dataFile.getAbsoluteFile().getParentFile();
        try {
            data = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Parent parent : data.parents) {
            parents.put(parent.phone, parent);
        }
        tokenTtlMillis = data.tokenTtlHours * 3600_000L;
    }

    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-server");
            thread.setDaemon(true);
            return thread;
        });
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

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            File apk = new File(dataDirectory, data.version.apk);
            if ("GET".equals(exchange.getRequestMethod()) && path.equals("download/" + data.version.apk) && apk.isFile()) {
                log("GET " + path + " -> " + apk.length() + " bytes");
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, apk.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(apk.toPath(), out);
                }
                return;
            }
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    String key = URLDecoder.decode(keyValue[0], "UTF-8");
                    String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
                    query.put(key, value);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            try {
                JsonObject body;
                try {
                    body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                } catch (RuntimeException e) {
                    throw new ApiError(400, "请求格式错误");
                }
                Object responseData = dispatch(exchange.getRequestMethod() + " " + path, query,
                        body == null ? new JsonObject() : body, exchange.getRequestHeaders().getFirst("token"));
                result.put("code", 0);
                result.put("msg", "成功");
                result.put("data", responseData);
            } catch (ApiError e) {
                result.put("code", e.code);
                result.put("msg", e.getMessage());
                result.put("data", e.data);
            }
            log(exchange.getRequestMethod() + " " + path + " -> " + result.get("code"));
            byte[] bytes = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(result.get("code").equals(404) ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Object dispatch(String call, Map<String, String> query, JsonObject body, String token) {
        switch (call) {
            case "GET tool/update_version_check": {
                String current = query.getOrDefault("currentVersion", "").trim();
                if (current.isEmpty()) throw new ApiError(10000, "缺少版本号");
                Map<String, Object> update = new LinkedHashMap<>();
                update.put("needUpdate", compare(current, data.version.latest) < 0);
                update.put("forceUpdate", compare(current, data.version.minimum) < 0);
                update.put("suggestMsg", data.version.suggestMsg);
                update.put("apkResourceUrl", baseUrl() + "download/" + data.version.apk);
                return update;
            }
            case "POST account/send_sms_for_login_with_phone":
                return sendCode("login", phone(body));
            case "POST account/login_with_phone": {
                String phone = phone(body);
                useCode("login", phone, string(body, "code"));
                return login(phone);
            }
            case "POST account/login_with_wechat": {
                String code = string(body, "code");
                WeChat weChat = null;
                for (WeChat candidate : data.wechat) {
                    if (candidate.code.equals(code)) weChat = candidate;
                }
                if (weChat == null) throw new ApiError(10005, "微信授权失败，请重试");
                if (weChat.phone != null && !weChat.phone.isEmpty()) return login(weChat.phone);
                String key = UUID.randomUUID().toString().replace("-", "");
                bindKeys.put(key, weChat);
                ApiError error = new ApiError(40014, "微信账号未绑定手机号");
                error.data = Collections.singletonMap("bindKey", key);
                throw error;
            }
            case "POST account/send_sms_for_bind_phone":
                return sendCode("bind", phone(body));
            case "POST account/bind_phone": {
                WeChat weChat = bindKeys.get(string(body, "bindKey"));
                if (weChat == null) throw new ApiError(10006, "绑定信息已失效，请重新登录");
                String phone = phone(body);
                for (WeChat other : data.wechat) {
                    if (other != weChat && phone.equals(other.phone)) throw new ApiError(10007, "该手机号已绑定其他微信账号");
                }
                useCode("bind", phone, string(body, "code"));
                bindKeys.values().removeIf(bound -> bound == weChat);
                weChat.phone = phone;
                return login(phone);
            }
            case "GET child/get_current":
                for (Child child : parent(token).children) {
                    if (child.current) return childJson(child);
                }
                return null;
            case "GET child/get_list": {
                List<Object> items = new ArrayList<>();
                for (Child child : parent(token).children) {
                    items.add(childJson(child));
                }
                return Collections.singletonMap("items", items);
            }
            case "POST child/set_current": {
                Parent parent = parent(token);
                Child selected = findChild(parent, string(body, "childId"));
                for (Child child : parent.children) {
                    child.current = child == selected;
                }
                return null;
            }
            case "GET class_schedule/get_class_scheduled_today": {
                List<Object> items = new ArrayList<>();
                for (Lesson lesson : findChild(parent(token), query.get("childId")).classes) {
                    JsonObject item = gson.toJsonTree(lesson).getAsJsonObject();
                    for (String roomKey : new String[]{"live", "video", "playback"}) {
                        item.remove(roomKey);
                    }
                    item.addProperty("grayLine", !LocalTime.now().isBefore(LocalTime.parse(lesson.endTime)));
                    items.add(item);
                }
                return Collections.singletonMap("items", items);
            }
            case "POST online_room/enter":
                return room(findLesson(token, body).live, "该课程暂无直播间");
            case "POST online_video/get_play_token":
                return room(findLesson(token, body).video, "该课程暂无录播视频");
            case "POST online_room/get_playback_token":
                return room(findLesson(token, body).playback, "该课程暂无回放");
            default:
                throw new ApiError(404, "接口不存在");
        }
    }

    private static int compare(String version, String other) {
        String[] versionParts = version.trim().split("\\D+");
        String[] otherParts = other.trim().split("\\D+");
        for (int i = 0; i < Math.max(versionParts.length, otherParts.length); i++) {
            long versionNumber = i < versionParts.length && !versionParts[i].isEmpty() ? Long.parseLong(versionParts[i]) : 0;
            long otherNumber = i < otherParts.length && !otherParts[i].isEmpty() ? Long.parseLong(otherParts[i]) : 0;
            if (versionNumber != otherNumber) return versionNumber < otherNumber ? -1 : 1;
        }
        return 0;
    }

    private static String string(JsonObject body, String key) {
        JsonElement element = body.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString().trim();
    }

    private static String phone(JsonObject body) {
        String phone = string(body, "phone");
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
        Session session = token == null ? null : tokens.get(token);
        if (session == null || System.currentTimeMillis() - session.issued >= tokenTtlMillis)
            throw new ApiError(40001, "登录已过期，请重新登录");
        return parents.get(session.phone);
    }

    private static Child findChild(Parent parent, String childId) {
        for (Child child : parent.children) {
            if (child.childId.equals(childId)) return child;
        }
        throw new ApiError(20001, "孩子不存在");
    }

    private Lesson findLesson(String token, JsonObject body) {
        Child child = findChild(parent(token), string(body, "childId"));
        String classId = string(body, "classId");
        for (Lesson lesson : child.classes) {
            if (lesson.id.equals(classId)) return lesson;
        }
        throw new ApiError(20002, "课程不存在");
    }

    private static Object room(Map<String, String> room, String missing) {
        if (room == null) throw new ApiError(20003, missing);
        return room;
    }

    private Object childJson(Child child) {
        JsonObject json = gson.toJsonTree(child).getAsJsonObject();
        json.remove("classes");
        json.remove("current");
        json.addProperty("currentChild", child.current ? "1" : "0");
        return json;
    }

    public static void main(String[] args) {
        ApiServer server = new ApiServer(new File(args.length > 1 ? args[1] : "stubs/api-data.json"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }
}
