/*
 * A TrackPoint subtype whose section name is always derived from its TrackType. setSectionName is
 * a no-op, and setType writes the type's sectionNameByType value through the superclass instead.
 * New instances start with id NO_ID and type UNDEFINED. clone rebuilds a copy field by field with
 * its own parameter map.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.adformtrackingsdk.TrackPoint;

import java.io.Serializable;
import java.util.HashMap;

public class FakeTrackPoint extends TrackPoint implements Parcelable, Serializable, Cloneable {

    private static final String APPLICATION_START_EVENT = "Start";
    private static final String APPLICATION_DOWNLOAD_EVENT = "Download";

    public static final int NO_ID = -1;

    public static final Parcelable.Creator<FakeTrackPoint> CREATOR = new Parcelable.Creator<FakeTrackPoint>() {
        public FakeTrackPoint createFromParcel(Parcel in) {
            return new FakeTrackPoint(in);
        }

        public FakeTrackPoint[] newArray(int size) {
            return new FakeTrackPoint[size];
        }
    };

    public FakeTrackPoint() {
        super(NO_ID);
        // Goes through the override below, so the section name is already UNDEFINED's from
        // construction on.
        setType(TrackType.UNDEFINED);
    }

    protected FakeTrackPoint(Parcel in) {
        super(in);
    }

    /**
     * Succeeds only if the stored string id parses as an int; for example "-1" becomes -1, while
     * "abc" throws CloneNotSupportedException. The setSectionName call in the copy has no effect,
     * because setType supplies the section name.
     */
    @Override
    public FakeTrackPoint clone() throws CloneNotSupportedException {
        int id;
        try {
            id = Integer.parseInt(trackPointId);
        } catch (NumberFormatException e) {
            throw new CloneNotSupportedException("Error parsing track point id");
        }

        FakeTrackPoint point = new FakeTrackPoint();
        point.setTrackPointId(id);
        point.setAppName(getAppName());
        point.setParametersName(getParametersName());
        point.setSectionName(getSectionName());
        point.setParameters(new HashMap<>(getParameters()));
        point.setType(getType());
        return point;
    }

    /**
     * Deliberately ignored, so no caller can make the section name disagree with the type.
     */
    @Override
    public void setSectionName(String sectionName) {

    }

    @Override
    public void setType(TrackType type) {
        super.setType(type);
        // Calls the superclass setter directly, because the override above would discard the
        // value.
        super.setSectionName(type.sectionNameByType());
    }

    public void setTrackPointId(int id) {
        trackPointId = String.valueOf(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
