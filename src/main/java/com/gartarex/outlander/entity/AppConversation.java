/*
 * Models one chat conversation. ORMLite stores it in the "conversation" table keyed by targetId,
 * and Android parcels it between components. Three static factories build it from a local
 * UserInfo, from a list of io.rong Conversation objects, or from a single io.rong Message, and
 * each fills only part of the fields. compareTo puts entries with a negative sort value in
 * ascending sort order and otherwise lists the newer lastTime first, passing ties to CommonEntity.
 * The IEntity methods expose targetId, nickName, lastChatContent, headUrl, mSort and lastTime to
 * generic entity consumers.
 */
package com.gartarex.outlander.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.gartarex.outlander.entity.base.CommonEntity;
import com.gartarex.outlander.entity.base.IEntity;
import com.gartarex.outlander.im.utils.MessageCommonUtils;
import com.gartarex.outlander.im.utils.PushNotifyUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用内的会话实体.
 */
@DatabaseTable(tableName = "conversation")
public class AppConversation extends CommonEntity implements IEntity, Parcelable {
    public static final String PRIVATE = "private";
    public static final String NONE = "none";
    /**
     * Rebuilds instances through the private Parcel constructor, so the reads there must follow
     * writeToParcel field for field.
     */
    public static final Creator<AppConversation> CREATOR = new

            Creator<AppConversation>

                    () {
                        @Override
                        public AppConversation createFromParcel(Parcel in) {
                            return new AppConversation(in);
                        }

                        @Override
                        public AppConversation[] newArray(int size) {
                            return new AppConversation[size];
                        }
                    };
    /**
     * mIcon and mPosition carry no DatabaseField and are not written to the parcel, so both read
     * back as 0 after a database load or after unparcelling.
     */
    @DrawableRes
    public int mIcon;
    public int mPosition;
    /**
     * targetId is the table's primary key, so two stored conversations cannot share a target id.
     */
    @DatabaseField(id = true)
    private String targetId;                // 会话的ID,用户ID、群组ID or 公众账号ID.
    @DatabaseField
    private String nickName;                // 会话的昵称.
    @DatabaseField
    private String headUrl;                 // 会话对应的头像URL.
    @DatabaseField
    private int unreadCount;            // 会话中对应着多少未读消息.
    @DatabaseField
    private String lastChatContent;     // 会话最后显示的内容.
    @DatabaseField
    private long lastTime;                      // 会话的最后时间.
    @DatabaseField
    private String concersationType;       // 会话的类型.
    /**
     * isChecked and groupMemberCount are parcelled but not stored in the table, so a conversation
     * read from the database starts unchecked with a member count of 0.
     */
    private boolean isChecked;          //是否被勾选
    private int groupMemberCount;       //群成员数量

    /**
     * The factories below build instances through this constructor, and ORMLite needs a
     * no-argument constructor to create rows on load.
     */
    public AppConversation() {
    }

    @Override

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isChecked goes out as byte 1 or 0, and any non-zero byte reads back as true. The nine
        // writes here must match the reads in the Parcel constructor in type and sequence, because
        // Parcel values are read by position, not by name.
        dest.writeByte((byte) (this.isChecked ? 1 : 0));
        dest.writeInt(this.groupMemberCount);

