/*
 * Adapts an IDataBaseCreator to the platform's SQLiteOpenHelper. The creator supplies the database
 * name and version at construction, and each callback the platform makes while opening the
 * database is passed straight to the creator with its arguments.
 */
package com.pelvilix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper that takes the database name and version from an IDataBaseCreator and
 * hands every lifecycle callback on to it.
 */
class MSSQLiteOpenHelper extends SQLiteOpenHelper {
    private final IDataBaseCreator mCreator;

    MSSQLiteOpenHelper(Context context, IDataBaseCreator creator) {
        // Null as the cursor factory keeps the default cursors. The version decides whether
        // onCreate, onUpgrade or onDowngrade runs on first open, and a version below 1 makes this
        // constructor throw.
        super(context, creator.getDatabaseName(), null, creator.getVersion());
        mCreator = creator;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        mCreator.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mCreator.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mCreator.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mCreator.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        mCreator.onOpen(db);
    }
}
