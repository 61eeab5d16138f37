/*
 * Track point entity that can be saved as a database row, passed through a Parcel and written with
 * Java serialization, plus static helpers that persist a list of points to a private file.
 * TrackType maps each kind of event to the integer stored in rows and parcels. The name setters
 * strip URL-special characters and turn empty input into null, and getEventName picks which name
 * identifies the event. restoreInfo and saveInfo share a lock and two static flags, so the file is
 * read at most once and is written only after notifyChanged(true).
 */
package com.ixridor.adformtrackingsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.entities.DatabaseEntity;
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

public class TrackPoint extends DatabaseEntity implements Parcelable, CustomVars, Serializable, Cloneable {

    /**
     * These integer codes are what gets stored in the type column and in parcels, so existing
     * codes must not change.
     */
    public enum TrackType {
        UNDEFINED(-1),
        REGULAR(0),
        START(1),
        DOWNLOAD(2),
        UPDATE(3);

        int value;

        TrackType(int value) {
            this.value = value;
        }

        /**
         * Maps a stored code back to a type; any unknown code, for example 7, becomes REGULAR
         * rather than failing.
         */
        public static TrackType parseType(int value) {
            TrackType res;
            switch (value) {
                case 0:
                    res = REGULAR;
                    break;
                case 1:
                    res = START;
                    break;
                case 2:
                    res = DOWNLOAD;
                    break;
                case 3:
                    res = UPDATE;
                    break;
                case -1:
                    res = UNDEFINED;
                    break;
                default:
                    res = REGULAR;
            }
            return res;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns a fixed section name for START, DOWNLOAD and UPDATE, and null for REGULAR and
         * UNDEFINED.
         */
        public String sectionNameByType() {
            String res = null;
            switch (value) {
                case 1:
                    res = "Start";
                    break;
                case 2:
                    res = "Download";
                    break;
                case 3:
                    res = "Update";
                    break;
            }
            return res;
        }
    }

    protected String trackPointId = null;
    private String appName = null;
    private String sectionName = null;
    private String parametersName = null;
    private HashMap<String, String> parameters = null;
    private String ui = null;
    /**
     * Zero means no time was recorded; see getLogTime.
     */
    private long logTime = 0;
    private TrackType type = TrackType.REGULAR;

    public TrackPoint(int trackPointId) {
        super();
        // The numeric id is kept as a string, so 42 becomes "42"; clone parses it back.
        this.trackPointId = String.valueOf(trackPointId);
        parameters = new HashMap<>();
    }

    public TrackPoint(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndex("_id"));
        type = TrackType.parseType(cursor.getInt(cursor.getColumnIndex("type")));
        trackPointId = cursor.getString(cursor.getColumnIndex("track_point_id"));
        sectionName = cursor.getString(cursor.getColumnIndex("section_name"));
        appName = cursor.getString(cursor.getColumnIndex("app_name"));
        parametersName = cursor.getString(cursor.getColumnIndex("parameters_name"));
        // Parameters are only deserialized when the column holds a blob; a null column, which
        // getContentValues leaves unset for an empty map, gives an empty map on the next line.
        if (cursor.getType(cursor.getColumnIndex("parameters")) == Cursor.FIELD_TYPE_BLOB)
            parameters = Serializer.deserializeExtras(cursor.getBlob(cursor.getColumnIndex("parameters")));
        if (parameters == null) parameters = new HashMap<>();
        ui = cursor.getString(cursor.getColumnIndex("ui"));
        logTime = cursor.getLong(cursor.getColumnIndex("log_time"));
    }

    public void addParameter(String key, String value) {
        if (parameters == null) parameters = new HashMap<>();
        parameters.put(key, value);
    }

