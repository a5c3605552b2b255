/*
 * Helpers for Rong IM messages: building and copying outgoing messages, reading and rewriting the
 * JSON "extra" string on message content, turning messages into display text, and mapping between
 * app ids and IM accounts. Id mapping runs through two static caches keyed "type:id": every lookup
 * checks the cache first and, on a miss, derives the id and stores the pair through createIdCache,
 * so later lookups in either direction hit. Extra handling is a read-modify-write cycle:
 * getContentExtra parses the string, callers put keys, and setContentExtra serialises it back;
 * only the content types listed in those two methods take part.
 */
package com.gartarex.outlander.im.utils;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

import com.pelvilix.utls.Dimension;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.im.message.CTLocationMessage;
import com.gartarex.outlander.im.message.CTTextMessage;
import com.gartarex.outlander.im.message.CustomMessageContent;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.session.User;
import com.gartarex.outlander.utils.RegExpUtils;
import com.gartarex.outlander.utils.UIUtils;
import com.gartarex.outlander.widget.CenterImageSpan;
import com.orhanobut.logger.Logger;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>用于消息辅助处理</p>
 */
public class MessageCommonUtils {

    /**
     * Key in the content extra JSON under which setContentExtraChatType stores the chat type.
     */
    public static final String MSG_EXTRA_KEY_CHAT_TYPE = "chatType";
    /**
     * Key in the content extra JSON holding the local parameters object written by
     * setContentExtraLocalParam.
     */
    public static final String MSG_EXTRA_KEY_LOCAL_PARAMS = "extra";

    // app 账号到IM帐号的缓存映射
    private static ConcurrentHashMap<String/*type:id*/, String/*id*/> mAppIdToIMAccount = new ConcurrentHashMap<>(1000, 1.0f);
    // IM 账号到app账号的缓存映射
    private static ConcurrentHashMap<String, String/*id*/> mIMAccountToAppId = new ConcurrentHashMap<>(1000, 1.0f);

    /**
     * 创建一条需要发送的消息
     * @param targetId              消息对方Id, 私聊为对方账号，群聊为群 Id
     * @param conversationType      消息会话类型
     * @param messageContent        消息内容
     */
    public static Message createMessage(String targetId,
                                        Conversation.ConversationType conversationType,
                                        MessageContent messageContent) {
        // Name and avatar come from the session user, while the sender id is the connected IM
        // user's id.
        User user = Session.getSession().getUser();
        // The sender id is the connected IM user's id, as recipients know this user.
        return createMessage(RongIMClient.getInstance().getCurrentUserId(), user.getPicUrl(), user.getName(), targetId, conversationType, messageContent);
    }

    /**
     * 创建一条需要发送的消息
     * @param targetId              消息对方Id, 私聊为对方账号，群聊为群 Id
     * @param conversationType      消息会话类型
     * @param messageContent        消息内容
     */
    public static Message createMessage(String userId, String headImg, String nickName,
                                        String targetId,
                                        Conversation.ConversationType conversationType,
                                        MessageContent messageContent) {
        // Builds the message as a fresh outgoing one stamped with the current time. The user info
        // is attached before addIdToContentExtra runs, and then targetId and userId are written
        // into the extra as "appTargetId" and "appSenderId". If the content is null the user info
        // step is skipped.
        Message message = Message.obtain(targetId, conversationType, messageContent);
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        UserInfo userInfo = new UserInfo(userId, nickName, Uri.parse(headImg));
        if (message.getContent() != null) {
            message.getContent().setUserInfo(userInfo);
        }
        addIdToContentExtra(message.getContent(), targetId, userId);
        return message;
    }

    /**
     * <p>复制消息</p>
     */
    public static Message copyMessage(Message src) {
        // copyContent returns null for any content type it does not list. The NullPointerException
        // on the setUserInfo line is then caught and logged, and the copy is returned without
        // content. Sender and direction are already set at that point, and the sent time is reset
        // to now rather than taken from src.
        MessageContent messageContent = copyContent(src.getContent());
        Message message = Message.obtain(src.getTargetId(), src.getConversationType(), messageContent);
        try {
            message.setSenderUserId(src.getSenderUserId());
            message.setMessageDirection(src.getMessageDirection());
            message.setSentTime(System.currentTimeMillis());
            message.getContent().setUserInfo(src.getContent().getUserInfo());
        } catch (NullPointerException e) {
            Logger.e("copyMessage:Error_" + e.getMessage());
        }
        return message;
    }

