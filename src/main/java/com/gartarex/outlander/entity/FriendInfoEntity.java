/*
 * Represents a friend. ORMLite stores it in the "friendList" table keyed by rongCloudToken, and
 * three unstored fields hold live conversation state for a list row. obtainConversation turns
 * io.rong conversations into such rows: it looks up each target through IMManager, copies the
 * cached name and picture, and adds the unread count, received time and a one-line summary from
 * getMessageTypeInfo. Every new instance reads the current session user's IM account into sourceId
 * during construction, so building one, including through ORMLite, depends on Session having a
 * user.
 */
package com.gartarex.outlander.entity;

import com.alibaba.fastjson.JSON;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.im.message.CTLocationMessage;
import com.gartarex.outlander.im.message.CTTextMessage;
import com.gartarex.outlander.session.Session;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 好友信息实体类
 */
@DatabaseTable(tableName = "friendList")
public class FriendInfoEntity {

    /**
     * These three fields have no DatabaseField, so they live only in memory and are filled by
     * obtainConversation.
     */
    private int unreadMessageCount;//会话未读消息数量
    private long receivedTime;//接受消息时间
    private String lastChatMessage; //会话显示的聊天内容


    @DatabaseField
    private String initial;//首字母
    /**
     * obtainConversation sets this key from the conversation's target id, the same value it passes
     * to getConversationByToken, so for a friend row the target id and this token are identical.
     */
    @DatabaseField(id = true)
    private String rongCloudToken;//connent ID
    @DatabaseField
    private String phone;//电话
    @DatabaseField
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int sex;
    @DatabaseField
    private int height;//身高cm
    @DatabaseField
    private String sayHi;//打招呼内容
    @DatabaseField
    private String picUrl;//头像URL
    /**
     * setSourceId can overwrite this after construction, and ORMLite sets it from the stored
     * column when it loads a row.
     */
    @DatabaseField
    private String sourceId = Session.getSession().getUser().getImAccount(); //自己的账号
    @DatabaseField
    private String birthday;//"": "1970-01-01",  生日
    @DatabaseField
    private int jobTab;//"": 0,  职业枚举
    @DatabaseField
    private String interest;//"": null,   星座
    @DatabaseField
    private String signature;//"": null,   签名 signature

    @DatabaseField
    private int likeSex;//"": 0,   喜欢的性别0:不限1:男2:女
    @DatabaseField
    private String likeAgeRange;//"": null,    喜欢的年龄区间
    @DatabaseField
    private String likeDistanceRange;//"": null,    喜欢的距离区间
    @DatabaseField
    private String likeHeightRange;//"": null    喜欢的身高区间


    /**
     * 由融云会话列表构造好友会话列表
     *
     * @param result
     * @return
     */
    public static List<FriendInfoEntity> obtainConversation(List<Conversation> result) {
        // A null or empty list yields null, not an empty list. A non-empty list can still yield an
        // empty one when IMManager finds no friend for any target.
        if (result == null || result.size() < 1)
            return null;

        List<FriendInfoEntity> mDataList = new ArrayList<>();
        FriendInfoEntity conversation;
        Conversation userMess;

        for (int i = 0; i < result.size(); i++) {
            userMess = result.get(i);
            // Null entries are skipped instead of being mapped.
            if (userMess == null)
                continue;

            // The cached friend supplies only the name and picture; a new instance is filled
            // below, so the cached object is not modified.
            FriendInfoEntity userInfo = IMManager.shareInstance().getConversationByToken(userMess.getTargetId());
            MessageContent content = userMess.getLatestMessage();
            // The summary is computed for every non-null conversation, including those dropped
            // below because no friend was found.
            String lastmessage = getMessageTypeInfo(content);
            // Conversations without a known friend are left out, so the result can be shorter than
            // the input.
            if (userInfo != null) {
                conversation = new FriendInfoEntity();
                conversation.setName(userInfo.getName());
                conversation.setPicUrl(userInfo.getPicUrl());
                conversation.setReceivedTime(userMess.getReceivedTime());
                conversation.setRongCloudToken(userMess.getTargetId());
                conversation.setUnreadMessageCount(userMess.getUnreadMessageCount());
                conversation.setLastChatMessage(lastmessage);
                mDataList.add(conversation);
            }
        }
        return mDataList;
    }

    /**
     * Maps the latest message to a one-line summary. A null message gives "", image, location and
     * voice messages get fixed labels, and any other type, including a text message whose inner
     * content is null, gets "[打招呼]".
     */
    private static String getMessageTypeInfo(MessageContent content) {
        if (content == null) {
            return "";
        }
        if (content instanceof CTTextMessage) {
            //[文本消息]
            String message_content = ((CTTextMessage) content).getContent();
            // Text content is JSON nested twice: the outer object's "content" key holds a JSON
            // string whose "text" key is the summary. For example, {"content":"{\"text\":\"hi\"}"}
            // returns "hi". fastjson parse errors are not caught here, so malformed content throws
            // out of obtainConversation.
            String lastMessage = JSON.parseObject(message_content).getString("content");


            // When StringUtils.isNull reports the inner value, control falls through to the
            // "[打招呼]" return at the end.
            if (!StringUtils.isNull(lastMessage)) {

                return JSON.parseObject(lastMessage).getString("text");
            }

        } else if (content instanceof CTImageMessage) {
            //[图片消息]
            return "[图片]";

        } else if (content instanceof CTLocationMessage) {
            //[位置消息]
            return "[位置]";

        } else if (content instanceof VoiceMessage) {
            //[语音消息]
            return "[语音]";

        }

        return "[打招呼]";
    }


    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getLastChatMessage() {
        return lastChatMessage;
    }

    public void setLastChatMessage(String lastChatMessage) {
        this.lastChatMessage = lastChatMessage;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getRongCloudToken() {
        return rongCloudToken;
    }

    public void setRongCloudToken(String rongCloudToken) {
        this.rongCloudToken = rongCloudToken;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getJobTab() {
        return jobTab;
    }

    public void setJobTab(int jobTab) {
        this.jobTab = jobTab;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getLikeSex() {
        return likeSex;
    }

    public void setLikeSex(int likeSex) {
        this.likeSex = likeSex;
    }

    public String getLikeAgeRange() {
        return likeAgeRange;
    }

    public void setLikeAgeRange(String likeAgeRange) {
        this.likeAgeRange = likeAgeRange;
    }

    public String getLikeDistanceRange() {
        return likeDistanceRange;
    }

    public void setLikeDistanceRange(String likeDistanceRange) {
        this.likeDistanceRange = likeDistanceRange;
    }

    public String getLikeHeightRange() {
        return likeHeightRange;
    }

    public void setLikeHeightRange(String likeHeightRange) {
        this.likeHeightRange = likeHeightRange;
    }


    public String getSayHi() {
        return sayHi;
    }

    public void setSayHi(String sayHi) {
        this.sayHi = sayHi;
    }

    /**
     * 获取自己的id
     *
     * @return
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * 设置自己的id
     *
     * @param sourceId
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