    @Override
    public TrackPoint clone() throws CloneNotSupportedException {
        // Builds a fresh point from the parsed id and copies the names, the type and a new
        // parameters map; ui and logTime are not copied, and the row id is not taken from this
        // object. A non-numeric or null id raises NumberFormatException, which is reported as
        // CloneNotSupportedException.
        try {
            TrackPoint trackPoint = new TrackPoint(Integer.parseInt(trackPointId));
            trackPoint.setAppName(appName);
            trackPoint.setParametersName(parametersName);
            trackPoint.setSectionName(sectionName);
            if (parameters != null) trackPoint.setParameters(new HashMap<>(parameters));
            trackPoint.setType(type);
            return trackPoint;
        } catch (NumberFormatException e) {
            throw new CloneNotSupportedException("Error parsing track point id");
        }
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("track_point_id", trackPointId);
        values.put("type", type.getValue());
        values.put("app_name", appName);
        values.put("section_name", sectionName);
        values.put("parameters_name", parametersName);
        // A null or empty map leaves the parameters column out, and the Cursor constructor reads
        // that back as an empty map.
        if (parameters != null && parameters.size() > 0)
            values.put("parameters", Serializer.serializeExtras(parameters));
        return values;
    }

    @Override
    public String getEventName() {
        // START gives "Start", REGULAR gives the section name, and DOWNLOAD, UPDATE and UNDEFINED
        // give parametersName.
        return getType() == TrackType.START ? "Start" : (getType() == TrackType.REGULAR ? getSectionName() : parametersName);
    }

