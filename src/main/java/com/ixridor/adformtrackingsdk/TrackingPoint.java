/*
 * Deprecated TrackPoint subclass that exposes older accessor names, each forwarding to the
 * matching TrackPoint method, so the pixel id is the track point id and the custom parameters are
 * the live parameters map.
 */
package com.ixridor.adformtrackingsdk;

import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class TrackingPoint extends TrackPoint implements Parcelable {

    @Deprecated
    public TrackingPoint(int pixelId) {
        super(pixelId);
    }

    @Deprecated
    public Map<String, String> getCustomParameters() {
        return getParameters();
    }

    @Deprecated
    public String getTrackingPixelId() {
        return getTrackPointId();
    }

    @Deprecated
    public void setCustomParameters(HashMap<String, String> customParameters) {
        setParameters(customParameters);
    }

    @Deprecated
    public void setDefaultApplicationName(String defaultApplicationName) {
        setAppName(defaultApplicationName);
    }

}