    /**
     * <p>复制消息内容</p>
     */
    public static MessageContent copyContent(MessageContent src) {
        // Rebuilds each listed type through its own obtain method from the fields that method
        // takes. The image and location branches also copy the thumbnail size. The extra and user
        // info are not carried over here. Unlisted types, and null, give null.
        MessageContent copy = null;
        if (src instanceof CTTextMessage) {
            copy = CTTextMessage.obtain(((CTTextMessage) src).getContent());
        } else if (src instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) src;
            copy = TextMessage.obtain(textMessage.getContent());
        } else if (src instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) src;
            copy = VoiceMessage.obtain(voiceMessage.getUri(), voiceMessage.getDuration());
        } else if (src instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) src;
            copy = ImageMessage.obtain(imageMessage.getThumUri(), imageMessage.getLocalUri());
        } else if (src instanceof CTImageMessage) {
            CTImageMessage imageMessage = (CTImageMessage) src;
            copy = CTImageMessage.obtain(imageMessage.getFilename(), imageMessage.getImageUrl());
            ((CTImageMessage) copy).setThumbnailWidth(imageMessage.getThumbnailWidth());
            ((CTImageMessage) copy).setThumbnailHeight(imageMessage.getThumbnailHeight());
        } else if (src instanceof CTLocationMessage) {
            CTLocationMessage locationMessage = (CTLocationMessage) src;
            copy = CTLocationMessage.obtain(locationMessage.getFilename(), locationMessage.getImageUrl()
                    , locationMessage.getLatitude(), locationMessage.getLongitude(), locationMessage.getAddress(),
                    locationMessage.getPosition());
            ((CTLocationMessage) copy).setThumbnailWidth(locationMessage.getThumbnailWidth());
            ((CTLocationMessage) copy).setThumbnailHeight(locationMessage.getThumbnailHeight());
        } else if (src instanceof InformationNotificationMessage) {
            InformationNotificationMessage message = (InformationNotificationMessage) src;
            copy = InformationNotificationMessage.obtain(message.getMessage());
        }
        return copy;
    }

    /**
     * <p>判断消息是否是普通消息</p>
     */
    public static boolean isChatMessageContent(MessageContent content) {
        // Returns true for the app's custom content types and for Rong voice, image and
        // information-notification content. Plain TextMessage is not listed.
        return content instanceof CustomMessageContent
                || content instanceof VoiceMessage
                || content instanceof ImageMessage
                || content instanceof InformationNotificationMessage;
    }

    /**
     * Cache keys join the conversation type name and an id with a colon. Keeping the type in the
     * key keeps equal ids in different conversation types apart.
     */
    private static String getCacheKey(String type, String id) {
        return String.format("%s:%s", type, id);
    }

    /**
     * <p>重置账号映射关系</p>
     */
    public static void resetIMAccount() {
        // Clears both caches together so the two directions never fall out of step.
        mAppIdToIMAccount.clear();
        mIMAccountToAppId.clear();
    }

    /**
     * <p>从推送消息获取app目标账号</p>
     */
    public static String appTargetIdFromPush(PushNotificationMessage pushMessage) {
        // Tries the IM-to-app cache first. On a miss, it derives the id from the IM target with
        // the prefix rule, which also fills the cache.
        String key = getCacheKey(pushMessage.getConversationType().getName(), pushMessage.getTargetId());
        String appTargetId = mIMAccountToAppId.get(key);// 优先缓存获取
        if (!TextUtils.isEmpty(appTargetId)) {
            return appTargetId;
        }
        return imAccountToAppId(pushMessage.getTargetId(), pushMessage.getConversationType().getName());
    }

    /**
     * <p>从推送消息获取app发送者账号</p>
     */
    public static String appSenderIdFromPush(PushNotificationMessage pushMessage) {
        // Same cache-then-derive path as appTargetIdFromPush, applied to the push sender id.
        String key = getCacheKey(pushMessage.getConversationType().getName(), pushMessage.getSenderId());
        String appSenderId = mIMAccountToAppId.get(key);// 优先缓存获取
        if (!TextUtils.isEmpty(appSenderId)) {
            return appSenderId;
        }
        return imAccountToAppId(pushMessage.getSenderId(), pushMessage.getConversationType().getName());
    }

    /**
     * <p>从消息获取app目标ID</p>
     */
    public static String appTargetIdFromMessage(Message message) {
        // 映射IM账号
        String key = getCacheKey(message.getConversationType().getName(), message.getTargetId());
        // An empty cached value counts as a miss. createIdCache never stores empty ids, though, so
        // a hit is always non-empty.
        String appTargetId = mIMAccountToAppId.get(key);// 优先缓存获取
        if (!TextUtils.isEmpty(appTargetId)) {
            return appTargetId;
        }
        return imAccountToAppId(message.getTargetId(), message.getConversationType().getName());
    }

    /**
     * <p>从消息获取app发送者ID</p>
     */
    public static String appSenderIdFromMessage(Message message) {
        // Looks up the sender id the same way, keyed by the message's conversation type.
        String key = getCacheKey(message.getConversationType().getName(), message.getSenderUserId());
        String appSenderId = mIMAccountToAppId.get(key);// 优先缓存获取
        if (!TextUtils.isEmpty(appSenderId)) {
            return appSenderId;
        }
        return imAccountToAppId(message.getSenderUserId(), message.getConversationType().getName());
    }

    /**
     * <p>IM/APP 账号映射缓存创建</p>
     */
    private static void createIdCache(String type, String appId, String imAccount) {
        // Ignores empty ids, so the caches never map to or from "". Existing keys are not
        // overwritten, so the first pair seen for a key is the one kept.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(imAccount)) return;
        // 映射IM账号
        String key = getCacheKey(type, appId);
        if (!mAppIdToIMAccount.containsKey(key)) {
            mAppIdToIMAccount.put(key, imAccount);
        }
        // 映射APP账号
        key = getCacheKey(type, imAccount);
        if (!mIMAccountToAppId.containsKey(key)) {
            mIMAccountToAppId.put(key, appId);
        }
    }

    /**
     * <p>IM账号转APP账号，IM账号以I开头且长度超过17时，去掉前17位即为APP账号ID</p>
     */
    private static String imAccountToAppId(String imAccount, String type) {
        // Example: with "I" followed by 19 more characters (20 in all), substring(17) keeps the
        // last 3 characters as the app id. An account without the "I" prefix, or of 17 characters
        // or fewer, maps to itself. Either way, the pair is cached in both directions.
        if (TextUtils.isEmpty(imAccount)) return "";
        String appId;
        if (imAccount.startsWith("I") && imAccount.length() > 17) {
            appId = imAccount.substring(17);
        } else {
            appId = imAccount;
        }
        createIdCache(type, appId, imAccount);
        return appId;
    }

    /**
     * <p>获取消息扩展内容</p>
     */
    public static JSONObject getContentExtra(MessageContent content) {
        // Always returns a non-null object. It is empty when the content type is unlisted, the
        // extra is empty, or the extra is not valid JSON, and the parse error is dropped. Changes
        // to the returned object stay local until setContentExtra writes them back.
        String extra = null;
        if (content instanceof CustomMessageContent) {
            CustomMessageContent customMessageContent = (CustomMessageContent) content;
            extra = customMessageContent.getExtra();
        } else if (content instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) content;
            extra = textMessage.getExtra();
        } else if (content instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) content;
            extra = voiceMessage.getExtra();
        } else if (content instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) content;
            extra = imageMessage.getExtra();
        } else if (content instanceof InformationNotificationMessage) {
            InformationNotificationMessage message = (InformationNotificationMessage) content;
            extra = message.getExtra();
        }
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                jsonObject = new JSONObject(extra);
            } catch (JSONException ignored) {
            }
        }
        if (jsonObject == null) jsonObject = new JSONObject();
        return jsonObject;
    }

    /**
     * <p>设置消息扩展会话类型</p>
     * @param content IM消息内容
     * @param type 会话类型
     */
    public static void setContentExtraChatType(MessageContent content, String type) {
        // A null type is stored as "", so the key is always present after this call.
        if (type == null) type = "";
        JSONObject json = getContentExtra(content);
        try {
            json.put(MSG_EXTRA_KEY_CHAT_TYPE, type);
        } catch (JSONException e) {
        }
        setContentExtra(content, json);
    }

    /**
     * <p>设置消息本地参数</p>
     * @param content 消息内容
     * @param localParams 本地参数
     */
    public static void setContentExtraLocalParam(MessageContent content, JSONObject localParams) {
        // With org.json, putting a null value removes the key, so passing null clears any stored
        // local parameters.
        JSONObject json = getContentExtra(content);
        try {
            json.put(MSG_EXTRA_KEY_LOCAL_PARAMS, localParams);
        } catch (JSONException e) {
        }
        setContentExtra(content, json);
    }

    /**
     * 获取消息扩展上的本地参数
     * @param messageContent 消息内容
     */
    @Nullable
    public static JSONObject getLocalParamsFromContentExtra(MessageContent messageContent) {
        // optJSONObject gives null when the key is absent or does not hold a JSON object, hence
        // @Nullable.
        JSONObject extra = getContentExtra(messageContent);
        return extra.optJSONObject(MSG_EXTRA_KEY_LOCAL_PARAMS);
    }

    /**
     * <p>RC消息内容扩展添加 appSenderId 和 appTargetId</p>
     */
    private static void addIdToContentExtra(MessageContent content, String appTargetId, String appSenderId) {
        // Called from createMessage after the user info is set, so the ids are merged into
        // whatever extra the content already carried.
        JSONObject json = getContentExtra(content);
        try {
            json.put("appSenderId", appSenderId);
            json.put("appTargetId", appTargetId);
        } catch (Exception e) {
        }
        setContentExtra(content, json);
    }

    /**
     * RC消息内容扩展JSON写入
     */
    private static void setContentExtra(MessageContent content, JSONObject json) {
        // Overwrites the whole extra string with the serialised object. For types not listed here
        // the call does nothing, so extra edits on them are lost.
        if (content instanceof CustomMessageContent) {
            CustomMessageContent customMessageContent = (CustomMessageContent) content;
            customMessageContent.setExtra(json.toString());
        } else if (content instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) content;
            textMessage.setExtra(json.toString());
        } else if (content instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) content;
            voiceMessage.setExtra(json.toString());
        } else if (content instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) content;
            imageMessage.setExtra(json.toString());
        } else if (content instanceof InformationNotificationMessage) {
            InformationNotificationMessage message = (InformationNotificationMessage) content;
            message.setExtra(json.toString());
        }
    }

    /**
     * <p>消息转换为显示带名称内容</p>
     */
    public static CharSequence messageToCardString(Message message) {
        // Only non-private conversations get a sender label. That label is the user info name plus
        // ":\n", or the raw sender id with no separator when user info is missing.
        MessageContent content = message.getContent();
        String cardName = "";
        if (message.getConversationType() != Conversation.ConversationType.PRIVATE) {
            if (message.getContent().getUserInfo() != null) {
                cardName = message.getContent().getUserInfo().getName() + ":\n";
            } else {
                cardName = message.getSenderUserId();
            }
        }
        String messageStr = MessageCommonUtils.messageContentToString(content);
        return String.format("%s%s", cardName, messageStr);
    }

    public static String messageContentToString(MessageContent content) {
        // Other content types, and text that is null or empty, give "".
        String messageStr = "";
        if (content instanceof CTTextMessage) {
            String text = ((CTTextMessage) content).getContent();
            if (!TextUtils.isEmpty(text)) {
                // Matches face tokens of the form #[face/png/f_static_NNN.png]#, where NNN is
                // exactly three digits.
                String regEx = "\\#\\[face/png/f_static_\\d{3}\\.png\\]\\#";
                List<String> result = RegExpUtils.matcherRegEx(regEx, text);
                SpannableStringBuilder spanString = new SpannableStringBuilder(text);
                Drawable drawable;
                for (String item:result) {
                    // Each match comes back as "start-end". The code treats end as the index of
                    // the closing '#', which is why the span below runs to endIndex + 1.
                    int startIndex = StringUtils.str2Int(item.split("-")[0]);
                    int endIndex = StringUtils.str2Int(item.split("-")[1]);

                    // Skips the 11 characters of "#[face/png/" and drops ".png]#". For a token at
                    // index 0, start is 0 and end is 28, so substring(11, 23) gives
                    // "f_static_001".
                    String resIdName = text.substring(startIndex + 11,endIndex - 5);
                    drawable = UIUtils.getDrawableFromName(resIdName);

                    // Fixed 20 dp square icon, unlike getSpannableStringBuilder, which sizes icons
                    // to the TextView font.
                    drawable.setBounds(0,0, Dimension.dip2px(20), Dimension.dip2px(20));

                    CenterImageSpan imageSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                    spanString.setSpan(imageSpan,startIndex,endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                messageStr = String.valueOf(spanString);
            }
        } else if (content instanceof VoiceMessage) {
            messageStr = "[语音]";
        } else if (content instanceof ImageMessage) {
            messageStr = "[图片]";
        } else if (content instanceof InformationNotificationMessage) {
            messageStr = "[通知]";
        } else if (content instanceof CustomMessageContent) {
            messageStr = ((CustomMessageContent)content).MessageContent2String();
        }
        return messageStr;
    }

    /**
     * <p>消息内容转服务类型</p>
     */
    public static int messageToServiceType(Message message) {
        // Returns 1 for CTTextMessage, 2 for CTImageMessage, and -1 for anything else.
        int contentType = -1;
        MessageContent content = message.getContent();
        if (content instanceof CTTextMessage) {
            contentType = 1;
        } else if (content instanceof CTImageMessage) {
            contentType = 2;
        }
        return contentType;
    }

    /**
     * <p>RC消息转换为IM账号</p>
     */
    public static String AppTargetIdToIMAccount(Message message) {
        return AppTargetIdToIMAccount(message.getConversationType(), message.getTargetId());
    }

    /**
     * <p>RC消息转换为IM账号</p>
     */
    public static String AppTargetIdToIMAccount(Conversation.ConversationType type, String targetId) {
        // Reverse direction of the id mapping: it reads the app-to-IM cache, keyed by conversation
        // type and app id.
        if (TextUtils.isEmpty(targetId)) return "";
        // 映射IM账号
        String targetAccount = mAppIdToIMAccount.get(getCacheKey(type.getName(), targetId));
        if (!TextUtils.isEmpty(targetAccount)) return targetAccount;

        // 私聊且为当前用户时取自身IM账号
        if (type == Conversation.ConversationType.PRIVATE && Session.getSession().isCurrentUser(targetId)) {
            // In a private chat with the current user, the IM account is the connected IM user's
            // id (the session user's imAccount is the connect token, not an account).
            targetAccount = RongIMClient.getInstance().getCurrentUserId();
        }
        // Falls back to the app id itself as the IM account. That covers any case other than the
        // current user in a private chat, and that case too when the IM client reports an empty
        // id. The pair is then cached both ways.
        targetAccount = TextUtils.isEmpty(targetAccount) ? targetId : targetAccount;
        createIdCache(type.getName(), targetId, targetAccount);
        return targetAccount;
    }

    /**
     * 设置显示表情
     * @param content 可能包含表情的原始字符
     * @param textView 进行表情显示的textView对象
     */
    public static void setTextViewEmoji(CharSequence content,TextView textView) {
        // A null input becomes "", which makes the TextView show empty text.
        if (content == null) {
            content = "";
        }
        SpannableStringBuilder spanString = getSpannableStringBuilder(content, textView);
        textView.setText(spanString);
    }

    @NonNull
    public static SpannableStringBuilder getSpannableStringBuilder(CharSequence content, TextView textView) {
        // Empty input returns an empty builder without touching the TextView.
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }
        String regEx = "\\#\\[face/png/f_static_\\d{3}\\.png\\]\\#";
        List<String> result = RegExpUtils.matcherRegEx(regEx, content.toString());
        Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
        // The icon height is the full line height from the font metrics, cast down to int. For
        // example, bottom 8.5 and top -30.2 give 38 px.
        int textSize = (int) (fm.bottom - fm.top);

        SpannableStringBuilder spanString = new SpannableStringBuilder(content);
        Drawable drawable;
        for (String item:result) {
            int startIndex = StringUtils.str2Int(item.split("-")[0]);
            int endIndex = StringUtils.str2Int(item.split("-")[1]);

            // Uses the same "start-end" offsets and token trimming as messageContentToString.
            String resIdName = content.toString().substring(startIndex + 11,endIndex - 5);
            drawable = UIUtils.getDrawableFromName(resIdName);

            drawable.setBounds(0,0, textSize, textSize);

            CenterImageSpan imageSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            spanString.setSpan(imageSpan,startIndex,endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }
}
