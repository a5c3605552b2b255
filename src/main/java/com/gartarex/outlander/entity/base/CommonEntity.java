/*
 * Presents either a live IEntity or plain stored fields as one view of id, type, name,
 * description, image, sort and order, so different entity kinds can share one sorted, keyed
 * collection. Each such getter reads the wrapped entity when one is set and falls back to the
 * stored field otherwise. setEntity also copies the entity's values into those fields. Equality,
 * hashing and the OrderSetObject key all combine type and id, while compareTo orders by sort, then
 * order, then id.
 */
package com.gartarex.outlander.entity.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvilix.utls.OrderSetObject;
import com.pelvilix.utls.StringUtils;

public class CommonEntity implements Comparable, OrderSetObject<String>, Parcelable {

    /**
     * 原始对象
     **/
    protected IEntity mEntity;
    protected String mId;
    protected String mType;
    protected String mName;
    protected String mDescription;
    protected String mImage;
    protected long mOrder;
    protected short mSort;

    public CommonEntity() {
    }

    public CommonEntity(IEntity entity) {
        mEntity = entity;
    }

    /**
     * The type is stored as Class.toString(), for example "class com.x.Friend", the same text
     * getType produces for a wrapped entity, so both paths compare equal.
     */
    public CommonEntity(@NonNull String id, @NonNull Class<? extends IEntity> type) {
        mId = id;
        mType = type.toString();
    }

    /**
     * ID
     */
    @Nullable
    public String getId() {
        return null == mEntity ? mId : mEntity.entityId();
    }

    public void setId(@Nullable String id) {
        mId = id;
    }

    /**
     * ID, Return type is Long;
     */
    public Long getIdWithLong() {
        return StringUtils.str2Long(getId());
    }

    public void setIdWithLong(long id) {
        mId = String.valueOf(id);
    }

