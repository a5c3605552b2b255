/*
 * Stands in for the RongCloud push SDK (not served by any registry): one push notification, read
 * from the string extras of the push broadcast (conversationType by name, targetId, senderId,
 * objectName, pushTitle, pushContent, pushData, targetUserName).
 */
package io.rong.push.notification;

import android.os.Bundle;

import io.rong.push.RongPushClient;

public class PushNotificationMessage {
    private RongPushClient.ConversationType conversationType;
    private String targetId;
    private String senderId;
    private String objectName;
    private String pushTitle;
    private String pushContent;
    private String pushData;
    private String targetUserName;

    PushNotificationMessage(Bundle extras) {
        String type = extras.getString("conversationType");
        // Only the names "private" and "group" match here, so a missing extra or any other name,
        // such as "system", leaves conversationType null; the SDK's push ConversationType has more
        // values, including SYSTEM.
        for (RongPushClient.ConversationType value : RongPushClient.ConversationType.values()) {
            if (value.getName().equals(type)) {
                conversationType = value;
            }
        }
        targetId = extras.getString("targetId");
        senderId = extras.getString("senderId");
        objectName = extras.getString("objectName");
        pushTitle = extras.getString("pushTitle");
        pushContent = extras.getString("pushContent");
        pushData = extras.getString("pushData");
        targetUserName = extras.getString("targetUserName");
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public String getTargetUserName() {
        return targetUserName;
    }
}
