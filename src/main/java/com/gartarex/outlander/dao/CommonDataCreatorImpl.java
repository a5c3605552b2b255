/*
 * Defines the schema of the shared app database at version 3: a UserInfo table keyed by token, a
 * per-token extras table and an app-wide extras table. onCreate builds all three for a new
 * database, while onUpgrade adds only the tables an older file lacks. The nested classes hold the
 * table names and creation SQL, and the two extras classes inherit the value helpers the DAOs
 * call.
 */
package com.gartarex.outlander.dao;

import android.database.sqlite.SQLiteDatabase;

import com.pelvilix.database.CommonDataCreator;
import com.pelvilix.database.TableExtraData;

import java.text.MessageFormat;

public class CommonDataCreatorImpl extends CommonDataCreator {

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        TableUser.onCreate(sqLiteDatabase);
        TableUserExtra.onCreate(sqLiteDatabase);
        TableAppDataExtra.onCreate(sqLiteDatabase);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // The steps are separate ifs without else, so they add up. Upgrading from version 1 to 3
        // runs both branches, and from version 2 only the second.
        if (oldVersion < 2) {
            TableUserExtra.onCreate(sqLiteDatabase);
        }

        if (oldVersion < 3) {
            TableAppDataExtra.onCreate(sqLiteDatabase);
        }
    }

    /**
     * Matches the last upgrade step, since oldVersion < 3 creates the table introduced at version
     * 3.
     */
    @Override
    public int getVersion() {
        return 3;
    }


    public static class TableUser {
        public static final String TABLE_NAME = "UserInfo";

        public static final String COLUMN_TOKEN = "Token";
        public static final String COLUMN_DATA = "Data";

        public static void onCreate(SQLiteDatabase db) {
            // TEXT PRIMARY KEY on Token allows one row per token, which is what lets UserDao
            // overwrite a user's data with replace.
            String sql = MessageFormat.format(
                    "CREATE TABLE IF NOT EXISTS {0} ({1} TEXT PRIMARY KEY,{2} TEXT)",
                    TABLE_NAME,
                    COLUMN_TOKEN,
                    COLUMN_DATA
            );

            db.execSQL(sql);
        }
    }


    public static class TableUserExtra extends TableExtraData {
        public static final String TABLE_NAME = "UserInfoExtra";

        public static final String COLUMN_TOKEN = "Token";

        public static void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS makes rerunning this from onUpgrade harmless. No column is unique, so
            // UserDao keeps one row per token and key pair by deleting before it inserts.
            String sql = MessageFormat.format(
                    "CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER ,{2} TEXT,{3} INTEGER,{4} BLOB)",
                    TABLE_NAME, COLUMN_TOKEN, "DataKey", "DataType", "Data");

            db.execSQL(sql);
        }
    }

    public static class TableAppDataExtra extends TableExtraData {
        public static final String TABLE_NAME = "AppInfoExtra";

        public static void onCreate(SQLiteDatabase db) {
            // Same layout as the user extras table without the Token column, as these values are
            // app-wide.
            String sql = MessageFormat.format(
                    "CREATE TABLE IF NOT EXISTS {0} ({1} TEXT,{2} INTEGER,{3} BLOB)",
                    TABLE_NAME, "DataKey", "DataType", "Data");

            db.execSQL(sql);
        }
    }

}
