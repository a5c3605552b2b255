/*
 * Stand-in for the RongCloud IM service as seen by the io.rong stand-in: connect tokens, one
 * message queue per IM user, send and long-poll receive (POST /api/im/connect, im/send, im/poll).
 * The server's own notices (greetings, friend notices) go into the same queues. Each connect
 * hands out a connection id; a poll that sends an older one than the user's latest connect is
 * answered 31010 (kicked offline by another client).
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.Accounts.User;
import standin.server.StandInServer.Reply;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.isEmpty;
import static standin.server.StandInServer.ok;

/**
 * The IM relay. connect and send run under StandInServer.LOCK; poll waits on its own queue only.
 */
final class ImRelay {

    private static final long MAX_WAIT_MS = 2000;
    /** connect token -> IM user id, and back. */
    private static final Map<String, String> USER_OF = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKEN_OF = new ConcurrentHashMap<>();
    private static final Map<String, Deque<JSONObject>> QUEUES = new ConcurrentHashMap<>();
    /** IM user id -> the connection id of the user's latest connect. */
    private static final Map<String, String> CONNECTION_OF = new ConcurrentHashMap<>();

    private ImRelay() {
    }

    /** The user's IM connect token (made on first use). */
    static String connectToken(String imId) {
        return TOKEN_OF.computeIfAbsent(imId, id -> {
            String token = StandInServer.randomHex(12);
            USER_OF.put(token, id);
            return token;
        });
    }

    static Reply connect(Map<String, String> p) {
        String imId = imUser(p);
        if (imId == null) {
            return fail("31004", "token incorrect");
        }
        String connection = StandInServer.randomHex(8);
        CONNECTION_OF.put(imId, connection);
        Deque<JSONObject> queue = queue(imId);
        synchronized (queue) {
            queue.notifyAll();
        }
        JSONObject data = new JSONObject();
        data.put("userId", imId);
        data.put("connectionId", connection);
        return ok(data);
    }

    static Reply send(Map<String, String> p) {
        String from = imUser(p);
        if (from == null) {
            return fail("31004", "token incorrect");
        }
        if (!"private".equals(p.get("conversationType"))) {
            return fail("-1", "only private conversations are relayed");
        }
        if (Accounts.byImId(p.get("targetId")) == null) {
            return fail("-1", "target " + p.get("targetId") + " not found");
        }
        if (isEmpty(p.get("objectName")) || p.get("content") == null) {
            return fail("-1", "objectName and content are required");
        }
        JSONObject message = deliver(from, p.get("targetId"), p.get("objectName"), p.get("content"),
                p.get("pushContent"), p.get("pushData"));
        JSONObject data = new JSONObject(true);
        data.put("uid", message.getString("uid"));
        data.put("sentTime", message.getLongValue("sentTime"));
        return ok(data);
    }

    /**
     * Everything queued for the user (once each); waits up to wait ms when nothing is. With a
     * connection id that a newer connect of the user replaced: 31010.
     */
    static Reply poll(Map<String, String> p) throws InterruptedException {
        String imId = imUser(p);
        if (imId == null) {
            return fail("31004", "token incorrect");
        }
        long wait = 0;
        if (!isEmpty(p.get("wait"))) {
            wait = Math.max(0, Math.min(MAX_WAIT_MS, Long.parseLong(p.get("wait").trim())));
        }
        String connection = p.get("connection");
        Deque<JSONObject> queue = queue(imId);
        JSONArray messages = new JSONArray();
        synchronized (queue) {
            long end = System.currentTimeMillis() + wait;
            for (long left = wait; queue.isEmpty() && !isKicked(imId, connection) && left > 0;
                 left = end - System.currentTimeMillis()) {
                queue.wait(left);
            }
            if (isKicked(imId, connection)) {
                StandInServer.log("im/poll " + imId + ": connection " + connection + " kicked offline");
                return fail("31010", "kicked offline by another client");
            }
            while (!queue.isEmpty()) {
                messages.add(queue.poll());
            }
        }
        if (!messages.isEmpty()) {
            StandInServer.log("im/poll " + imId + " took " + messages.size() + " message(s)");
        }
        return ok(messages);
    }

    /** A TextMessage (RC:TxtMsg) from one user to another, sent by the server. */
    static void text(User from, User to, String text, String extra) {
        JSONObject content = new JSONObject(true);
        content.put("content", text);
        content.put("extra", extra);
        JSONObject sender = new JSONObject(true);
        sender.put("id", from.imId);
        sender.put("name", from.name);
        sender.put("portrait", StandInServer.imageUrl(from.picUrl));
        content.put("user", sender);
        deliver(from.imId, to.imId, "RC:TxtMsg", content.toJSONString(), text, "");
    }

    /** A CommandMessage (RC:CmdMsg) from one user to another, sent by the server. */
    static void command(User from, User to, String name, String data) {
        JSONObject content = new JSONObject(true);
        content.put("name", name);
        content.put("data", data);
        // the push process reads a command from pushData's "content"
        JSONObject pushData = new JSONObject();
        pushData.put("content", content.toJSONString());
        deliver(from.imId, to.imId, "RC:CmdMsg", content.toJSONString(), "", pushData.toJSONString());
    }

    /** Queues a private message for the target; for the receiver targetId is the sender. */
    private static JSONObject deliver(String from, String to, String objectName, String content,
                                      String pushContent, String pushData) {
        JSONObject message = new JSONObject(true);
        message.put("uid", UUID.randomUUID().toString());
        message.put("conversationType", "private");
        message.put("senderUserId", from);
        message.put("targetId", from);
        message.put("objectName", objectName);
        message.put("content", content);
        message.put("sentTime", System.currentTimeMillis());
        message.put("pushContent", pushContent == null ? "" : pushContent);
        message.put("pushData", pushData == null ? "" : pushData);
        Deque<JSONObject> queue = queue(to);
        synchronized (queue) {
            queue.add(message);
            queue.notifyAll();
        }
        StandInServer.log("im " + objectName + " " + from + " -> " + to);
        return message;
    }

    /** True for a user's IM connect token (the IM client uploads its image messages with it). */
    static boolean isConnectToken(String token) {
        return !isEmpty(token) && USER_OF.containsKey(token);
    }

    private static boolean isKicked(String imId, String connection) {
        return !isEmpty(connection) && !connection.equals(CONNECTION_OF.get(imId));
    }

    private static String imUser(Map<String, String> p) {
        String token = p.get("token");
        return isEmpty(token) ? null : USER_OF.get(token);
    }

    private static Deque<JSONObject> queue(String imId) {
        return QUEUES.computeIfAbsent(imId, id -> new ArrayDeque<>());
    }
}
