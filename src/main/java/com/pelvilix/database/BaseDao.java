/*
 * Opens one SQLite database that every BaseDao shares through a static handle, built on the first
 * open from the creator class given to the constructor. Each instance tracks with isOpen whether
 * it has opened, so repeated open or close calls on the same instance act only once. An instance
 * that finds the handle already open takes an extra reference instead of reopening. finalize
 * closes the instance if it is still open.
 */
package com.pelvilix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvilix.Foundation;

public class BaseDao {
    private static SQLiteDatabase mDataBase;
    private Class<? extends CommonDataCreator> mCreatorCls;
    private boolean isOpen = false;
    protected Context context = Foundation.shareInstance().currentApplication();

    protected BaseDao(Class<? extends CommonDataCreator> cls) {
        mCreatorCls = cls;
    }

    public synchronized boolean isOpen() {
        return isOpen;
    }

    public final synchronized SQLiteDatabase open() {
        if(!isOpen) {
            synchronized (BaseDao.class) {
                if(mDataBase == null || !mDataBase.isOpen()) {
                    try {
                        // Any exception here, including one from newInstance, is swallowed, so
                        // open can return a null or stale handle.
                        MSSQLiteOpenHelper helper = new MSSQLiteOpenHelper(context, mCreatorCls.newInstance());
                        mDataBase = helper.getReadableDatabase();
                    } catch (Exception ex) {
                    }
                } else {
                    mDataBase.acquireReference();
                }
            }

            isOpen = true;
        }

        return mDataBase;
    }

    public final synchronized void close() {
        if(isOpen) {
            synchronized (BaseDao.class) {
                if (mDataBase != null && mDataBase.isOpen()) {
                    // close releases one reference, so the shared database stays open until every
                    // reference taken has been released.
                    mDataBase.close();
                }
            }

            isOpen = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();

        super.finalize();
    }
}
