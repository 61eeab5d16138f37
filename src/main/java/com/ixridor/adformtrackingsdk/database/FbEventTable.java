/*
 * Schema of the app event table: a name, a real value_to_sum, the shared ui and log_time columns,
 * and binary parameters.
 */
package com.ixridor.adformtrackingsdk.database;

/**
 * App events, as DatabaseStorageUtil.write stores them.
 */
public class FbEventTable {

    public static final String TABLE_NAME = "fb_event_table";

    public static final String[] ALL_COLUMNS = {"_id", "event_name", "value_to_sum", "log_time",
            "ui", "parameters"};

    /**
     * Autoincrement keeps _id rising with each insert and never reuses an id.
     */
    static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + "_id integer primary key autoincrement, "
            + "event_name text, "
            + "value_to_sum real, "
            + "log_time integer, "
            + "ui text, "
            + "parameters blob);";
}
