/*
 * Stores per-friend conversation records through an ORMLite DAO on the current user's database,
 * with rongCloudToken as the record id. Writes are upserts that look the token up first, deletion
 * goes by id, and queries return one record by token, unread conversations newest first, or every
 * record. The DAO binds to the database of whoever was logged in at construction. SQL errors are
 * printed and come back as null or an empty list.
 */
package com.gartarex.outlander.dao;

import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FriendConversationDao {
    private Dao<FriendInfoEntity, String> dao;

    public FriendConversationDao() {
        try {
            dao = DBHelper.createDatabase(MyApplication.getContext()).getDao(FriendInfoEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insert(FriendInfoEntity conversation) {
        try {
            // The token serves as the id, so there is one record per token, and update overwrites
            // an existing record as a whole.
            if (dao.queryForId(conversation.getRongCloudToken()) == null) {
                dao.create(conversation);
            } else {
                dao.update(conversation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * targetId must be the record's rongCloudToken value; an unknown id deletes nothing.
     */
    public void delete(String targetId) {
        try {
            dao.deleteById(targetId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public FriendInfoEntity getConversationByToken(String rongCloudToken) {
        QueryBuilder<FriendInfoEntity, String> queryBuilder = dao.queryBuilder();
        try {
            // The column is named by string, so it must match the entity's column for the token
            // exactly; the first match is returned, or null when none exists.
            queryBuilder.where().eq("rongCloudToken", rongCloudToken);
            PreparedQuery<FriendInfoEntity> preparedQuery = queryBuilder.prepare();
            List<FriendInfoEntity> list = dao.query(preparedQuery);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
            return null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same create-or-update as insert, so it also works for a record that does not exist yet.
     */
    public void updateConversation(FriendInfoEntity conversation) {
        try {
            if (dao.queryForId(conversation.getRongCloudToken()) == null) {
                dao.create(conversation);
            } else {
                dao.update(conversation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    public List<FriendInfoEntity> getUnreadHistoryConverstion() {
        QueryBuilder<FriendInfoEntity, String> queryBuilder = dao.queryBuilder();
        try {
            // Keeps only records with a positive last time and at least one unread message; a
            // record with lastTime 0 or unreadCount 0 is left out.
            queryBuilder.where().gt("lastTime", 0).and().gt("unreadCount", 0);
            // false means descending order, so the most recent conversation comes first.
            queryBuilder.orderBy("lastTime", false);
            PreparedQuery<FriendInfoEntity> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An empty list on failure lets callers iterate without a null check.
        return new ArrayList<>();
    }

    public List<FriendInfoEntity> getAllFriend() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

}
