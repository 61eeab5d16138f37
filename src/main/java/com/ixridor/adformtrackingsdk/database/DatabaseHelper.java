/*
 * Opens the SQLite file that holds both tables, and creates the two tables together the first time
 * the file is opened.
 */
package com.ixridor.adformtrackingsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "adform_tracking.db";
    /**
     * SQLiteOpenHelper stores this number in the file; onCreate runs only for a new file, and
     * onUpgrade only when this number rises.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DataTable.CREATE_TABLE);
        db.execSQL(FbEventTable.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
