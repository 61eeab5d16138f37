/*
 * A deprecated track point holding an id, an app name, a section name, a parameter-set name and a
 * string map. It can write these to a Parcel with per-field null markers or turn them into
 * ContentValues for a database row. In the row, the map is stored as Base64 of its toString with
 * the braces removed, and decodeHashMap reverses that. The three name setters strip a fixed set of
 * punctuation characters and store null for null or empty input.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class TrackPointOld implements Parcelable {

    private static final String TRACKING_POINT = "Tracking_point";
    private static final String APP_NAME = "app_name";
    private static final String SECTION_NAME = "section_name";
    private static final String CUSTOM_PARAMETERS_NAME = "custom_parameters_name";
    private static final String MAP_CUSTOM_PARAMS = "map_custom_params";

    public static final Parcelable.Creator<TrackPointOld> CREATOR = new Parcelable.Creator<TrackPointOld>() {
        public TrackPointOld createFromParcel(Parcel in) {
            return new TrackPointOld(in);
        }

        public TrackPointOld[] newArray(int size) {
            return new TrackPointOld[size];
        }
    };
    private String mTrackPointId;
    private String mAppName;
    private String mSectionName;
    private String mCustomParametersName;
    private Map<String, String> mCustomParameters;
    private TrackPointOld point;

    public TrackPointOld(int pointId) {
        mTrackPointId = String.valueOf(pointId);
        point = this;
    }

    private TrackPointOld(Parcel in) {

        // Each field is preceded by an int marker, 1 for present and 0 for null, read in the same
        // order writeToParcel writes them.
        mTrackPointId = in.readInt() == 1 ? in.readString() : null;
        mAppName = in.readInt() == 1 ? in.readString() : null;
        mSectionName = in.readInt() == 1 ? in.readString() : null;
        mCustomParametersName = in.readInt() == 1 ? in.readString() : null;
        mCustomParameters = in.readInt() == 1 ? in.readHashMap(HashMap.class.getClassLoader()) : null;
    }

    /**
     * Reverses encodeHashMap by splitting on ", " and then "=". Keys and values must not contain
     * either character. A pair without "=" throws ArrayIndexOutOfBoundsException.
     */
    private Map<String, String> decodeHashMap(String hashMap) {
        Map<String, String> map = new HashMap<String, String>();
        // Base64.DEFAULT decoding skips the line breaks that encodeHashMap's Base64.DEFAULT output
        // contains.
        byte[] data = Base64.decode(hashMap.getBytes(), Base64.DEFAULT);
        String text = new String(data);
        // An empty map encodes to an empty string, so this keeps the round trip returning an empty
        // map rather than failing on the split.
        if (text.isEmpty()) return map;
        String[] pairs = text.split(", ");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            map.put(keyValue[0], keyValue[1]);
        }
        return map;
    }

    private String encodeHashMap(Map<String, String> hashMap) {
        // A map holding a=1 and b=2 becomes "a=1, b=2" in HashMap iteration order. Braces inside
        // keys or values are removed as well.
        String values = hashMap.toString().replaceAll("[{}]", "");
        byte[] data = Base64.encode(values.getBytes(), Base64.DEFAULT);
        return new String(data);
    }

    /**
     * Creates the map on first use, so a point with no parameters stores null in both the parcel
     * and the row.
     */
    public void addParameter(String parameterName, String parameterValue) {
        if (mCustomParameters == null) {
            mCustomParameters = new HashMap<>();
        }
        mCustomParameters.put(parameterName, parameterValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppName() {
        return mAppName;
    }

    /**
     * The keys are the column names of the stored row. parameters is null when there is no map,
     * and otherwise holds encodeHashMap's Base64 text.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("track_point_id", mTrackPointId);
        values.put("app_name", mAppName);
        values.put("section_name", mSectionName);
        values.put("parameters_name", mCustomParametersName);
        values.put("parameters",
                mCustomParameters != null ? encodeHashMap(mCustomParameters) : null);
        return values;
    }

    public Map<String, String> getParameters() {
        return mCustomParameters;
    }

    public String getParametersName() {
        return mCustomParametersName;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public String getTrackPointId() {
        return mTrackPointId;
    }

    public void setAppName(String appName) {
        if (appName != null && (!appName.equals(""))) {
            // For example, "My App!" is stored as "My App": spaces survive and only the listed
            // characters are removed.
            mAppName = appName.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
        } else {
            mAppName = null;
        }
    }

    /**
     * Expects encodeHashMap's Base64 text, as found in the parameters column that getContentValues
     * fills.
     */
    public void setParameters(String hashMap) {
        if (hashMap != null) {
            this.mCustomParameters = decodeHashMap(hashMap);
        } else {
            this.mCustomParameters = null;
        }
    }

    /**
     * Keeps the caller's map itself, so later changes the caller makes to it show up in this
     * point.
     */
    public void setParameters(Map<String, String> hashMap) {
        this.mCustomParameters = hashMap;
    }

    public void setParametersName(String customParamsName) {
        if (customParamsName != null && (!customParamsName.equals(""))) {
            mCustomParametersName = customParamsName.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
        } else {
            mCustomParametersName = null;
        }
    }

    public void setSectionName(String sectionName) {
        if (sectionName != null && (!sectionName.equals(""))) {
            mSectionName = sectionName.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
        } else {
            mSectionName = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes a marker of 0 for null or 1 followed by the value, matching the read order in the
        // Parcel constructor.
        if (mTrackPointId == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mTrackPointId);
        }

        if (mAppName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mAppName);
        }

        if (mSectionName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mSectionName);
        }

        if (mCustomParametersName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mCustomParametersName);
        }

        if (mCustomParameters == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeMap(mCustomParameters);
        }

    }
}
