/*
 * Turns incoming IM messages and push payloads into notification-bar entries. receiveMessage
 * handles messages arriving in the main process: it caches one Bundle per action and target in the
 * static mNotifyMessages map and flushes the cache through sendNotification once left reaches 0,
 * so messages for the same action and target within a batch collapse into one entry.
 * handlePushMessage handles payloads from the push process, parsing command messages from JSON and
 * passing private and group chats straight to messageHandler without the cache. Command messages
 * from both paths go to commandMessageHandler. messageHandler fills the extras Bundle, chooses a
 * count from the unread total or a running counter, and hands everything to NotificationManager.
 */
package com.gartarex.outlander.im;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvilix.ActivityManager;
import com.pelvilix.utls.SystemUtil;
import com.gartarex.outlander.im.utils.MessageCommonUtils;
import com.gartarex.outlander.im.utils.PushNotifyUtils;
import com.gartarex.outlander.manager.NotificationManager;
import com.orhanobut.logger.Logger;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推动消息接收器
 */
public class PushMessageHandler {
    /**
     * Source retention means this annotation is discarded at compile time; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {

    }

    //类型为 CT:VideoChatMsg 的消息体就不要推了.
    public static final String ACTION_PRIVATE_CHAT = "PrivateChat";

    public static final String ACTION_GROUP_CHAT = "GroupChat";

    public static final String ACTION_FRIEND_REQUEST = "FriendRequest";

    public static final String ACTION_NEW_FRIEND = "NewFriend";


    //系统自定义的推送消息
    public static final String ACTION_PUSH_COMMAND = "PushCommand";

    /**
     * Keys for the extras Bundle passed to NotificationManager.addNotification; messageHandler
     * writes the target id and target name, and for private chat also the chat type.
     */
    public static final String PARAM_KEY_TARGET_ID = "targetId";

    public static final String PARAM_KEY_TARGET_NAME = "targetName";

    public static final String PARAM_KEY_CHAT_TYPE = "chatType";

    public static final String PARAM_KEY_TITLE = "title";

    public static final String PARAM_KEY_CONTENT = "content";

    public static final String PARAM_KEY_COMMAND_DATA = "commandData";

    /**
     * Static cache shared by receiveMessage, commandMessageHandler and sendNotification.
     * receiveMessage keys entries by action concatenated with targetId, while
     * commandMessageHandler uses the "action:%s,targetId:%s" form, so the two paths never
     * overwrite each other's entry for the same pair.
     */
    private static ConcurrentHashMap<String, Bundle> mNotifyMessages = new ConcurrentHashMap<>();

