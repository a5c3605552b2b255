/*
 * Stand-in for the app's business server, which can't be had. One JDK HTTP server on 127.0.0.1 at
 * the port of the msvr:// address in src/main/assets/config.json. It serves the msvr:// API of
 * http/BusinessRequestFactory (POST /api/<name>, form-urlencoded, replies {code,msg,data}), the SMS
 * gateway's inbox (GET /sms/inbox?phone=), the upload store of the Qiniu stand-in and the img://
 * files (POST /api/upload, GET /img/<key>) and the IM relay of the io.rong stand-in (/api/im/*).
 * All data is kept in memory. Logs go to stdout.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * HTTP, routing and start of the stand-in server. Every business call runs under {@link #LOCK};
 * only the IM long poll waits outside it.
 */
public final class StandInServer {

    /** One /api/ call: form params in, reply out. */
    interface Endpoint {
        Reply call(Map<String, String> params) throws Exception;
    }

    /** The {code,msg,data} envelope that BusinessJsonResponseHandler reads. */
    static final class Reply {
        final String code;
        final String msg;
        final Object data;

        Reply(String code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Endpoint> ROUTES = new HashMap<>();
    private static final int DEFAULT_PORT = 18080;

    private static HttpServer sServer;
    /** Base of the img:// address; a stored key is answered as this plus the key. */
    static String sImgBase;

    static {
        ROUTES.put("getVerifyCode", Accounts::getVerifyCode);
        ROUTES.put("registerByPhone", Accounts::registerByPhone);
        ROUTES.put("loginByVerifyCode", Accounts::loginByVerifyCode);
        ROUTES.put("loginByPassword", Accounts::loginByPassword);
        ROUTES.put("setPassword", Accounts::setPassword);
        ROUTES.put("loginByWx", Accounts::loginByWx);
        ROUTES.put("relationWx", p -> Accounts.relation(p, "wx"));
        ROUTES.put("relationQQ", p -> Accounts.relation(p, "qq"));
        ROUTES.put("getUserInfo", Accounts::getUserInfo);
        ROUTES.put("saveUserInfo", Accounts::saveUserInfo);
        ROUTES.put("getTaInfo", Accounts::getTaInfo);
        ROUTES.put("getRongCloudToken", Accounts::getRongCloudToken);
        ROUTES.put("getAppVersion", Catalog::getAppVersion);
        ROUTES.put("getJobsInfo", Catalog::getJobsInfo);
        ROUTES.put("getInterestInfo", Catalog::getInterestInfo);
        ROUTES.put("getHairInfo", Catalog::getHairInfo);
        ROUTES.put("getDressedInColorInfo", Catalog::getDressedInColorInfo);
        ROUTES.put("getQiniuBitmapUploadToken", Uploads::getQiniuBitmapUploadToken);
        ROUTES.put("getRongCloudUploadKey", Uploads::getRongCloudUploadKey);
        ROUTES.put("uploadPoiInfo", Matching::uploadPoiInfo);
        ROUTES.put("uploadDressedInInfo", Matching::uploadDressedInInfo);
        ROUTES.put("getDressedInInfo", Matching::getDressedInInfo);
        ROUTES.put("getLastMatchDressedIn", Matching::getLastMatchDressedIn);
        ROUTES.put("matchByDressedIn", Matching::matchByDressedIn);
        ROUTES.put("matchByPoi", Matching::matchByPoi);
        ROUTES.put("addFriend", Matching::addFriend);
        ROUTES.put("getFriendList", Matching::getFriendList);
        ROUTES.put("im/connect", ImRelay::connect);
        ROUTES.put("im/send", ImRelay::send);
        ROUTES.put("im/poll", ImRelay::poll);
    }

    private StandInServer() {
    }

    /**
     * Starts the server with daemon threads (for tests). Idempotent: a second call, or a port
     * already answered by another StandInServer, does nothing.
     */
    public static void start() {
        start(true);
    }

    /** Runs the server alone: java -cp fastjson.jar:classes standin.server.StandInServer */
    public static void main(String[] args) {
        start(false);
    }

    private static synchronized void start(boolean daemon) {
        if (sServer != null) {
            return;
        }
        int port = readConfig();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            if (!servedByStandIn(port)) {
                throw new IllegalStateException("port " + port + " is held by something else", e);
            }
            log("port " + port + " is already served by a StandInServer");
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(daemon);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start, "standin-start");
        starter.setDaemon(daemon);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sServer = server;
        log("listening on http://127.0.0.1:" + port + "/ (img base " + sImgBase + ")");
    }

