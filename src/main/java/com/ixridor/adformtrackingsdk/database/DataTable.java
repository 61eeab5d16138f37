/*
 * Names the track point table and its schema. DatabaseHelper runs CREATE_TABLE once, and
 * ALL_COLUMNS lists the columns in the order CREATE_TABLE declares them.
 */
package com.ixridor.adformtrackingsdk.database;

/**
 * Track points, as TrackPoint.getContentValues writes them.
 */
public class DataTable {

    public static final String TABLE_NAME = "datatable";

    /**
     * Adding a column means changing both this array and CREATE_TABLE.
     */
    public static final String[] ALL_COLUMNS = {"_id", "type", "track_point_id", "section_name",
            "app_name", "parameters_name", "parameters", "ui", "log_time"};

    static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + "_id integer primary key autoincrement, "
            + "type integer, "
            + "track_point_id text, "
            + "section_name text, "
            + "app_name text, "
            + "parameters_name text, "
            + "parameters blob, "
            + "ui text, "
            + "log_time integer);";
}
