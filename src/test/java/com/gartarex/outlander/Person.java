package com.gartarex.outlander;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Another person, on a phone of their own: talks to the stand-in server over its HTTP API as the
 * app would (accounts, profile, outfit, position, matching, friends, IM relay), and reads their SMS.
 */
public class Person {
    /** The stand-in server, as the one setting (assets/config.json) names it. */
    public static final JSONObject ADDRESSES = JSON.parseObject(read("src/main/assets/config.json"))
            .getJSONObject("ServerAddress");
    public static final String BASE = ADDRESSES.getString("msvr://").replaceFirst("api/$", "");
    private static final AtomicInteger NEXT_PHONE = new AtomicInteger((int) (System.nanoTime() % 10000000));

    public final String phone;
    public String password = "secret123";
    public String token;
    public String name;
    public int id;
    public String imId;
    public String imToken;

    public Person(String phone) {
        this.phone = phone;
    }

    /** A phone number nobody has used yet. */
    public static String newPhone() {
        return String.format("139%08d", NEXT_PHONE.incrementAndGet() % 100000000);
    }

    /**
     * Registers with an SMS code and a password, fills in the profile (sex 0 girl / 1 boy, likeSex 0/1/2)
     * and connects to the IM relay.
     */
    public static Person register(String name, int sex, int likeSex) {
        Person p = new Person(newPhone());
        p.name = name;
        p.api("getVerifyCode", "phone", p.phone, "type", "register");
        JSONObject reply = p.api("registerByPhone", "phone", p.phone, "verifyCode", sms(p.phone),
                "password", p.password);
        p.token = JSON.parseObject(reply.getString("data")).getString("token");
        JSONObject user = new JSONObject();
        user.put("name", name);
        user.put("sex", sex);
        user.put("likeSex", likeSex);
        user.put("height", 170);
        user.put("birthday", "1995-05-05");
        user.put("signature", "hello");
        user.put("sayHi", "hi from " + name);
        user.put("likeDistanceRange", "5000");
        p.api("saveUserInfo", "token", p.token, "userJson", user.toJSONString());
        JSONObject profile = JSON.parseObject(p.api("getUserInfo", "token", p.token).getString("data"));
        p.id = profile.getIntValue("id");
        p.imId = "u" + p.id;
        p.imToken = p.api("getRongCloudToken", "token", p.token).getString("data");
        p.api("im/connect", "token", p.imToken);
        return p;
    }

    /** The latest SMS code the server "sent" to this phone. */
    public static String sms(String phone) {
        return new String(http("GET", BASE + "sms/inbox?phone=" + phone, null), StandardCharsets.UTF_8).trim();
    }

    /** Stands at a place: {city, latitude, longitude, region, businessDistrict}. */
    public void at(double latitude, double longitude) {
        JSONObject poi = new JSONObject();
        poi.put("city", "北京市");
        poi.put("latitude", latitude);
        poi.put("longitude", longitude);
        poi.put("region", "朝阳区");
        poi.put("businessDistrict", "三里屯");
        api("uploadPoiInfo", "token", token, "poiJson", poi.toJSONString());
    }

    /** Chat text as the app sends it: {"type":1,"content":{"text":...}}. */
    public static JSONObject text(String text) {
        JSONObject inner = new JSONObject();
        inner.put("text", text);
        JSONObject wrapped = new JSONObject();
        wrapped.put("type", 1);
        wrapped.put("content", inner);
        JSONObject content = new JSONObject();
        content.put("content", wrapped.toJSONString());
        return content;
    }

    /** Sends an IM message to another user through the relay; content is the encoded JSON. */
    public void send(String targetImId, String objectName, JSONObject content) {
        send(targetImId, objectName, content, "");
    }

    /** As send(), with the text a push notification of it shows (the sending app sets it). */
    public void send(String targetImId, String objectName, JSONObject content, String pushContent) {
        JSONObject user = new JSONObject();
        user.put("id", imId);
        user.put("name", name);
        content.put("user", user);
        api("im/send", "token", imToken, "conversationType", "private", "targetId", targetImId,
                "objectName", objectName, "content", content.toJSONString(), "pushContent", pushContent, "pushData", "{}");
    }

    /** What the relay holds for this person now (waits up to a second). */
    public JSONArray poll() {
        return api("im/poll", "token", imToken, "wait", "1000").getJSONArray("data");
    }

    /** Calls a business API as the app does: POST form, reply {code, msg, data}. */
    public JSONObject api(String name, String... keyValues) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        byte[] reply = http("POST", BASE + "api/" + name, form.toString().getBytes(StandardCharsets.UTF_8));
        return JSON.parseObject(new String(reply, StandardCharsets.UTF_8));
    }

    private static String read(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(path, e);
        }
    }

    private static byte[] http(String method, String url, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toByteArray();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(method + " " + url, e);
        }
    }
}
