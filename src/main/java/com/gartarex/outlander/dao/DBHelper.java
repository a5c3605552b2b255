/*
 * Opens an ORMLite database for each logged-in user, with a file name built from the user id, and
 * creates the user, friend and discover-friend tables when the file is new. createDatabase keeps
 * one shared helper and replaces it when the session's user id differs from the id it was built
 * for, so DAOs constructed afterwards use the current user's file. Both the name and that check
 * read the session user's id.
 */
package com.gartarex.outlander.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.gartarex.outlander.entity.DiscoverFriendEntity;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.entity.UserInfo;
import com.gartarex.outlander.session.Session;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static DBHelper instance;
    private static int DATABASE_VERSION = 1;
    private static String mCurrUserId;

    private DBHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }


    public static synchronized DBHelper createDatabase(Context context) {
        // Ids are compared as strings. If the helper was built for user 7 and the session now
        // holds user 9, "7" differs from "9" and a new helper opens user 9's file; the same id
        // reuses the instance.
        boolean needsNewInstance=(instance == null || !TextUtils.equals(mCurrUserId, String.valueOf(Session.getSession().getUser().getId())));
        if (needsNewInstance) {
            // The id is recorded first so the next call compares against the user this new helper
            // serves.
            mCurrUserId = String.valueOf(Session.getSession().getUser().getId());
            instance = new DBHelper(context, getDataBaseName());
        }
        return instance;
    }


    @Nullable
    public static String safeString(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return value.replaceAll("'", "''");
    }

    private static String getDataBaseName() {
        // Gives each user a separate file; for example, id 42 gives
        // OutLanderClientIM_42_version_1.db.
        return String.format("OutLanderClientIM_%s_version_1.db", Session.getSession().getUser().getId());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * SQL errors are printed and not rethrown, so onCreate returns normally; a failing table stops
     * the ones listed after it in the try block.
     */
    private void createTable() {
        try {
            TableUtils.createTable(connectionSource, UserInfo.class);
            TableUtils.createTable(connectionSource, FriendInfoEntity.class);
            TableUtils.createTable(connectionSource, DiscoverFriendEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
