/*
 * Reads and writes discover-friend records through an ORMLite DAO on the current user's database,
 * with the from-user id as the record id. The DAO is taken from DBHelper at construction, so an
 * instance keeps using the database of the user logged in at that time. SQL errors are printed and
 * come back as null or false instead of being thrown.
 */
package com.gartarex.outlander.dao;

import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.entity.DiscoverFriendEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class DiscoverFriendDao {
    private Dao<DiscoverFriendEntity, String> dao;


    public DiscoverFriendDao() {
        try {
            dao = DBHelper.createDatabase(MyApplication.getContext()).getDao(DiscoverFriendEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works as an upsert: it looks the record up by from-user id, creates it when absent and
     * updates it otherwise; a null entity is ignored.
     */
    public void insert(DiscoverFriendEntity discoverFriendEntity) {
        if (discoverFriendEntity == null){
            return;
        }
        try {
            if(dao.queryForId(discoverFriendEntity.getFromUserId())== null){
                dao.create(discoverFriendEntity);
            }else{
                dao.update(discoverFriendEntity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<DiscoverFriendEntity> selectAll() {
        List<DiscoverFriendEntity> userList = null;
        try {
            // Returns null, not an empty list, when the query fails, so callers must check for
            // null.
            userList = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userList;
    }


    public boolean updateFriendInfo(DiscoverFriendEntity discoverFriendEntity) {
        boolean isUpdated = false;
        try {
            // update returns the count of changed rows, so this is true only when exactly one row
            // matched the entity's id.
            isUpdated = dao.update(discoverFriendEntity) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isUpdated;
    }

    public boolean deleteDiscoverFriend(DiscoverFriendEntity discoverFriendEntity){
        boolean isDeleted = false;
        try {
            // Deletes by the entity's id; the result is false when no row matched or the call
            // failed.
            isDeleted = dao.delete(discoverFriendEntity) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

}
