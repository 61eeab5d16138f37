/*
 * Validates the public calls and keeps the shared settings. startTracking checks its arguments,
 * stores them and then calls the subclass's onStart. sendTrackPoint checks the point and fills in
 * the app name and default parameters on the point itself. sendFakeEvent goes through
 * sendTrackPoint, so any subclass override of it also sees these points. onPause, onResume and
 * sendTrackPoint fail with TrackingHandlerException while enabled is false; the setters and
 * startTracking never check it.
 */
package com.ixridor.adformtrackingsdk.general;

import android.content.Context;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.HashMap;

/**
 * Keeps the settings of AdformTrackingSdk and checks each call before a subclass acts on it.
 */
public abstract class AbstractHandler implements AdformTrackingSdk.Handler {

    /**
     * AdformTrackingSdk logs these after "Error using <call>:", as the tests check.
     */
    final public static String
            ERROR_DISABLED = "Tracking is disabled. To enable, use setEnabled(true)",
            ERROR_NO_CONTEXT = "Context is missing.",
            ERROR_BAD_ID = "Track point id must be greater than 0.",
            ERROR_NO_POINT = "TrackPoint is missing.",
            ERROR_NO_SECTION = "Trying to send TrackPoint with empty section name.";

    protected Context context;
    /**
     * Stays 0 until startTracking, which only stores values of 1 or more.
     */
    protected int trackPointId;
    protected String appName;
    protected HashMap<String, String> parameters;
    protected boolean enabled = true;

    protected abstract void onStart() throws IllegalArgumentException;

    protected abstract void onEnabledChange(boolean enabled);

    @Override
    public void onPause() throws TrackingHandlerException {
        checkEnabled();
    }

    @Override
    public void onResume(Context context) throws TrackingHandlerException {
        checkEnabled();
        // Assigned after the check, so a refused resume keeps the earlier context.
        this.context = context;
    }

    /**
     * Fills in the app name and the default parameters that the point lacks; its own values win.
     */
    @Override
    public void sendTrackPoint(TrackPoint track) throws TrackingHandlerException, IllegalArgumentException {
        checkEnabled();
        if (track == null) {
            throw new IllegalArgumentException(ERROR_NO_POINT);
        }
        // Only REGULAR points need a section; the typed points from sendFakeEvent pass.
        if (track.getType() == TrackPoint.TrackType.REGULAR && track.getSectionName() == null) {
            throw new IllegalArgumentException(ERROR_NO_SECTION);
        }
        if (track.getAppName() == null) {
            track.setAppName(appName);
        }
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                // The point's own keys win: defaults lang=it and level=none on a point with
                // level=1 give lang=it and level=1.
                if (track.getParameters() == null || !track.getParameters().containsKey(key)) {
                    track.addParameter(key, parameters.get(key));
                }
            }
        }
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Called on every set, even when the value does not change.
        onEnabledChange(enabled);
    }

    @Override
    public void setParameters(HashMap<String, String> parameters) {
        // Kept as the caller's own map, so later changes to it apply to later points.
        this.parameters = parameters;
    }

    @Override
    public void startTracking(Context context, int trackPointId) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException(ERROR_NO_CONTEXT);
        }
        // The context check runs first, so startTracking(null, 0) reports the missing context.
        if (trackPointId < 1) {
            throw new IllegalArgumentException(ERROR_BAD_ID);
        }
        this.context = context;
        this.trackPointId = trackPointId;
        onStart();
    }

    /**
     * Sends a point of the given type for the startTracking id. onStart declares no
     * TrackingHandlerException, so it is logged here.
     */
    protected void sendFakeEvent(TrackPoint.TrackType type) {
        FakeTrackPoint point = new FakeTrackPoint();
        point.setTrackPointId(trackPointId);
        point.setType(type);
        try {
            sendTrackPoint(point);
        } catch (TrackingHandlerException e) {
            // IllegalArgumentException is not caught here and reaches the caller.
            Utils.e(e.getMessage());
        }
    }

    private void checkEnabled() throws TrackingHandlerException {
        if (!enabled) {
            throw new TrackingHandlerException(ERROR_DISABLED);
        }
    }
}
