/*
 * Settings and hooks a database helper needs: the file name and version, plus callbacks for
 * configure, create, open, upgrade and downgrade, matching SQLiteOpenHelper's lifecycle.
 */
package com.pelvilix.database;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

public interface IDataBaseCreator {
    @NonNull
    public String getDatabaseName();

    public int getVersion();

    public void onOpen(SQLiteDatabase db);

    public void onCreate(SQLiteDatabase db);

    public void onConfigure(SQLiteDatabase db);

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
