/*
 * Holds a friend-discovery record. ORMLite stores it in the "discoverfriend" table keyed by
 * fromUserId, and Android parcels it between components. obtain fills one from the JSON in an
 * io.rong text message's extra field, through fastjson, which maps JSON keys to fields by name.
 * The OrderSetObject methods return constants: compareTo reports every pair as equal, and
 * getObjectKey returns null.
 */
package com.gartarex.outlander.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.pelvilix.utls.OrderSetObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import io.rong.message.TextMessage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@DatabaseTable(tableName = "discoverfriend")
public class DiscoverFriendEntity implements Parcelable, OrderSetObject<String> {
    public static final String PRIVATE = "private";
    /**
     * fromUserId is the primary key, so each sender has at most one stored row.
     */
    @DatabaseField(id = true)
    private String fromUserId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String picUrl;
    @DatabaseField
    private String sayHi;
    @DatabaseField
    private String rongCloudToken;
    @DatabaseField
    private long time;
    @DatabaseField
    private String businessDistrict;
    /**
     * conversationType has no DatabaseField, so it survives parcelling but not storage.
     */
    private String conversationType;
    /**
     * dislike is an int flag that starts at 0. It is stored in the table but not parcelled, and it
     * is read through isDislike, which returns the int itself rather than a boolean.
     */
    @DatabaseField
    private int dislike = 0;
    public int mPosition;

    public DiscoverFriendEntity() {

    }

    /**
     * Reads eight values in the order writeToParcel writes them; dislike and mPosition are not in
     * the parcel and come back as 0.
     */
    private DiscoverFriendEntity(Parcel in) {
        this.fromUserId = in.readString();
        this.name = in.readString();
        this.picUrl = in.readString();
        this.sayHi = in.readString();
        this.rongCloudToken = in.readString();
        this.time = in.readLong();
        this.conversationType = in.readString();
        this.businessDistrict = in.readString();
    }

    public static final Creator<DiscoverFriendEntity> CREATOR = new Creator<DiscoverFriendEntity>() {
        @Override
        public DiscoverFriendEntity createFromParcel(Parcel in) {
            return new DiscoverFriendEntity(in);
        }

        @Override
        public DiscoverFriendEntity[] newArray(int size) {
            return new DiscoverFriendEntity[size];
        }
    };

    // 会话的类型.
    @Retention(RetentionPolicy.SOURCE)
    @interface ConversationType {

    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRongCloudToken() {
        return rongCloudToken;
    }

    public void setRongCloudToken(String rongCloudToken) {
        this.rongCloudToken = rongCloudToken;
    }

    public String getSayHi() {
        return sayHi;
    }

    public void setSayHi(String sayHi) {
        this.sayHi = sayHi;
    }

    public int isDislike() {
        return dislike;
    }

    public void setDislike(int dislike) {
        this.dislike = dislike;
    }

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public String getBusinessDistrict() {
        return businessDistrict;
    }

    public void setBusinessDistrict(String businessDistrict) {
        this.businessDistrict = businessDistrict;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must stay in step with the Parcel constructor, because values are read back by
     * position. A field added on one side must be added on the other side at the same place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fromUserId);
        dest.writeString(this.name);
        dest.writeString(this.picUrl);
        dest.writeString(this.sayHi);
        dest.writeString(this.rongCloudToken);
        dest.writeLong(this.time);
        dest.writeString(this.conversationType);
        dest.writeString(this.businessDistrict);
    }

    @Override
    public int compareTo(@NonNull Object another) {
        return 0;
    }

    @NonNull
    @Override
    public String getObjectKey() {
        return null;
    }


    /**
     * 从文本消息的 extra JSON 解析, 解析失败返回 null.
     */
    @Nullable
    public static DiscoverFriendEntity obtain(TextMessage message) {
        // Any exception, whether from reading the extra or from parsing it, is swallowed and null
        // is returned, so callers see null for a bad payload. An extra of
        // {"fromUserId":"u7","name":"A"} gives an entity with those two fields set and every other
        // field at its default.
        try {
            String content = message.getExtra();
            return JSON.parseObject(content, DiscoverFriendEntity.class);
        } catch (Exception e) {
        }
        return null;
    }

}