    /** Port of the msvr:// address (and the img:// base) from the app's config.json. */
    private static int readConfig() {
        int port = DEFAULT_PORT;
        String img = null;
        try {
            String text = new String(Files.readAllBytes(Paths.get("src/main/assets/config.json")),
                    StandardCharsets.UTF_8);
            JSONObject address = JSON.parseObject(text).getJSONObject("ServerAddress");
            int configured = URI.create(address.getString("msvr://")).getPort();
            if (configured > 0) {
                port = configured;
            }
            img = address.getString("img://");
        } catch (Exception e) {
            log("config.json not read (" + e + "), using port " + port);
        }
        if (img == null || img.isEmpty()) {
            img = "http://127.0.0.1:" + port + "/img/";
        }
        sImgBase = img.endsWith("/") ? img : img + "/";
        return port;
    }

    /** True when the port answers getAppVersion with our envelope. */
    private static boolean servedByStandIn(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                    + "/api/getAppVersion").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return "0".equals(JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8))
                        .getString("code"));
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery(), new HashMap<>());
            if (path.equals("/api/upload")) {
                Uploads.upload(ex, params);
            } else if (path.startsWith("/api/")) {
                form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
                api(ex, path.substring("/api/".length()), params);
            } else if (path.startsWith("/img/")) {
                Uploads.serve(ex, path.substring("/img/".length()));
            } else if (path.equals("/sms/inbox")) {
                String code;
                synchronized (LOCK) {
                    code = Accounts.inbox(params.get("phone"));
                }
                send(ex, code == null ? 404 : 200, "text/plain; charset=utf-8",
                        (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String name, Map<String, String> params) throws IOException {
        Endpoint endpoint = ROUTES.get(name);
        Reply reply;
        int status = 200;
        if (endpoint == null) {
            reply = fail("-1", "unknown api " + name);
            status = 404;
        } else {
            try {
                if (name.equals("im/poll")) {
                    reply = endpoint.call(params);
                } else {
                    synchronized (LOCK) {
                        reply = endpoint.call(params);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                reply = fail("-1", "interrupted");
            } catch (Exception e) {
                // bad input (a number that isn't, JSON that isn't) ends here
                reply = fail("-1", "参数错误: " + e.getMessage());
            }
        }
        boolean quietPoll = name.equals("im/poll") && "0".equals(reply.code)
                && ((JSONArray) reply.data).isEmpty();
        if (!quietPoll) {
            log(name + " -> " + reply.code + (reply.msg.isEmpty() ? "" : " " + reply.msg));
        }
        JSONObject body = new JSONObject(true);
        body.put("code", reply.code);
        body.put("msg", reply.msg);
        body.put("data", reply.data);
        send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(body,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(Object data) {
        return new Reply("0", "成功", data);
    }

    /** A failure; data is JSON text so that a caller casting it to String can still parse it. */
    static Reply fail(String code, String msg) {
        return new Reply(code, msg, "{}");
    }

    static Map<String, String> form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return into;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
        return into;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A stored picture key as the img:// URL the app can load; absolute URLs stay as they are. */
    static String imageUrl(String picUrl) {
        if (picUrl == null || picUrl.isEmpty() || picUrl.contains("://")) {
            return picUrl == null ? "" : picUrl;
        }
        return sImgBase + picUrl;
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }
}
