/*
 * Stands in for the RongCloud IM SDK (IMLib 2.x, not served by any registry): the IM client.
 * It talks to the stand-in server's IM relay (POST <msvr://>im/connect, im/send, im/poll and
 * upload, the msvr:// base read from the app's assets/config.json) and keeps the messages of each
 * connected user in a local SQLite store (MessageStore), from which history, unread counts and
 * the conversation list are answered.
 * Threads (all daemon): one connection thread per connect (connects, then long-polls and calls
 * the OnReceiveMessageListener itself, as the real SDK calls it on its own thread), one thread
 * that sends in order, one thread for local store work. Every other callback arrives on the main
 * looper.
 */
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final int TIMEOUT_MS = 15000;
    private static final int POLL_WAIT_MS = 2000;
    private static final String CODE_TOKEN_INCORRECT = "31004";
    private static final String CODE_KICKED = "31010";

    private static final RongIMClient sInstance = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new ConcurrentHashMap<>();
    private static final ExecutorService sSender = daemonExecutor("RongIMClient-send");
    private static final ExecutorService sLocal = daemonExecutor("RongIMClient-local");
    private static final Object sLock = new Object();

    private static String sApiBase;
    private static String sImgBase;
    private static MessageStore sStore;
    private static OnReceiveMessageListener sReceiveListener;
    private static ConnectionStatusListener sStatusListener;
    // Guarded by sLock: each connect or disconnect starts a new session, which ends the old
    // connection thread.
    private static int sSession;
    private static ConnectionStatusListener.ConnectionStatus sStatus =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static volatile String sToken;
    private static volatile String sUserId;

    static {
        for (Class<? extends MessageContent> type : new Class[]{TextMessage.class, ImageMessage.class,
                VoiceMessage.class, LocationMessage.class, CommandMessage.class,
                CommandNotificationMessage.class, InformationNotificationMessage.class}) {
            sMessageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
        }
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /** Reads the relay address (ServerAddress msvr:// and img://) from the app's config.json. */
    public static void init(Context context) {
        // No app key is read here. The SDK's init(Context) takes its app key from the manifest's
        // meta-data, while this stub only needs the relay and image addresses from config.json.
        Context app = context.getApplicationContext();
        try (InputStream in = app.getAssets().open("config.json")) {
            JSONObject address = new JSONObject(readText(in)).getJSONObject("ServerAddress");
            sApiBase = address.getString("msvr://");
            sImgBase = address.getString("img://");
        } catch (IOException | JSONException e) {
            Log.e(TAG, "no relay address in assets/config.json", e);
        }
        sStore = new MessageStore(app);
    }

    /**
     * Connects with an IM connect token: onSuccess(userId) and CONNECTED, then messages start
     * arriving at the OnReceiveMessageListener; onTokenIncorrect for a token the relay does not
     * know.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final int session;
        synchronized (sLock) {
            session = ++sSession;
        }
        setStatus(session, ConnectionStatusListener.ConnectionStatus.CONNECTING);
        Thread thread = new Thread(() -> {
            try {
                JSONObject reply = post("im/connect", TIMEOUT_MS, "token", token);
                String code = reply.optString("code");
                if ("0".equals(code)) {
                    final String userId = reply.getJSONObject("data").getString("userId");
                    String connection = reply.getJSONObject("data").optString("connectionId", null);
                    synchronized (sLock) {
                        if (session != sSession) {
                            return;
                        }
                        sToken = token;
                        sUserId = userId;
                    }
                    setStatus(session, ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    onMain(() -> callback.onSuccess(userId));
                    poll(session, token, userId, connection);
                } else if (CODE_TOKEN_INCORRECT.equals(code)) {
                    setStatus(session, ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                    onMain(callback::onTokenIncorrect);
                } else {
                    setStatus(session, ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                    onMain(() -> callback.onError(ErrorCode.fromRelay(code)));
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "connect failed", e);
                setStatus(session, ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                onMain(() -> callback.onError(ErrorCode.RC_NET_UNAVAILABLE));
            }
        }, "RongIMClient-connection");
        thread.setDaemon(true);
        thread.start();
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    /**
     * Registers a content type by its @MessageTag object name, so received and stored messages of
     * that name are decoded with the type's (byte[]) constructor.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        sMessageTypes.put(tag.value(), type);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        synchronized (sLock) {
            return sStatus;
        }
    }

    /** The IM user id of the connected (or last connected, until logout) user; null before. */
    public String getCurrentUserId() {
        return sUserId;
    }

    /** Ends the connection and forgets the user: local reads fail until the next connect. */
    public void logout() {
        disconnect(false);
        sUserId = null;
    }

    /** Ends the connection (stops receiving); the local store stays readable. */
    public void disconnect(boolean isReceivePush) {
        // isReceivePush is ignored. The SDK uses it to choose whether push notifications keep
        // arriving after the disconnect, while this stub stops receiving either way.
        int session;
        synchronized (sLock) {
            session = ++sSession;
            sToken = null;
        }
        setStatus(session, ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void clearMessagesUnreadStatus(final Conversation.ConversationType type, final String targetId,
                                          final ResultCallback<Boolean> callback) {
        local(callback, userId -> {
            sStore.markRead(userId, type, targetId);
            return true;
        });
    }

    /** Received counted messages of the conversation not yet read; 0 without a user. */
    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        String userId = sUserId;
        return userId == null || sStore == null ? 0 : sStore.unreadCount(userId, type, targetId);
    }

    /**
     * Up to count stored messages older than oldestMessageId (-1: the newest), newest first.
     */
    public void getHistoryMessages(final Conversation.ConversationType type, final String targetId,
                                   final int oldestMessageId, final int count,
                                   final ResultCallback<List<Message>> callback) {
        local(callback, userId -> sStore.history(userId, type, targetId, oldestMessageId, count));
    }

    /** The newest count stored messages, newest first; null without a user. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        String userId = sUserId;
        return userId == null || sStore == null ? null : sStore.history(userId, type, targetId, -1, count);
    }

    public void deleteMessages(final int[] messageIds, final ResultCallback<Boolean> callback) {
        local(callback, userId -> {
            sStore.delete(userId, messageIds);
            return true;
        });
    }

    /** Sets the local extra of a stored message. */
    public void setMessageExtra(final int messageId, final String extra, final ResultCallback<Boolean> callback) {
        local(callback, userId -> sStore.setExtra(userId, messageId, extra));
    }

    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        local(callback, userId -> sStore.conversations(userId));
    }

    /**
     * Stores a message locally without sending it; it is the user's own (SEND) when senderUserId
     * is the connected user, otherwise a received one.
     */
    public void insertMessage(final Conversation.ConversationType type, final String targetId,
                              final String senderUserId, final MessageContent content,
                              final ResultCallback<Message> callback) {
        local(callback, userId -> {
            Message message = Message.obtain(targetId, type, content);
            message.setSenderUserId(senderUserId);
            message.setMessageDirection(userId.equals(senderUserId)
                    ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            message.setSentTime(System.currentTimeMillis());
            message.setReceivedTime(message.getSentTime());
            message.setMessageId(sStore.insert(userId, message, encodeToString(content),
                    MessageStore.SENT, true, isCounted(content)));
            return message;
        });
    }

    /**
     * Stores the message (resultCallback gets it), sends it through the relay, then
     * callback.onSuccess(messageId) or onError(messageId, code).
     */
    public void sendMessage(final Conversation.ConversationType type, final String targetId,
                            final MessageContent content, final String pushContent, final String pushData,
                            final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
        sSender.execute(() -> {
            final Message message = storeOutgoing(type, targetId, content);
            if (resultCallback != null) {
                onMain(() -> resultCallback.onSuccess(message));
            }
            final ErrorCode error = deliver(message, pushContent, pushData);
            if (callback != null) {
                onMain(() -> {
                    if (error == null) {
                        callback.onSuccess(message.getMessageId());
                    } else {
                        callback.onError(message.getMessageId(), error);
                    }
                });
            }
        });
    }

    /**
     * Stores an ImageMessage (onAttached), uploads its local image to the server (onProgress),
     * then sends it with the uploaded image's address as its remote uri.
     */
    public void sendImageMessage(final Conversation.ConversationType type, final String targetId,
                                 final MessageContent content, final String pushContent, final String pushData,
                                 final SendImageMessageCallback callback) {
        sSender.execute(() -> {
            final Message message = storeOutgoing(type, targetId, content);
            onMain(() -> callback.onAttached(message));
            ErrorCode error;
            if (!(content instanceof ImageMessage) || ((ImageMessage) content).getLocalUri() == null) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (sToken == null) {
                error = ErrorCode.RC_NET_CHANNEL_INVALID;
            } else {
                try {
                    ImageMessage image = (ImageMessage) content;
                    image.setRemoteUri(Uri.parse(upload(new File(image.getLocalUri().getPath()),
                            progress -> onMain(() -> callback.onProgress(message, progress)))));
                    if (message.getMessageId() > 0) {
                        sStore.updateContent(message.getMessageId(), encodeToString(image));
                    }
                    error = deliver(message, pushContent, pushData);
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "image upload failed", e);
                    error = ErrorCode.RC_NET_UNAVAILABLE;
                }
            }
            if (error != null && message.getMessageId() > 0) {
                sStore.updateSent(message.getMessageId(), MessageStore.FAILED, message.getSentTime());
            }
            final ErrorCode result = error;
            onMain(() -> {
                if (result == null) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, result);
                }
            });
        });
    }

    /** The content of a stored or received message, null when its object name is not registered. */
    static MessageContent decode(String objectName, String json) {
        Class<? extends MessageContent> type = objectName == null ? null : sMessageTypes.get(objectName);
        if (type == null || json == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) json.getBytes(StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot decode " + objectName, e);
            return null;
        }
    }

    /** The user's own new message, stored as SENDING when its type is persisted (else id 0). */
    private static Message storeOutgoing(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        String userId = sUserId;
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        message.setReceivedTime(message.getSentTime());
        if (userId != null && sStore != null && isPersisted(content)) {
            message.setMessageId(sStore.insert(userId, message, encodeToString(content),
                    MessageStore.SENDING, true, false));
        }
        return message;
    }

    /** Posts the message to im/send; null on success, else the error. Updates the stored status. */
    private static ErrorCode deliver(Message message, String pushContent, String pushData) {
        String token = sToken;
        ErrorCode error;
        if (token == null) {
            error = ErrorCode.RC_NET_CHANNEL_INVALID;
        } else if (message.getObjectName() == null) {
            error = ErrorCode.PARAMETER_ERROR;
        } else {
            try {
                JSONObject reply = post("im/send", TIMEOUT_MS, "token", token,
                        "conversationType", message.getConversationType().getName(),
                        "targetId", message.getTargetId(), "objectName", message.getObjectName(),
                        "content", encodeToString(message.getContent()),
                        "pushContent", pushContent, "pushData", pushData);
                String code = reply.optString("code");
                if ("0".equals(code)) {
                    message.setSentTime(reply.getJSONObject("data").optLong("sentTime", message.getSentTime()));
                    error = null;
                } else {
                    error = ErrorCode.fromRelay(code);
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "send failed", e);
                error = ErrorCode.RC_NET_UNAVAILABLE;
            }
        }
        if (message.getMessageId() > 0) {
            sStore.updateSent(message.getMessageId(), error == null ? MessageStore.SENT : MessageStore.FAILED,
                    message.getSentTime());
        }
        return error;
    }

    /**
     * The connection thread's loop: long-polls im/poll (with the connection id im/connect gave,
     * so a newer connect of the same user elsewhere kicks this one offline) until the session
     * ends, stores what arrives and hands each message to the receive listener with the count
     * still left in its batch.
     */
    private static void poll(int session, String token, String userId, String connection) {
        boolean failing = false;
        while (isSession(session)) {
            try {
                JSONObject reply = post("im/poll", POLL_WAIT_MS + TIMEOUT_MS, "token", token,
                        "connection", connection, "wait", String.valueOf(POLL_WAIT_MS));
                String code = reply.optString("code");
                if ("0".equals(code)) {
                    if (failing) {
                        failing = false;
                        setStatus(session, ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    }
                    receive(reply.optJSONArray("data"), userId, session);
                    continue;
                }
                if (CODE_KICKED.equals(code) || CODE_TOKEN_INCORRECT.equals(code)) {
                    setStatus(session, CODE_KICKED.equals(code)
                            ? ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                            : ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                    synchronized (sLock) {
                        if (session == sSession) {
                            sToken = null;
                        }
                    }
                    return;
                }
                Log.w(TAG, "poll answered " + reply);
            } catch (IOException | JSONException e) {
                Log.w(TAG, "poll failed: " + e);
                if (!failing) {
                    failing = true;
                    setStatus(session, ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                }
            }
            try {
                Thread.sleep(POLL_WAIT_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Stores a polled batch and, while the session lasts, hands it to the receive listener. */
    private static void receive(JSONArray items, String userId, int session) throws JSONException {
        if (items == null) {
            return;
        }
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String objectName = item.optString("objectName");
            MessageContent content = decode(objectName, item.optString("content"));
            if (content == null) {
                Log.w(TAG, "dropped a message of unregistered type " + objectName);
                continue;
            }
            Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
            for (Conversation.ConversationType value : Conversation.ConversationType.values()) {
                if (value.getName().equals(item.optString("conversationType"))) {
                    type = value;
                }
            }
            String senderId = item.optString("senderUserId");
            // A private conversation is named by the other side: the sender.
            Message message = Message.obtain(type == Conversation.ConversationType.PRIVATE
                    ? senderId : item.optString("targetId"), type, content);
            message.setSenderUserId(senderId);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setObjectName(objectName);
            message.setSentTime(item.optLong("sentTime"));
            message.setReceivedTime(System.currentTimeMillis());
            if (isPersisted(content) && sStore != null) {
                message.setMessageId(sStore.insert(userId, message, item.optString("content"),
                        MessageStore.SENT, false, isCounted(content)));
            }
            messages.add(message);
        }
        OnReceiveMessageListener listener = sReceiveListener;
        for (int i = 0; i < messages.size() && listener != null && isSession(session); i++) {
            try {
                listener.onReceived(messages.get(i), messages.size() - 1 - i);
            } catch (RuntimeException e) {
                Log.e(TAG, "OnReceiveMessageListener failed", e);
            }
        }
    }

    /** Uploads a file to the server's upload store; answers its address (img:// base + key). */
    private static String upload(File file, ProgressListener listener) throws IOException, JSONException {
        String name = file.getName();
        String key = "im_" + UUID.randomUUID().toString().replace("-", "")
                + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
        HttpURLConnection conn = (HttpURLConnection) new URL(sApiBase + "upload?key="
                + URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(sToken, "UTF-8")).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            long length = file.length();
            conn.setFixedLengthStreamingMode(length);
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long written = 0;
                int last = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    int progress = (int) (written * 100 / Math.max(length, 1));
                    if (progress != last) {
                        last = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            JSONObject reply = new JSONObject(readResponse(conn));
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("upload answered " + conn.getResponseCode() + " " + reply);
            }
            return sImgBase + reply.getString("key");
        } finally {
            conn.disconnect();
        }
    }

    /** POSTs form fields (name, value pairs; null values left out) to the relay; the JSON reply. */
    private static JSONObject post(String path, int readTimeoutMs, String... fields) throws IOException, JSONException {
        if (sApiBase == null) {
            throw new IOException("RongIMClient.init has not read a relay address");
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(sApiBase + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(readTimeoutMs);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            return new JSONObject(readResponse(conn));
        } finally {
            conn.disconnect();
        }
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + conn.getResponseCode() + " without a body");
        }
        try (InputStream body = in) {
            return readText(body);
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String encodeToString(MessageContent content) {
        byte[] data = content == null ? null : content.encode();
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    private static boolean isPersisted(MessageContent content) {
        return (flagOf(content) & MessageTag.ISPERSISTED) != 0;
    }

    private static boolean isCounted(MessageContent content) {
        return (flagOf(content) & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED;
    }

    private static boolean isSession(int session) {
        synchronized (sLock) {
            return session == sSession;
        }
    }

    /** Changes the status while session is the current one; the listener hears it on main. */
    private static void setStatus(int session, final ConnectionStatusListener.ConnectionStatus status) {
        synchronized (sLock) {
            if (session != sSession || sStatus == status) {
                return;
            }
            sStatus = status;
        }
        final ConnectionStatusListener listener = sStatusListener;
        if (listener != null) {
            onMain(() -> listener.onChanged(status));
        }
    }

    /** Runs a store query of the connected user on the local thread; the result on main. */
    private static <T> void local(final ResultCallback<T> callback, final StoreWork<T> work) {
        sLocal.execute(() -> {
            String userId = sUserId;
            if (userId == null || sStore == null) {
                if (callback != null) {
                    onMain(() -> callback.onError(ErrorCode.IPC_DISCONNECT));
                }
                return;
            }
            final T result = work.run(userId);
            if (callback != null) {
                onMain(() -> callback.onSuccess(result));
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static ExecutorService daemonExecutor(final String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    private interface StoreWork<T> {
        T run(String userId);
    }

    private interface ProgressListener {
        void onProgress(int progress);
    }

    public interface OnReceiveMessageListener {
        /**
         * A received message, on the client's connection thread; left = messages still to come
         * in the same batch.
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE,
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT,
            SERVER_INVALID
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        /** The relay does not know the token: fetch a new one. */
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode e);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /**
     * Only seven codes are listed, a small part of the SDK's ErrorCode. valueOf and fromRelay
     * therefore turn any other code, whether from the relay or the app, into UNKNOWN.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        IPC_DISCONNECT(-2, "no connected user"),
        RC_NET_CHANNEL_INVALID(30001, "not connected"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"),
        RC_DISCONN_KICK(31010, "kicked offline by another client"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }

        /** The error with this relay code, UNKNOWN for a code not listed here. */
        public static ErrorCode valueOf(int code) {
            for (ErrorCode error : values()) {
                if (error.code == code) {
                    return error;
                }
            }
            return UNKNOWN;
        }

        static ErrorCode fromRelay(String code) {
            try {
                return valueOf(Integer.parseInt(code));
            } catch (NumberFormatException e) {
                return UNKNOWN;
            }
        }
    }
}