    @Override
    public long getLogTime() {
        // While unset, each call returns the current time, so two calls can return different
        // values.
        return logTime == 0 ? now() : logTime;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public String getParametersName() {
        return this.parametersName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getTrackPointId() {
        return trackPointId;
    }

    public TrackType getType() {
        return type;
    }

    @Override
    public String getUi() {
        return ui;
    }

    @Override
    public int getValueToSum() {
        return 0;
    }

    protected long now() {
        return System.currentTimeMillis();
    }

    public void setAppName(String appName) {
        // TextUtils.isEmpty covers both null and "", but the check runs before sanitizing, so
        // input made only of stripped characters, such as "??", is stored as an empty string
        // rather than null.
        if (TextUtils.isEmpty(appName))
            this.appName = null;
        else
            this.appName = sanitizeString(appName);
    }

    public void setParameters(HashMap<String, String> parameters) {
        // Stores the caller's map itself, so later changes the caller makes to it show up in this
        // point.
        this.parameters = parameters;
    }

    public void setParametersName(String parametersName) {
        if (TextUtils.isEmpty(parametersName))
            this.parametersName = null;
        else
            this.parametersName = sanitizeString(parametersName);
    }

    public void setSectionName(String sectionName) {
        if (TextUtils.isEmpty(sectionName))
            this.sectionName = null;
        else
            this.sectionName = sanitizeString(sectionName);
    }

    protected void setType(TrackType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TrackPoint{" +
                "trackPointId='" + trackPointId + '\'' +
                ", appName='" + appName + '\'' +
                ", sectionName='" + sectionName + '\'' +
                ", parametersName='" + parametersName + '\'' +
                ", parameters=" + parameters +
                '}';
    }

    private String sanitizeString(String rawInput) {
        // Removes each listed character, so "My App: v1/2" becomes "My App v12".
        return rawInput == null ? null : rawInput.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
    }

    // region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    protected TrackPoint(Parcel in) {
        super(in);
        // Each nullable field is read as a 1/0 presence flag followed by its value, in exactly the
        // order writeToParcel writes them; ui and logTime are not carried.
        trackPointId = in.readInt() == 1 ? in.readString() : null;
        appName = in.readInt() == 1 ? in.readString() : null;
        sectionName = in.readInt() == 1 ? in.readString() : null;
        parametersName = in.readInt() == 1 ? in.readString() : null;
        parameters = in.readInt() == 1 ? in.readHashMap(HashMap.class.getClassLoader()) : null;
        type = TrackType.parseType(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        if (trackPointId == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(trackPointId);
        }

        if (appName == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(appName);
        }

        if (sectionName == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(sectionName);
        }

        if (parametersName == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(parametersName);
        }

        if (parameters == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeMap(parameters);
        }

        // The type is written last and without a flag, matching the final read in the Parcel
        // constructor.
        out.writeInt(type.getValue());
    }

    public static final Parcelable.Creator<TrackPoint> CREATOR = new Parcelable.Creator<TrackPoint>() {

        @Override
        public TrackPoint createFromParcel(Parcel in) {
            return new TrackPoint(in);
        }

        @Override
        public TrackPoint[] newArray(int size) {
            return new TrackPoint[size];
        }
    };

    // endregion

    // region Backups

    private final static String PERSISTED_INFO_FILENAME = "AdformTrackingSdk.info";
    /**
     * Serializes access to isLoaded, hasChanges and the persisted file across threads.
     */
    private final static Object staticLock = new Object();

    /**
     * Set through notifyChanged; cleared after a successful save and after any restore attempt.
     */
    private static boolean hasChanges = false;
    /**
     * Once true, restoreInfo does nothing for the rest of the process, even if the earlier read
     * failed.
     */
    private static boolean isLoaded = false;

    public static boolean isLoaded() {
        return isLoaded;
    }

    public static void notifyChanged(boolean isChanged) {
        hasChanges = isChanged;
    }

    /**
     * Reads serialized info from persisted file, using object input stream and adds the info to the given list.
     * The file is deleted afterwards and reading happens only once.
     */
    @SuppressWarnings("unchecked")
    public static void restoreInfo(Context context, List<TrackPoint> cachedTrackPoints) {
        if (context != null && cachedTrackPoints != null) {
            ArrayList<TrackPoint> persistedTrackPoints;
            ObjectInputStream inputStream = null;
            synchronized (staticLock) {
                if (!isLoaded) {
                    try {
                        inputStream = new ObjectInputStream(context.openFileInput(PERSISTED_INFO_FILENAME));
                        persistedTrackPoints = (ArrayList<TrackPoint>) inputStream.readObject();
                    } catch (FileNotFoundException ignored) {
                        persistedTrackPoints = null;
                    } catch (Exception e) {
                        persistedTrackPoints = null;
                        Utils.d("Got unexpected exception: " + e.toString());
                    } finally {
                        Utils.closeQuietly(inputStream);
                        // The file is deleted and both flags are set in every outcome, so a
                        // missing or unreadable file is never read again and pending changes count
                        // as saved.
                        context.deleteFile(PERSISTED_INFO_FILENAME);
                        isLoaded = true;
                        hasChanges = false;
                    }
                    // Restored points are appended after whatever the list already holds.
                    if (persistedTrackPoints != null) cachedTrackPoints.addAll(persistedTrackPoints);
                }
            }
        }
    }

    /**
     * Writes serialized info to persisted file, using object output stream, only if there are unpersisted
     * changes to be written.
     */
    public static void saveInfo(Context context, List<TrackPoint> cachedTrackPoints) {
        if (context != null && cachedTrackPoints != null) {
            ObjectOutputStream outputStream = null;
            synchronized (staticLock) {
                if (hasChanges) {
                    try {
                        outputStream = new ObjectOutputStream(new BufferedOutputStream(
                                context.openFileOutput(PERSISTED_INFO_FILENAME, Context.MODE_PRIVATE)));
                        // Copies into an ArrayList so the written object matches the cast in
                        // restoreInfo, whatever List implementation was passed.
                        outputStream.writeObject(new ArrayList<>(cachedTrackPoints));
                        outputStream.flush();
                        // Reached only after a successful write, so after a failed save hasChanges
                        // stays true and the next saveInfo call writes again.
                        hasChanges = false;
                    } catch (Exception e) {
                        Utils.d("Got unexpected exception: " + e.toString());
                    } finally {
                        Utils.closeQuietly(outputStream);
                    }
                }
            }
        }
    }

    // endregion

}
