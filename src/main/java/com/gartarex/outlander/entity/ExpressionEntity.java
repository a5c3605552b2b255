/*
 * Describes one user expression with ORMLite column annotations. It holds a download URL, a
 * display image URL, a local path, a last-use time and flags for deletion, shelf status, lock,
 * freshness and popularity. equals and hashCode rest on the generated id. The IEntity methods
 * expose id and name and return fixed values for the other keys. It is Serializable, so instances
 * can pass through Java serialization.
 */
package com.gartarex.outlander.entity;

import com.gartarex.outlander.entity.base.IEntity;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ExpressionEntity implements Serializable, IEntity {

    /**
     * ORMLite assigns id when the row is inserted; until then it stays 0.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userid;// 操作用户
    @DatabaseField
    private int isDelete; //0不删除 1删除
    @DatabaseField
    private int isShelf;//0:表情没有上架  1：表情在售中
    @DatabaseField
    private String localPath;// 本地路径
    @DatabaseField
    private long lastUseTime;
    @DatabaseField
    private boolean lock;// true 锁定 false 非锁定

    @DatabaseField
    private int expressionId;// 表情ID
    @DatabaseField
    private String expressionUrl;// 下载表情URL
    @DatabaseField
    private String expressionImg;// 显示图片URL
    @DatabaseField
    private String expressionName;// 表情描述
    @DatabaseField
    private int expressionCode;// 表情代码
    @DatabaseField
    private String updateDate;// 更新日期
    @DatabaseField
    private boolean isFresh;// 是否最新
    @DatabaseField
    private boolean isHot;// 是否最热

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsShelf() {
        return isShelf;
    }

    public void setIsShelf(int isShelf) {
        this.isShelf = isShelf;
    }

    public int getExpressionCode() {
        return expressionCode;
    }

    public void setExpressionCode(int expressionCode) {
        this.expressionCode = expressionCode;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public boolean isFresh() {
        return isFresh;
    }

    public void setFresh(boolean fresh) {
        isFresh = fresh;
    }

    public boolean lock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }

    public String getExpressionUrl() {
        return expressionUrl;
    }

    public void setExpressionUrl(String expressionUrl) {
        this.expressionUrl = expressionUrl;
    }

    public String getExpressionImg() {
        return expressionImg;
    }

    public void setExpressionImg(String expressionImg) {
        this.expressionImg = expressionImg;
    }

    public String getExpressionName() {
        return expressionName;
    }

    public void setExpressionName(String expressionName) {
        this.expressionName = expressionName;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Two entities with the same id are equal whatever their other fields hold; for example, two
     * entities with id 5 are equal. Otherwise equality falls back to super.equals, which is Object
     * identity. Because id is 0 before insert, all unsaved instances are equal to one another.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExpressionEntity) {
            ExpressionEntity entity = (ExpressionEntity) obj;
            if (entity.id == id) {
                return true;
            }
        }
        return super.equals(obj);
    }

    /**
     * Returns id itself, which keeps hashCode consistent with equals: equal ids give equal hashes,
     * so hash-based collections group entities by id.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "ExpressionEntity{" +
                "id=" + id +
                ", userid='" + userid + '\'' +
                ", localPath='" + localPath + '\'' +
                ", lastUseTime=" + lastUseTime +
                ", lock=" + lock +
                ", expressionId=" + expressionId +
                ", expressionUrl='" + expressionUrl + '\'' +
                ", expressionImg='" + expressionImg + '\'' +
                ", expressionName='" + expressionName + '\'' +
                ", createDate='" + updateDate + '\'' +
                ", isFresh=" + isFresh +
                ", isHot=" + isHot +
                '}';
    }

    /**
     * The generated id rendered as a string, so an unsaved entity reports "0".
     */
    @Override
    public String entityId() {
        return String.valueOf(this.id);
    }

    @Override
    public String entityName() {
        return this.expressionName;
    }

    /**
     * entityDescription and entityImage return empty strings, not null.
     */
    @Override
    public String entityDescription() {
        return "";
    }

    @Override
    public String entityImage() {
        return "";
    }

    /**
     * entitySort is fixed at 1 and entityOrder at 0, so every ExpressionEntity carries the same
     * sort and order keys.
     */
    @Override
    public short entitySort() {
        return 1;
    }

    @Override
    public long entityOrder() {
        return 0;
    }
}
