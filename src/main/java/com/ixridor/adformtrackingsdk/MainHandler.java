/*
 * Concrete tracking handler that keeps track points and Facebook events in a DatabaseStorage and
 * hands them to a SendService for delivery. onStart builds the storage, the sender and the version
 * checker, then sends fake events. onResume restores stored data and starts sending, and onPause
 * saves data and stops sending. The two bridge objects give FacebookTimeSpentData and SendService
 * access to storage without holding it; while storageUtil is still null, before onStart, they do
 * nothing or return null.
 */
package com.ixridor.adformtrackingsdk;

import android.content.Context;

import com.ixridor.adformtrackingsdk.database.DatabaseStorage;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.facebook.FacebookSession;
import com.ixridor.adformtrackingsdk.facebook.FacebookTimeSpentData;
import com.ixridor.adformtrackingsdk.general.AbstractHandler;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.services.SendService;
import com.ixridor.adformtrackingsdk.services.VersionControl;

import java.util.ArrayList;
import java.util.HashMap;

public class MainHandler extends AbstractHandler {

    protected SendService sendService;
    protected DatabaseStorage storageUtil;
    private VersionControl versionControl;

    private FacebookTimeSpentData.DBBridge fbDatabaseBridge = new FacebookTimeSpentData.DBBridge() {
        @Override
        public void addEvent(String eventName, Double value, HashMap<String, Object> extras) {
            if (storageUtil != null) storageUtil.write(eventName, value, extras);
        }
    };

    private SendService.DBBridge ssDatabaseBridge = new SendService.DBBridge() {

        @Override
        public void addTrackPoint(TrackPoint trackPoint) {
            if (storageUtil != null) storageUtil.write(trackPoint);
        }

        @Override
        public ArrayList<FBEvent> fbEvents() {
            return storageUtil != null ? storageUtil.getAllEvents() : null;
        }

        @Override
        public TrackPoint getFirstTrackPoint() {
            return storageUtil != null ? storageUtil.getFirstTrackPoint() : null;
        }

        @Override
        public void removeFbEvents(ArrayList<? extends CustomVars> customVars) {
            if (storageUtil != null) storageUtil.batchDelete(customVars);
        }

        @Override
        public void removeTrackPoint(TrackPoint trackPoint) {
            if (storageUtil != null) storageUtil.delete(trackPoint);
        }
    };

    /**
     * Only disabling has an effect here, which is to stop the sender; enabling does not restart it
     * in this method.
     */
    @Override
    protected void onEnabledChange(boolean enabled) {
        if (!enabled && sendService != null) {
            sendService.stop();
        }
    }

    @Override
    public void onPause() throws TrackingHandlerException {
        try {
            super.onPause();
            FacebookSession.onSuspend(context, fbDatabaseBridge);
            DatabaseStorage.save(context);
            // If sendService is still null, as before onStart, the NullPointerException is not
            // caught here and reaches the facade, which logs ERROR_NO_HANDLER.
            sendService.stop();
        } catch (TrackingHandlerException e) {
            // On failure the sender is stopped and a new exception carrying only the message is
            // thrown, so the original stack trace is dropped.
            if (sendService != null) sendService.stop();
            throw new TrackingHandlerException(e.getMessage());
        }
    }

    @Override
    public void onResume(Context context) throws TrackingHandlerException {
        try {
            super.onResume(context);
            // Stored data is restored before the Facebook session resumes with the bridge and
            // before the sender is started.
            DatabaseStorage.restore(context);
            FacebookSession.onResume(context, fbDatabaseBridge);
            sendService.start();
        } catch (TrackingHandlerException e) {
            if (sendService != null) sendService.stop();
            throw new TrackingHandlerException(e.getMessage());
        }
    }

    @Override
    protected void onStart() throws IllegalArgumentException {
        storageUtil = new DatabaseStorage(context);
        sendService = new SendService(context, ssDatabaseBridge);
        versionControl = new VersionControl(context);

        // When the version check returns a type, that event is sent before the START event; null
        // means only START is sent.
        TrackPoint.TrackType type = versionControl.checkTrackType();
        if (type != null) {
            sendFakeEvent(type);
        }

        sendFakeEvent(TrackPoint.TrackType.START);
    }

    @Override
    public void sendTrackPoint(TrackPoint track) throws TrackingHandlerException {
        // The superclass call runs first and may throw before the point reaches the sender.
        super.sendTrackPoint(track);
        sendService.sendTrackPoint(track);
    }

}
