/*
 * Stores app-wide key/value extras in the AppInfoExtra table, one row per key. A write deletes any
 * row for the key and then inserts a fresh one, while a read fetches at most one matching row. A
 * read/write lock per instance lets reads overlap and makes each write exclusive. Turning values
 * into row values and back is left to the inherited table helpers.
 */
package com.gartarex.outlander.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelvilix.database.BaseDao;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AppExtraDataDao extends BaseDao {
    private ReentrantReadWriteLock mDaoLock = new ReentrantReadWriteLock();

    public AppExtraDataDao() {
        super(CommonDataCreatorImpl.class);
    }

    public void putExtra(@NonNull String key, @Nullable Object value) {
        mDaoLock.writeLock().lock();

        ContentValues contentValues = CommonDataCreatorImpl.TableUserExtra.putExtra(key, value);

        // Deleting before inserting keeps at most one row per key, because the table has no unique
        // constraint on DataKey.
        open().delete(
                CommonDataCreatorImpl.TableAppDataExtra.TABLE_NAME,
                String.format("%s=?", "DataKey"),
                new String[]{key});

        // A null value leaves the key deleted, so putExtra(key, null) works as a remove.
        if (value != null) {
            open().insert(CommonDataCreatorImpl.TableAppDataExtra.TABLE_NAME, null, contentValues);
        }

        mDaoLock.writeLock().unlock();
    }

    @Nullable
    public Object getExtra(@NonNull String key) {
        mDaoLock.readLock().lock();

        String sql = String.format(
                "Select %s,%s From %s Where %s=? Limit 1",
                "DataType",
                "Data",
                CommonDataCreatorImpl.TableAppDataExtra.TABLE_NAME,
                "DataKey");

        Cursor c = open().rawQuery(sql, new String[]{key});

        // The helper turns the selected DataType and Data columns of the cursor back into an
        // object; the cursor is closed right after.
        Object value = CommonDataCreatorImpl.TableAppDataExtra.getExtra(c);
        c.close();

        mDaoLock.readLock().unlock();

        return value;
    }
}
