/*
 * Compares the app's version code with the one saved in private preferences at the last start.
 * This tells a first start and an update apart from a plain start.
 */
package com.ixridor.adformtrackingsdk.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.utils.Utils;

public class VersionControl {

    private static final String PREFERENCES_NAME = "AdformTrackingSdk";
    private static final String VERSION_CODE = "version_code";

    private final Context context;

    public VersionControl(Context context) {
        this.context = context;
    }

    /**
     * DOWNLOAD on the first start, UPDATE when the version code changed since the last start,
     * otherwise null. Records the current version code.
     */
    public TrackPoint.TrackType checkTrackType() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        int versionCode = Utils.getAppVersionCode(context);
        TrackPoint.TrackType type = null;
        // Presence is tested apart from the value, since getAppVersionCode can return 0.
        if (!preferences.contains(VERSION_CODE)) {
            type = TrackPoint.TrackType.DOWNLOAD;
        } else if (preferences.getInt(VERSION_CODE, versionCode) != versionCode) {
            type = TrackPoint.TrackType.UPDATE;
        }
        // Saved on every call, so a second call in the same version returns null; a saved 1 and a
        // current 2 give UPDATE once.
        preferences.edit().putInt(VERSION_CODE, versionCode).apply();
        return type;
    }
}
