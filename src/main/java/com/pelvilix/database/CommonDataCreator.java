/*
 * Base creator that fixes the database file name to common_data.db and makes open, configure and
 * downgrade do nothing, leaving version, create and upgrade to subclasses.
 */
package com.pelvilix.database;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

/**
 * Common data base creator.
 */
public abstract class CommonDataCreator implements IDataBaseCreator {
    protected CommonDataCreator() {
    }

    @Override
    @NonNull
    public String getDatabaseName() {
        return "common_data.db";
    }

    @Override
    public void onOpen(SQLiteDatabase db) {

    }

    @Override
    public void onConfigure(SQLiteDatabase db) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