    /**
     * 接收的消息
     *
     * @param message 收到的消息实体。
     * @param left    剩余未拉取消息数目。
     *                <p>
     *                在前台、亮屏且未锁屏的时候, 不处理.
     *                <p>
     *                该返回值决定是否需要SDK推送通知,所以使用时请慎重.
     *
     *
     * @return 如果 return false ，SDK 会调用系统通知栏提示新消息，如果 return true，则 app 需要自己处理通知栏提示。
     */
    public static boolean receiveMessage(Message message, int left) {
        Logger.d("收到了融云推动的消息 message.getContent()=" + message.getContent() + " | message.getExtra()=" + message.getExtra());
        // Without content there is nothing to describe, so nothing is cached and false is
        // returned.
        if (message.getContent() == null) {
            return false;
        }


        // Command messages are routed before the foreground check below, so they are handled even
        // while the app is in front.
        if (message.getContent() instanceof CommandMessage) {

            String name = ((CommandMessage) message.getContent()).getName();
            String data = ((CommandMessage) message.getContent()).getData();
            //直接自定义消息

            Logger.d("新的CommandMessage消息处理,来自主进程");
            // The handler's result becomes the return value; left is passed through so it can
            // decide when to flush the cache.
            return commandMessageHandler(Conversation.ConversationType.NONE, message.getSenderUserId(), message.getTargetId(), name, data, left, false);
        } else if (!ActivityManager.isBackgroundRunning() && SystemUtil.isScreenOn() && !SystemUtil.isScreenLocked()) {
            // With the app in the foreground, the screen on and unlocked, the message is neither
            // cached nor flushed.
            return false;
        }

        // This default is kept for every conversation type other than PRIVATE; the SYSTEM branch
        // assigns the same value.
        String action = ACTION_PUSH_COMMAND;

        // Earlier cached entries are flushed before the current message is added. Example: a
        // cached entry from a previous batch and a new message with left 0 produce that entry's
        // notification here, then the new one's at the second flush below.
        if (left == 0 && mNotifyMessages.size() > 0) {
            sendNotification();
        }

        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            //点对点聊天
            if (TextUtils.equals(message.getObjectName(), "CT:VideoChatMsg")) {
                //如果是视频呼叫的推送消息, 忽略.
                return false;
            }
            // Video-call messages in private chat return false before anything is cached.
            action = ACTION_PRIVATE_CHAT;
        } else if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
            //系统通知
            action = ACTION_PUSH_COMMAND;
        }

        Bundle param = new Bundle();

        //加入缓存
        String targetId = message.getTargetId();
        String targetName = "";
        String senderId = message.getSenderUserId();

        String title = null;
        String content = null;
        String targetImage = null;

        //尝试获取userinfo
        UserInfo userInfo = message.getContent().getUserInfo();

        if (userInfo != null && userInfo.getPortraitUri() != null) {
            targetImage = userInfo.getPortraitUri().toString();
        }

        // The body text comes from PushNotifyUtils; the title stays null.
        content = PushNotifyUtils.messageToNotifyContent(0, message);

        Bundle item = new Bundle();
        item.putString("action", action);
        item.putString("senderId", senderId);
        item.putString("targetId", targetId);
        item.putString("targetName", targetName);
        item.putString("title", title);
        item.putString("content", content);
        item.putString("largeIcon", targetImage);
        item.putBundle("parameter", param);
        // A later message for the same action and target replaces the earlier Bundle. Example:
        // private messages from target "a" with left 2, 1, 0 leave one entry under "PrivateChata",
        // shown once when left is 0.
        mNotifyMessages.put(action + targetId, item);

        if (left == 0) {
            sendNotification();
        }
        // Returning true tells the SDK that the app handles the notification itself.
        return true;
    }

    /**
     * 处理推送过来的消息
     *
     * @param context           App Context.
     * @param pushNotifyMessage {@link PushNotificationMessage}.
     */
    public static void handlePushMessage(Context context, PushNotificationMessage pushNotifyMessage) {
        Logger.d("新的推送消息消息处理,来自推送进程");

        //直接转发解析.
        pushNotifyMessage.setTargetId(MessageCommonUtils.appTargetIdFromPush(pushNotifyMessage));
        pushNotifyMessage.setSenderId(MessageCommonUtils.appSenderIdFromPush(pushNotifyMessage));

        // Command payloads store their "content" field as a JSON string, so it is parsed a second
        // time to read name and data. A JSONException is swallowed and the message is dropped
        // without a notification.
        if ("RC:CmdMsg".equalsIgnoreCase(pushNotifyMessage.getObjectName()) || "RC:CmdNtf".equalsIgnoreCase(pushNotifyMessage.getObjectName())) {
            //将自定义CommandMsg
            try {
                JSONObject object = new JSONObject(pushNotifyMessage.getPushData());
                JSONObject content = new JSONObject(object.optString("content"));

                String name = content.optString("name");
                String data = content.optString("data");

                // left is 0 because each push arrives alone, so any cached entries are flushed
                // immediately.
                commandMessageHandler(Conversation.ConversationType.NONE, pushNotifyMessage.getSenderId(), pushNotifyMessage.getTargetId(), name, data, 0, true);
            } catch (JSONException e) {
            }

            // Command messages return here whether or not parsing succeeded.
            return;
        }


        Bundle param = new Bundle();

        //加入缓存
        String targetId = pushNotifyMessage.getTargetId();
        String targetName = pushNotifyMessage.getTargetUserName();
        String senderId = pushNotifyMessage.getSenderId();

        String title = null;
        String content = pushNotifyMessage.getPushContent();

        String action = ACTION_PUSH_COMMAND;
        // Only private and group chats produce a notification; every other conversation type
        // returns without one.
        if (pushNotifyMessage.getConversationType() == RongPushClient.ConversationType.PRIVATE) {
            //点对点聊天
            if (TextUtils.equals(pushNotifyMessage.getObjectName(), "CT:VideoChatMsg")) {
                //如果是视频呼叫的推送消息, 忽略.
                return;
            }
            action = ACTION_PRIVATE_CHAT;

            title = pushNotifyMessage.getPushTitle();
        } else if (pushNotifyMessage.getConversationType() == RongPushClient.ConversationType.GROUP) {
            action = ACTION_GROUP_CHAT;

            title = pushNotifyMessage.getPushTitle();
        } else {
            //其他会话类型不处理
            return;
        }

        // Push messages bypass mNotifyMessages and are shown at once with no large icon.
        messageHandler(action, senderId, targetId, targetName, title, content, null, param);
    }

    /**
     * 处理接收到的中间件自定义消息
     *
     * @param conversationType 消息通道
     * @param name             自定义消息标记
     * @param data             自定义消息内容
     * @param left             当前批量消息存在未处理的消息个数, 如果为0代表没有剩余, 可以统一进行处理. 如果大于0, 暂时不处理
     * @param fromPush         消息来源是否是来自推送
     * @return 如果正常处理了, 返回true; 否则返回false.
     */
    private static boolean commandMessageHandler(Conversation.ConversationType conversationType, String senderId, String targetId, String name, String data, int left, boolean fromPush) {
        if (!ActivityManager.isBackgroundRunning() && SystemUtil.isScreenOn() && SystemUtil.isScreenLocked()) {
        }

        // When the batch is complete, pending entries from earlier messages are shown first.
        if (left == 0 && mNotifyMessages.size() > 0) {
            sendNotification();
        }
        String action = "";
        String title = "";
        String content = "";
        String largeIcon = "";
        String targetName = "";

        Bundle parameter = new Bundle();

        if (TextUtils.isEmpty(action)) {
            return false;
        }

        Bundle item = new Bundle();
        item.putString("action", action);
        item.putString("senderId", senderId);
        item.putString("targetId", targetId);
        item.putString("targetName", targetName);
        item.putString("title", title);
        item.putString("content", content);
        item.putString("largeIcon", largeIcon);
        item.putBundle("parameter", parameter);
        mNotifyMessages.put(String.format("action:%s,targetId:%s", action, targetId), item);

        if (left == 0) {
            sendNotification();
        }
        return true;
    }


    /**
     * 将已经解析好了的推送消息就行提示分发
     */
    private static void sendNotification() {
        // Each cached Bundle's fields are unpacked into messageHandler arguments; null values are
        // skipped.
        for (Map.Entry<String, Bundle> entry : mNotifyMessages.entrySet()) {
            Bundle bundle = entry.getValue();
            if (null == bundle) {
                continue;
            }
            messageHandler(bundle.getString("action"),bundle.getString("senderId"),
                    bundle.getString("targetId"),bundle.getString("targetName"),bundle.getString("title"),
                    bundle.getString("content"),bundle.getString("largeIcon"),bundle.getBundle("parameter"));
        }
        // Emptying the cache lets the next batch start fresh, so an entry is not shown twice.
        mNotifyMessages.clear();
    }

    /**
     * 处理消息
     *
     * @param action     消息处理的动作
     * @param title      如果是涉及到会话类型, 比如私聊, 群聊. 这个字段将会成为通知栏Title的显示内容, 否则就是通知内容显示
     * @param content    通知栏显示的内容
     * @param largeIcon  用户头像地址
     * @param parameters 扩展参数. 供点击后进行页面跳转之用, 包含targetId, targetName等信息...
     */
    private static void messageHandler(String action, String senderId, String targetId, String name, String title, String content, String largeIcon, Bundle parameters) {
        int unreadCount = 0;

        // The caller's Bundle is modified in place, so the extras reach NotificationManager with
        // the target id and name filled in.
        parameters.putString(PARAM_KEY_TARGET_ID, targetId);
        parameters.putString(PARAM_KEY_TARGET_NAME, name);

        // Only private chat asks IMManager for an unread count; every other action keeps 0.
        if (ACTION_PRIVATE_CHAT.equals(action)) {
            //通过获取未读消息数量来确定通知显示的数目
            unreadCount = IMManager.shareInstance().getUnreadMessageCount(Conversation.ConversationType.PRIVATE, targetId);
            parameters.putString(PARAM_KEY_CHAT_TYPE, "private");
        }

        // The id depends only on action and target, so repeated messages from one conversation
        // update a single notification.
        int id = NotificationManager.getInstance().makeNotifyId(action, targetId);
        // A count below 1 falls back to the counter NotificationManager keeps for this id.
        // Example: a private chat with 3 unread messages sets the count to 3, while a group chat
        // uses whatever value increaseNotificationCount returns.
        if (unreadCount < 1) {
            unreadCount = NotificationManager.getInstance().increaseNotificationCount(id);
        } else {
            NotificationManager.getInstance().setNotificationCount(id, unreadCount);
        }
        NotificationManager.getInstance().addNotification(id, action, title, content, parameters, unreadCount, largeIcon);
    }

}
