/*
 * Persists user data in the shared app database: one JSON object per token in UserInfo, plus
 * key/value extras per token in UserInfoExtra. A read/write lock per instance lets reads overlap
 * while writes are exclusive. Extras are written by delete-then-insert, so each token and key pair
 * has at most one row. A null or empty token is stored and looked up as "0" for extras, so extras
 * written and read without a token meet under that value.
 */
package com.gartarex.outlander.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvilix.database.BaseDao;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDao extends BaseDao {

    private ReentrantReadWriteLock mDaoLock = new ReentrantReadWriteLock();

    public UserDao() {
        super(CommonDataCreatorImpl.class);
    }

    @Nullable
    public JSONObject getUserInfo(String token) {
        mDaoLock.readLock().lock();

        JSONObject data = null;
        // The token is bound as a query parameter, not formatted into the SQL text.
        String[] selectionArgs = new String[]{token};
        String sql = String.format(
                "Select %s,%s From %s Where Token=?",
                CommonDataCreatorImpl.TableUser.COLUMN_TOKEN,
                CommonDataCreatorImpl.TableUser.COLUMN_DATA,
                CommonDataCreatorImpl.TableUser.TABLE_NAME
        );

        Cursor c = open().rawQuery(sql, selectionArgs);
        // Only the first row is read; a missing row or text that does not parse as JSON yields
        // null.
        if (c.moveToFirst()) {
            String value = c.getString(c.getColumnIndex(CommonDataCreatorImpl.TableUser.COLUMN_DATA));
            try {
                data = new JSONObject(value);
            } catch (JSONException e) {
            }
        }
        c.close();

        mDaoLock.readLock().unlock();
        return data;
    }

    public void putUserInfo(String token, @NonNull JSONObject data) {
        mDaoLock.writeLock().lock();

        ContentValues contentValues = new ContentValues();
        contentValues.put(CommonDataCreatorImpl.TableUser.COLUMN_TOKEN, token);
        // The object is stored as its JSON text, which getUserInfo parses back.
        contentValues.put(CommonDataCreatorImpl.TableUser.COLUMN_DATA, data.toString());

        // replace inserts a row or overwrites the row with the same Token primary key, so one call
        // both adds and updates.
        open().replace(CommonDataCreatorImpl.TableUser.TABLE_NAME, "", contentValues);

        mDaoLock.writeLock().unlock();
    }

    public void putExtra(String token, @NonNull String key, @Nullable Object value) {
        // A null or empty token becomes "0" so the row still has a token; getExtra applies the
        // same mapping before it reads.
        if (TextUtils.isEmpty(token)) {
            token = "0";
        }

        mDaoLock.writeLock().lock();

        // The inherited helper builds the row values for the key and value; the token column is
        // added afterwards.
        ContentValues contentValues = CommonDataCreatorImpl.TableUserExtra.putExtra(key, value);
        contentValues.put(CommonDataCreatorImpl.TableUserExtra.COLUMN_TOKEN, token);

        // Removes any earlier row for this token and key, so at most one remains; with a null
        // value the call only deletes.
        open().delete(
                CommonDataCreatorImpl.TableUserExtra.TABLE_NAME,
                String.format(
                        "%s=? AND %s=?",
                        CommonDataCreatorImpl.TableUserExtra.COLUMN_TOKEN,
                        "DataKey"),
                new String[]{token, key});

        if (value != null) {
            open().insert(CommonDataCreatorImpl.TableUserExtra.TABLE_NAME, null, contentValues);
        }

        mDaoLock.writeLock().unlock();
    }

    @Nullable
    public Object getExtra(String token, @NonNull String key) {
        if (TextUtils.isEmpty(token)) {
            token = "0";
        }

        mDaoLock.readLock().lock();

        String sql = String.format(
                "Select %s,%s From %s Where %s=? And %s=?  Limit 1",
                "DataType",
                "Data",
                CommonDataCreatorImpl.TableUserExtra.TABLE_NAME,
                CommonDataCreatorImpl.TableUserExtra.COLUMN_TOKEN,
                "DataKey");

        Cursor c = open().rawQuery(sql, new String[]{token, key});

        Object value = null;
        // Any exception while decoding is swallowed, so a bad row reads as null, the same as a
        // missing one.
        try {
            value = CommonDataCreatorImpl.TableUserExtra.getExtra(c);
        } catch (Exception e) {
        }
        c.close();

        mDaoLock.readLock().unlock();

        return value;
    }
}
