/*
 * Builds the notification text for an incoming Rong message: an optional sender prefix followed by
 * a body chosen by content type. pushRule selects the variant: 0 replaces face tokens in text with
 * a placeholder, and 1 drops the prefix outside group chats.
 */
package com.gartarex.outlander.im.utils;

import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.im.message.CTLocationMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * <p>推送消息管理</p>
 */
public class PushNotifyUtils {

    public static String messageToNotifyContent(int pushRule, Message message) {
        // push content
        String pushContent = "发了一条信息";
        // Without user info, the prefix stays at the generic "新消息: " label.
        UserInfo userInfo = message.getContent().getUserInfo();
        String prefix = "新消息: ";
        if (userInfo != null) {
            prefix = userInfo.getName() + ": ";
        } else {
            MessageCommonUtils.appTargetIdFromMessage(message);
        }
        // With rule 1, only group chats keep the prefix, whether it is the sender name or the
        // generic label.
        if (pushRule == 1 && message.getConversationType() != Conversation.ConversationType.GROUP) {
            prefix = "";
        }
        if (message.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message.getContent();
            if (pushRule == 0) {
                String regEx = "\\#\\[face/png/f_static_\\d{3}\\.png\\]\\#";
                // Each #[face/png/f_static_NNN.png]# token becomes "[表情]". Any other rule keeps
                // the raw text.
                pushContent = prefix + textMessage.getContent().replaceAll(regEx, "[表情]");
            } else {
                pushContent = prefix + textMessage.getContent();
            }
        } else if (message.getContent() instanceof ImageMessage
                || message.getContent() instanceof CTImageMessage) {
            pushContent = prefix + "[图片]";
        } else if (message.getContent() instanceof LocationMessage
                || message.getContent() instanceof CTLocationMessage) {
            pushContent = prefix + "[位置]";
        } else if (message.getContent() instanceof VoiceMessage) {
            pushContent = prefix + "[语音]";
        } else if (message.getContent() instanceof InformationNotificationMessage) {
            pushContent = prefix + ((InformationNotificationMessage) message.getContent()).getMessage();
        }
        // Content types not matched above return the fixed default with no prefix.
        return pushContent;
    }
}