        dest.writeString(this.targetId);
        dest.writeString(this.nickName);
        dest.writeString(this.headUrl);
        dest.writeInt(this.unreadCount);
        dest.writeString(this.lastChatContent);
        dest.writeLong(this.lastTime);
        dest.writeString(this.concersationType);
    }

    /**
     * Private so that unparcelling goes through CREATOR; if one read is out of line with its
     * write, every later field is shifted.
     */
    private AppConversation(Parcel in) {
        this.isChecked = in.readByte() != 0;
        this.groupMemberCount = in.readInt();

        this.targetId = in.readString();
        this.nickName = in.readString();
        this.headUrl = in.readString();
        this.unreadCount = in.readInt();
        this.lastChatContent = in.readString();
        this.lastTime = in.readLong();
        this.concersationType = in.readString();
    }

    /**
     * Builds a private conversation with a user. The remark becomes nickName, and lastTime is the
     * current wall-clock time, so under the time ordering of compareTo the entry sorts ahead of
     * any entry with an older lastTime.
     */
    public static AppConversation obtain(UserInfo userInfo) {
        AppConversation conversation = new AppConversation();
        conversation.setTargetId(userInfo.getUserId());
        conversation.setNickName(userInfo.getRemark());
        conversation.setHeadUrl(userInfo.getHeadImg());
        conversation.setLastTime(System.currentTimeMillis());
        conversation.setConversationType(AppConversation.PRIVATE);
        return conversation;
    }


    /**
     * Maps conversations one to one, in input order. A null or empty input yields null rather than
     * an empty list, so callers must check for null; nickName and unreadCount are not set here.
     */
    public static List<AppConversation> obtainConversation(List<Conversation> result) {
        if (result == null || result.size() < 1)
            return null;

        List<AppConversation> mDataList = new ArrayList<AppConversation>();
        AppConversation conversation;
        Conversation userMess;

        for (int i = 0; i < result.size(); i++) {
            conversation = new AppConversation();
            userMess = result.get(i);
            conversation.setHeadUrl(userMess.getPortraitUrl());
            conversation.setLastTime(userMess.getReceivedTime());
            conversation.setTargetId(userMess.getTargetId());
            // Only the object name GartaRex:Message counts as text; every other message type gets
            // the non-text label.
            String lastmessage = !userMess.getObjectName().equals("GartaRex:Message") ? "[非文本消息]" : "[文本消息]";
            conversation.setLastChatContent(lastmessage);
            conversation.setHeadUrl(userMess.getPortraitUrl());

            mDataList.add(conversation);
        }
        return mDataList;
    }

    /**
     * 由聊天消息构造会话, 非聊天消息返回 null.
     *
     * @param message
     * @return
     */
    @Nullable
    public static AppConversation obtain(Message message) {
        if (!MessageCommonUtils.isChatMessageContent(message.getContent())) {
            return null;
        }

        // These defaults stay when no branch below replaces them: a message whose direction is
        // neither SEND nor RECEIVE keeps targetId "" and lastTime 0, and a received non-private
        // message also keeps targetId "".
        String targetId = "", nickName = "", headUrl = "", conversationType = AppConversation.PRIVATE;
        long lastTime = 0;

        io.rong.imlib.model.UserInfo userInfo = null;

        // Name and portrait come from the user info attached to the message content, so nickName
        // and headUrl stay "" when the content carries none or when the portrait URI is null.
        if (message.getContent() != null)
            userInfo = message.getContent().getUserInfo();


        // For a sent message the conversation is keyed by the message's target for every
        // conversation type, and the time recorded is the send time.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            targetId = message.getTargetId();

            //如果是单聊消息
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                targetId = message.getTargetId();
                if (userInfo != null) {
                    nickName = userInfo.getName();
                    headUrl = userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "";
                }
            }

            lastTime = message.getSentTime();
        } else if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            //如果是单聊消息
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                // For a received private message the other party is the sender, so the sender user
                // id becomes the key; a message received from user "u2" gives a conversation keyed
                // "u2".
                targetId = message.getSenderUserId();
                if (userInfo != null) {
                    nickName = userInfo.getName();
                    headUrl = userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "";
                }
            }


            lastTime = message.getReceivedTime();
        }

        // conversationType starts as PRIVATE and this is its only other assignment, so every
        // conversation built here is PRIVATE.
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            conversationType = AppConversation.PRIVATE;
        }

        AppConversation conversation = new AppConversation();
        conversation.targetId = targetId;
        conversation.nickName = nickName;
        conversation.headUrl = headUrl;
        // lastChatContent is the text that PushNotifyUtils.messageToNotifyContent derives from the
        // message; unreadCount is not set and stays 0.
        conversation.lastChatContent = PushNotifyUtils.messageToNotifyContent(1, message);
        conversation.lastTime = lastTime;
        conversation.concersationType = conversationType;

        return conversation;
    }

    /**
     * Orders conversations for display. When either side has a negative sort value, the smaller
     * sort comes first: sorts -2 and 0 return -1, which puts this entry first. Otherwise the
     * larger lastTime comes first: 2000 against 1000 returns -1. Equal keys and arguments that are
     * not an AppConversation fall back to CommonEntity.compareTo.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof AppConversation) {
            AppConversation conversation = (AppConversation) o;
            short thisSort = getSort();

            short thatSort = conversation.getSort();
            if (thatSort < 0 || thisSort < 0) {
                if (thisSort < thatSort) {
                    return -1;
                }
                if (thisSort > thatSort) {
                    return 1;
                }
                return super.compareTo(o);
            } else {
                if (lastTime < conversation.getLastTime()) {
                    return 1;
                }

                if (lastTime > conversation.getLastTime()) {
                    return -1;
                }

                return super.compareTo(o);
            }
        } else {
            return super.compareTo(o);
        }
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastChatContent() {
        return lastChatContent;
    }

    public void setLastChatContent(String lastChatContent) {
        this.lastChatContent = lastChatContent;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getConversationType() {
        return concersationType;
    }

    /**
     * Writes the concersationType field; ORMLite names the column after that field.
     */
    public void setConversationType(String conversationType) {
        this.concersationType = conversationType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    /**
     * 会话类型.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConversationType {

    }

    //region IEntity


    @Nullable
    @Override
    public String entityId() {
        // Returns targetId, so generic IEntity lookups key a conversation by the same value as the
        // table's primary key.
        return targetId;
    }

    @Nullable
    @Override
    public String entityName() {
        return nickName;
    }

    @Nullable
    @Override
    public String entityDescription() {
        return lastChatContent;
    }

    @Nullable
    @Override
    public String entityImage() {
        return headUrl;
    }

    /**
     * Reports the inherited mSort field.
     */
    @Override
    public short entitySort() {
        return mSort;
    }

    /**
     * Reports lastTime, the value compareTo uses for its time ordering.
     */
    @Override
    public long entityOrder() {
        return lastTime;
    }
    //endregion IEntity

}
