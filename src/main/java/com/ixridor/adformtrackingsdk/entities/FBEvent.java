/*
 * Represents one logged event: a name, an integer sum value, a log time, a ui name and a parameter
 * map. An event can be built from arguments, from a database cursor row or from a Parcel, and can
 * be written back to a Parcel. The static restoreInfo and saveInfo keep a list of events in a
 * private app file through Java serialization, under one shared lock and two static flags.
 * isLoaded makes restoreInfo read the file at most once while the class is loaded. hasChanges, set
 * through notifyChanged, decides whether saveInfo writes at all.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.adformtrackingsdk.interfaces.CustomParams;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Serializer;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FBEvent extends DatabaseEntity implements Parcelable, CustomParams, CustomVars, Serializable, Cloneable {

    private static final String PERSISTED_INFO_FILENAME = "AdformTrackingSdk.fb_events";

    /**
     * Held by restoreInfo and saveInfo around file access and the reads and writes of both flags.
     */
    private static final Object staticLock = new Object();
    private static boolean hasChanges = false;
    private static boolean isLoaded = false;

    public static final Parcelable.Creator<FBEvent> CREATOR = new Parcelable.Creator<FBEvent>() {
        public FBEvent createFromParcel(Parcel in) {
            return new FBEvent(in);
        }

        public FBEvent[] newArray(int size) {
            return new FBEvent[size];
        }
    };

    String eventName;
    int valueToSum;
    long logTime;
    String ui;
    HashMap<String, Object> parameters;


    /**
     * Reads fields in exactly the order writeToParcel writes them, after the DatabaseEntity part.
     * Changing one side requires the same change on the other.
     */
    protected FBEvent(Parcel in) {
        super(in);
        eventName = in.readString();
        valueToSum = in.readInt();
        logTime = in.readLong();
        ui = in.readString();
        parameters = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * The sum value is truncated to an int, so 4.99 becomes 4, and a null leaves it at 0.
     */
    public FBEvent(String eventName, Double valueToSum, long logTime, String ui, HashMap<String, Object> parameters) {
        this.eventName = eventName;

        if (valueToSum != null) {
            this.valueToSum = valueToSum.intValue();
        }
        this.logTime = logTime;
        this.ui = ui;
        this.parameters = parameters;
    }

    /**
     * Column names must match the table the cursor was queried from. The parameters blob is turned
     * back into a map by Serializer.deserializeExtras.
     */
    public FBEvent(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndex("_id"));
        eventName = cursor.getString(cursor.getColumnIndex("event_name"));
        valueToSum = cursor.getInt(cursor.getColumnIndex("value_to_sum"));
        logTime = cursor.getLong(cursor.getColumnIndex("log_time"));
        ui = cursor.getString(cursor.getColumnIndex("ui"));
        parameters = Serializer.deserializeExtras(cursor.getBlob(cursor.getColumnIndex("parameters")));
    }

    @Override
    public HashMap<String, Object> getParams() {
        return parameters;
    }

    @Override
    public String getUi() {
        return ui;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public int getValueToSum() {
        return valueToSum;
    }

    @Override
    public long getLogTime() {
        return logTime;
    }

    /**
     * Replaces the list's contents with the persisted events. Once isLoaded is true, nothing is
     * read, so a second call just empties the list.
     */
    public static void restoreInfo(Context context, List<FBEvent> list) {

        if (context == null || list == null) {
            return;
        }

        ArrayList<FBEvent> persistedEvents = null;
        ObjectInputStream in = null;
        synchronized (staticLock) {
            if (!isLoaded) {
                try {
                    in = new ObjectInputStream(context.openFileInput(PERSISTED_INFO_FILENAME));
                    // The cast is unchecked. It holds because saveInfo always writes an ArrayList
                    // of FBEvent.
                    persistedEvents = (ArrayList<FBEvent>) in.readObject();
                } catch (FileNotFoundException ignored) {

                    // Initial launch
                } catch (Exception e) {
                    Utils.d("Got unexpected exception: " + e.toString());
                } finally {
                    Utils.closeQuietly(in);
                    // The file is deleted whether or not reading succeeded. Until saveInfo writes
                    // it again, the events exist only in memory.
                    context.deleteFile(PERSISTED_INFO_FILENAME);
                    // Set in finally, so a failed or missing read is never retried. hasChanges is
                    // cleared so the freshly loaded state is not written back.
                    isLoaded = true;
                    hasChanges = false;
                }
            }
        }

        list.clear();
        if (persistedEvents != null) {
            list.addAll(persistedEvents);
        }
    }

    /**
     * Writes nothing unless hasChanges is true. Copying into a new ArrayList makes the stored
     * object an ArrayList whatever list type the caller passes, which is what restoreInfo casts
     * back to. MODE_PRIVATE overwrites any previous file.
     */
    public static void saveInfo(Context context, List<FBEvent> list) {

        if (context == null || list == null) {
            return;
        }

        ObjectOutputStream out = null;
        synchronized (staticLock) {
            if (hasChanges) {
                try {
                    out = new ObjectOutputStream(new BufferedOutputStream(context.openFileOutput(PERSISTED_INFO_FILENAME, Context.MODE_PRIVATE)));
                    out.writeObject(new ArrayList<FBEvent>(list));
                    out.flush();
                    // Cleared only after a successful flush, so after a failure the next call
                    // tries again.
                    hasChanges = false;
                } catch (Exception e) {
                    Utils.d("Got unexpected exception: " + e.toString());
                } finally {
                    Utils.closeQuietly(out);
                }
            }
        }

    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("FBEvent{")
                .append("eventName='")
                .append(eventName)
                .append("'")
                .append(", valueToSum=")
                .append(valueToSum)
                .append(", logTime=")
                .append(logTime)
                .append(", ui='")
                .append(ui)
                .append("'")
                .append(", parameters=")
                .append(parameters)
                .append("}")
                .toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Callers set this to true after changing the event list so that the next saveInfo persists
     * it.
     */
    public static void notifyChanged(boolean changes) {
        hasChanges = changes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(eventName);
        dest.writeInt(valueToSum);
        dest.writeLong(logTime);
        dest.writeString(ui);
        // Parcel.writeMap accepts only values it can write, so every parameter value must be a
        // parcel-supported type.
        dest.writeMap(parameters);
    }

}
