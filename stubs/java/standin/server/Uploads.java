/*
 * Stand-in for the Qiniu storage behind the app's uploads: the business server's upload tokens
 * (getQiniuBitmapUploadToken, getRongCloudUploadKey), the store the Qiniu stand-in writes to
 * (POST /api/upload?key=&token=, raw bytes) and the files served at the img:// address
 * (GET /img/<key>). The IM client's own uploads (keys "im_...") go with its IM connect token.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.Accounts.User;
import standin.server.StandInServer.Reply;

import static standin.server.Accounts.NOT_LOGGED_IN;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.isEmpty;
import static standin.server.StandInServer.ok;

/**
 * Upload tokens (each allows writing one key) and the stored files.
 */
final class Uploads {

    private static final Map<String, String> KEY_OF_TOKEN = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();

    private Uploads() {
    }

    /** MySelfPage casts data to a JSON object {uploadToken, key}; the key is fresh. */
    static Reply getQiniuBitmapUploadToken(Map<String, String> p) {
        User user = Accounts.user(p);
        if (user == null) {
            return NOT_LOGGED_IN;
        }
        String key = "avatar/" + user.id + "/" + StandInServer.randomHex(8);
        JSONObject data = new JSONObject(true);
        data.put("uploadToken", issue(key));
        data.put("key", key);
        return ok(data);
    }

    /** UploadManager casts data to a JSON object {uploadToken} for the key (a chat file name). */
    static Reply getRongCloudUploadKey(Map<String, String> p) {
        User user = Accounts.user(p);
        if (user == null) {
            return NOT_LOGGED_IN;
        }
        if (isEmpty(p.get("key"))) {
            return fail("-1", "key 不能为空");
        }
        JSONObject data = new JSONObject();
        data.put("uploadToken", issue(p.get("key")));
        return ok(data);
    }

    private static String issue(String key) {
        String token = StandInServer.randomHex(16);
        KEY_OF_TOKEN.put(token, key);
        return token;
    }

    /**
     * POST /api/upload?key=&token= with the file as body -> {key, hash}; 401 on a bad token. A
     * key "im_..." may also be written with an IM connect token.
     */
    static void upload(HttpExchange ex, Map<String, String> query) throws IOException {
        String key = query.get("key");
        String token = query.get("token");
        if (isEmpty(key)) {
            error(ex, 400, "key missing");
            return;
        }
        if (token == null || !(key.equals(KEY_OF_TOKEN.get(token))
                || key.startsWith("im_") && ImRelay.isConnectToken(token))) {
            error(ex, 401, "bad token for key " + key);
            return;
        }
        byte[] body = StandInServer.readAll(ex.getRequestBody());
        FILES.put(key, body);
        TYPES.put(key, type(key, body, ex.getRequestHeaders().getFirst("Content-Type")));
        JSONObject reply = new JSONObject(true);
        reply.put("key", key);
        reply.put("hash", sha1(body));
        StandInServer.log("upload " + key + " (" + body.length + " bytes)");
        StandInServer.send(ex, 200, "application/json; charset=utf-8",
                reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /img/<key>. */
    static void serve(HttpExchange ex, String key) throws IOException {
        byte[] file = FILES.get(key);
        if (file == null) {
            StandInServer.send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.send(ex, 200, TYPES.get(key), file);
    }

    private static String type(String key, byte[] body, String sent) {
        String type = null;
        try {
            type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
        } catch (IOException ignored) {
            // not sniffable
        }
        if (type == null && sent != null && !sent.startsWith("application/octet-stream")
                && !sent.startsWith("multipart/")) {
            type = sent;
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(key);
        }
        return type == null ? "application/octet-stream" : type;
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JSONObject reply = new JSONObject();
        reply.put("error", message);
        StandInServer.log("upload refused: " + message);
        StandInServer.send(ex, status, "application/json; charset=utf-8",
                reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static String sha1(byte[] body) {
        try {
            return StandInServer.hex(MessageDigest.getInstance("SHA-1").digest(body));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
