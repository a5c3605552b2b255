/*
 * Stores and reads UserInfo rows through an ORMLite Dao obtained from DBHelper, with the user id
 * passed as the row id. insert is the main write path. It looks the user up by userId and creates
 * a row when none exists. Otherwise it either rewrites a fixed set of columns or hands off to
 * update(UserInfo), which keeps three values from the stored row. Friend state lives in the
 * relation column: allFriend reads the value 3 and deleteFriend writes 0. Every SQLException is
 * caught here, so callers get null, an empty list, false or no change instead of an exception.
 */
package com.gartarex.outlander.dao;

import android.text.TextUtils;

import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.entity.UserInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {
    /**
     * Shared by every method; it is set once in the constructor and stays null if getting the Dao
     * throws.
     */
    private Dao<UserInfo, String> mDao;

    public UserInfoDao() {
        try {
            mDao = DBHelper.createDatabase(MyApplication.getContext())
                .getDao(UserInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that the lookup and the write happen under one lock, and two insert calls on
     * the same instance cannot both find no row and both create one.
     */
    public synchronized void insert(UserInfo userInfo) {
        QueryBuilder<UserInfo, String> builder = mDao.queryBuilder();
        try {
            builder.where().eq("userId", userInfo.getUserId());
            PreparedQuery<UserInfo> prepare = builder.prepare();
            List<UserInfo> list = mDao.query(prepare);
            // A null or empty result falls through to create; any existing row leads to one of the
            // two update paths.
            if (list != null && list.size() != 0) {
                // When canSearch is null or empty, only the columns listed below are rewritten, so
                // canSearch and any other unlisted column keep their stored values; otherwise the
                // whole row is replaced through update(UserInfo).
                if (TextUtils.isEmpty(userInfo.getCanSearch())) {
                    UpdateBuilder<UserInfo, String> updateBuilder = mDao.updateBuilder();
                    updateBuilder.where()
                        .eq("userId", userInfo.getUserId());
                    updateBuilder.updateColumnValue("userSex", userInfo.getUserSex());
                    updateBuilder.updateColumnValue("headImg", userInfo.getHeadImg());
                    // Free-text fields (nickName here, then remark, userMood and locationDesc) go
                    // through DBHelper.safeString before being stored; the other columns are
                    // written as given.
                    updateBuilder.updateColumnValue("nickName", DBHelper.safeString(userInfo.getNickName()));
                    updateBuilder.updateColumnValue("vipType", userInfo.getVipType());
                    updateBuilder.updateColumnValue("remark", DBHelper.safeString(userInfo.getRemark()));
                    updateBuilder.updateColumnValue("mobileNo", userInfo.getMobileNo());
                    updateBuilder.updateColumnValue("requestSource", userInfo.getRequestSource());
                    updateBuilder.updateColumnValue("userId", userInfo.getUserId());
                    updateBuilder.updateColumnValue("age", userInfo.getAge());
                    updateBuilder.updateColumnValue("relation", userInfo.getRelation());
                    updateBuilder.updateColumnValue("intimacy", userInfo.getIntimacy());
                    updateBuilder.updateColumnValue("imAccount", userInfo.getImAccount());
                    updateBuilder.updateColumnValue("disturb", userInfo.getDisturb());
                    updateBuilder.updateColumnValue("userMood", DBHelper.safeString(userInfo.getUserMood()));
                    updateBuilder.updateColumnValue("locationDesc", DBHelper.safeString(userInfo.getLocationDesc()));
                    updateBuilder.updateColumnValue("bubbleNumber", userInfo.getBubbleNumber());
                    PreparedUpdate<UserInfo> updatePrepare = updateBuilder.prepare();
                    mDao.update(updatePrepare);
                } else {
                    update(userInfo);
                }
            } else {
                // No row with this userId exists yet, so the full object is inserted.
                mDao.create(userInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据用户ID查询
     *
     * @param userid
     * @return
     */
    public UserInfo queryById(String userid) {
        QueryBuilder<UserInfo, String> builder = mDao.queryBuilder();
        try {
            builder.where().eq("userId", userid);
            PreparedQuery<UserInfo> prepare = builder.prepare();
            List<UserInfo> list = mDao.query(prepare);

            // If several rows share the id, the first one returned wins; no match or a failed
            // query gives null.
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据IM账号查询
     * @param imAccount
     * @return
     */
    public UserInfo queryByImAccount(String imAccount) {
        QueryBuilder<UserInfo, String> builder = mDao.queryBuilder();
        try {
            // Works like queryById but matches on imAccount; with several rows on one account the
            // first one returned wins.
            builder.where().eq("imAccount", imAccount);
            PreparedQuery<UserInfo> prepare = builder.prepare();
            List<UserInfo> list = mDao.query(prepare);

            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Replaces the whole row, but first copies intimacy, mobileNo and disturb from the stored row
     * into the argument, so those three keep their stored values. For example, with stored
     * intimacy 5 and incoming 0, 5 is written and the caller's object now holds 5 too. A missing
     * row is created as given.
     */
    public void update(UserInfo userInfo) {
        try {
            UserInfo info = mDao.queryForId(userInfo.getUserId());
            if (info == null) {
                mDao.create(userInfo);
            } else {
                userInfo.setIntimacy(info.getIntimacy());
                userInfo.setMobileNo(info.getMobileNo());
                userInfo.setDisturb(info.getDisturb());
                mDao.update(userInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites only headImg and nickName for the given user; if no row has that userId, nothing
     * changes and no row is created.
     */
    public void update(String userId, String headImg, String nickName) {
        try {
            UpdateBuilder<UserInfo, String> updateBuilder = mDao.updateBuilder();
            updateBuilder.where()
                .eq("userId", userId);
            updateBuilder.updateColumnValue("headImg", headImg);
            updateBuilder.updateColumnValue("nickName", DBHelper.safeString(nickName));
            PreparedUpdate<UserInfo> prepare1 = updateBuilder.prepare();
            mDao.update(prepare1);

        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Rewrites only remark; like the other partial updates, it never creates a row.
     */
    public void update(String userid, String remark) {
        try {
            UpdateBuilder<UserInfo, String> updateBuilder = mDao.updateBuilder();
            updateBuilder.where()
                .eq("userId", userid);
            updateBuilder.updateColumnValue("remark", DBHelper.safeString(remark));
            PreparedUpdate<UserInfo> prepare1 = updateBuilder.prepare();
            mDao.update(prepare1);

        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    public List<UserInfo> allFriend() {
        try {
            QueryBuilder<UserInfo, String> builder = mDao.queryBuilder();
            // The relation value 3 selects friends, the same value that deleteFriend overwrites; a
            // failed query returns an empty list rather than null.
            builder.where().eq("relation", 3);
            PreparedQuery<UserInfo> prepare = builder.prepare();
            return mDao.query(prepare);
        } catch (SQLException e) {
            return new ArrayList<UserInfo>();
        }
    }

    public List<UserInfo> query(String userSex) {
        QueryBuilder<UserInfo, String> builder = mDao.queryBuilder();
        try {
            builder.where().eq("userSex", userSex);
            PreparedQuery<UserInfo> prepare = builder.prepare();

            return mDao.query(prepare);
        } catch (SQLException e) {
            return new ArrayList<UserInfo>();
        }
    }

    /**
     * 删除好友
     *
     * @param friendId
     * @return
     */
    public boolean deleteFriend(String friendId) {
        // The row stays in the table; relation is set to 0 so the user drops out of allFriend. A
        // result of true means the statement ran, even if no row matched friendId.
        try {

            UpdateBuilder<UserInfo, String> updateBuilder = mDao.updateBuilder();
            updateBuilder.where()
                .eq("userId", friendId);
            updateBuilder.updateColumnValue("relation", 0);
            PreparedUpdate<UserInfo> prepare1 = updateBuilder.prepare();
            mDao.update(prepare1);

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
