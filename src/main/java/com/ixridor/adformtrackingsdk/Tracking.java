/*
 * Deprecated static facade that maps older method names onto the current AdformTrackingSdk
 * methods; the private constructor prevents instances.
 */
package com.ixridor.adformtrackingsdk;

import android.content.Context;

import java.util.HashMap;

@Deprecated
public class Tracking extends AdformTrackingSdk {

    private Tracking(Context context) {
        super();
    }

    @Deprecated
    public static void onStop() {
        // Hides the inherited onStop; both versions end in onPause.
        onPause();
    }

    @Deprecated
    public static void sendTrackingEvent(TrackingPoint trackingPoint) {
        sendTrackPoint(trackingPoint);
    }

    @Deprecated
    public static void setCustomParameters(HashMap<String, String> customParameters) {
        setParameters(customParameters);
    }

    @Deprecated
    public static void setDefaultApplicationName(String applicationName) {
        setAppName(applicationName);
    }

}
