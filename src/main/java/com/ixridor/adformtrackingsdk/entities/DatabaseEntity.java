/*
 * Holds the row id that every stored entity shares and supplies the ui and log_time values. It
 * parcels the id first, so subclasses read and write their own fields after it.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.ContentValues;
import android.os.Parcel;

import com.ixridor.adformtrackingsdk.interfaces.CustomVars;

import java.io.Serializable;

/**
 * Base of the stored rows. The row id stays -1 until it is read from a row.
 */
public abstract class DatabaseEntity implements CustomVars, Serializable {

    protected long _id = -1;

    public DatabaseEntity() {
    }

    protected DatabaseEntity(Parcel in) {
        _id = in.readLong();
    }

    @Override
    public long getId() {
        return _id;
    }

    /**
     * The columns that every row has; subclasses add their own.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("ui", getUi());
        // _id is left out, so an insert lets the database assign it.
        values.put("log_time", getLogTime());
        return values;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(_id);
    }
}