    /**
     * Type
     */
    @Nullable
    public String getType() {
        return null != mEntity ? mEntity.getClass().toString() : mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Null clears the type; otherwise it uses the same Class.toString() form as the constructor.
     */
    public void setType(@Nullable Class<? extends IEntity> type) {
        if (type == null) mType = null;
        else mType = type.toString();
    }

    /**
     * Returns false when either side is null; otherwise it matches only the exact class text, so a
     * subclass of type does not match.
     */
    public boolean equalType(Class<? extends IEntity> type) {
        if (null == getType() || null == type) return false;
        return type.toString().equals(getType());
    }

    /**
     * Name
     */
    @Nullable
    public String getName() {
        return null != mEntity ? mEntity.entityName() : mName;
    }

    public void setName(@Nullable String name) {
        this.mName = name;
    }

    /**
     * 描述
     */
    @Nullable
    public String getDescription() {
        return null != mEntity ? mEntity.entityDescription() : mDescription;
    }

    public void setDescription(@Nullable String description) {
        mDescription = description;
    }

    /**
     * 图像
     */
    @Nullable
    public String getImage() {
        return null != mEntity ? mEntity.entityImage() : mImage;
    }

    public void setImage(@Nullable String image) {
        mImage = image;
    }


    /**
     * 大类实体数据
     */
    @Nullable
    public IEntity getEntity() {
        return mEntity;
    }

    /**
     * The values are copied at this moment. writeToParcel reads these copied fields, so this copy
     * is what carries a wrapped entity's values through parcelling; the one-argument constructor
     * copies nothing.
     */
    public void setEntity(@Nullable IEntity data) {
        mEntity = data;
        if (null == data) return;
        mId = mEntity.entityId();
        mType = mEntity.getClass().toString();
        mDescription = mEntity.entityDescription();
        mImage = mEntity.entityImage();
        mName = mEntity.entityName();
        mOrder = mEntity.entityOrder();
        mSort = mEntity.entitySort();
    }

    public short getSort() {
        return (null == mEntity) ? mSort : mEntity.entitySort();
    }

    public void setSort(short sort) {
        mSort = sort;
    }

    public long getOrder() {
        return (null == mEntity) ? mOrder : mEntity.entityOrder();
    }

    public void setOrder(long order) {
        mOrder = order;
    }

    /**
     * To entity in CommonEntity
     */
    public static <T extends CommonEntity> T entityToCommonEntity(
            @NonNull IEntity entity, @NonNull Class<T> clazz) {
        // clazz needs an accessible no-argument constructor. If creating it fails, the stack trace
        // is printed and null is returned instead of an exception.
        T ret = null;
        try {
            ret = clazz.newInstance();
            ret.setEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances match when getId and getType are both equal, with TextUtils.equals
        // treating two nulls as equal; name, sort and order are ignored.
        if (!(obj instanceof CommonEntity)) return false;
        if (!TextUtils.equals(this.getId(), ((CommonEntity) obj).getId()))
            return false;
        return TextUtils.equals(this.getType(), ((CommonEntity) obj).getType());
    }

    @NonNull
    @Override
    public String getObjectKey() {
        // Without an entity, the stored type text is put in front of the id, with a null type or
        // id read as empty. Type "class a.B" with id "7" gives "class a.B7", the same key
        // getKey(B.class, "7") builds for a wrapped entity.
        if (null == mEntity)
            return (null == mType ? "" : mType) + CommonEntity.getKey(null, mId);
        return CommonEntity.getKey(mEntity.getClass(), getId());
    }

    public static String getKey(Class<? extends IEntity> type, String id) {
        // A null id becomes "", and a null type returns the bare id, so the key is never null.
        if (null == id) id = "";
        if (null != type)
            return String.format("%s%s", type.toString(), id);
        else
            return id;
    }

    @Override
    public int hashCode() {
        String type = this.getType();
        String id = this.getId();
        type = type != null ? type : "";
        id = id != null ? id : "";
        // Uses the same type and id that equals compares, as "[type#id]" with nulls read as empty,
        // so equal instances hash alike.
        return String.format("[%s#%s]", type, id).hashCode();
    }

    /**
     * Ascending by sort, then descending by order, then by id
     */
    @Override
    public int compareTo(Object obj) {
        // This instance sorts after any object that is not a CommonEntity.
        if (!(obj instanceof CommonEntity)) return 1;
        short this_sort = this.getSort();
        long this_order = this.getOrder();
        short other_sort = ((CommonEntity) obj).getSort();
        long other_order = ((CommonEntity) obj).getOrder();

        if (this_sort > other_sort)
            return 1;
        else if (this_sort < other_sort)
            return -1;
        else {
            // For two entries of sort 1 with orders 5 and 10, the order-10 entry comes first. An
            // entry of sort 0 comes before both, whatever its order.
            if (this_order > other_order)
                return -1;
            else if (this_order < other_order)
                return 1;
            else {
                String this_id = this.getId();
                String other_id = ((CommonEntity) obj).getId();
                this_id = this_id != null ? this_id : "";
                other_id = other_id != null ? other_id : "";
                // The last tie-break compares id text, so "10" sorts before "9"; null ids count as
                // empty.
                return this_id.compareTo(other_id);
            }
        }
    }

    @Override
    public String toString() {
        return "CommonEntity{" +
                "mId='" + mId + '\'' +
                ", mType='" + mType + '\'' +
                ", mName='" + mName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mEntity=" + mEntity +
                ", mOrder=" + mOrder +
                ", mSort=" + mSort +
                "}\r\n";
    }

    /**
     * Reads must follow the exact order of writeToParcel. The result wraps no entity, so its
     * getters return these copied values.
     */
    protected CommonEntity(Parcel in) {
        mId = in.readString();
        mType = in.readString();
        mName = in.readString();
        mDescription = in.readString();
        mImage = in.readString();
        mOrder = in.readLong();
        // Sort is carried as an int and narrowed back to short here.
        mSort = (short) in.readInt();
    }

    /**
     * Always builds a plain CommonEntity, so a subclass comes back as the base type unless it
     * declares its own CREATOR.
     */
    public static final Creator<CommonEntity> CREATOR = new Creator<CommonEntity>() {
        @Override
        public CommonEntity createFromParcel(Parcel in) {
            return new CommonEntity(in);
        }

        @Override
        public CommonEntity[] newArray(int size) {
            return new CommonEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the stored fields rather than the getters, so values held only in mEntity are not
        // written.
        dest.writeString(mId);
        dest.writeString(mType);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mImage);
        dest.writeLong(mOrder);
        dest.writeInt(mSort);
    }
}
