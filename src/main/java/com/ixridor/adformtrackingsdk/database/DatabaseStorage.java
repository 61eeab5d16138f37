/*
 * Keeps track points and FB events in two static in-memory lists that every instance shares.
 * restore loads each list through TrackPoint or FBEvent only if that type reports it is not loaded
 * yet, and save hands both lists back to those types to persist. Each mutator locks its list,
 * changes it and then calls notifyChanged(true) on the matching type. Callers should restore
 * before reading and save to keep changes.
 */
package com.ixridor.adformtrackingsdk.database;

import android.content.Context;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DatabaseStorage {
    private Context context;
    /**
     * Static, so all instances see the same points; the list's own monitor is also locked
     * explicitly around compound steps.
     */
    private static final List<TrackPoint> trackPoints = Collections.synchronizedList(new ArrayList<TrackPoint>());
    private static final List<FBEvent> fbEvents = Collections.synchronizedList(new ArrayList<FBEvent>());

    public DatabaseStorage(Context context) {
        this.context = context;
    }

    /**
     * Loading is skipped for a type already loaded, so calling this again does not reload that
     * list.
     */
    public static void restore(Context context) {
        if (!TrackPoint.isLoaded()) {
            TrackPoint.restoreInfo(context, trackPoints);
        }

        if (!FBEvent.isLoaded()) {
            FBEvent.restoreInfo(context, fbEvents);
        }
    }

    public static void save(Context context) {
        TrackPoint.saveInfo(context, trackPoints);
        FBEvent.saveInfo(context, fbEvents);
    }

    /**
     * removeAll matches by equals against items of any CustomVars subtype; a null list is ignored.
     */
    public void batchDelete(ArrayList<? extends CustomVars> items) {
        if (items != null) {
            synchronized (fbEvents) {
                fbEvents.removeAll(items);
                FBEvent.notifyChanged(true);
            }
        }
    }

    public void delete(TrackPoint trackPoint) {
        if (trackPoint != null) {
            synchronized (trackPoints) {
                trackPoints.remove(trackPoint);
                TrackPoint.notifyChanged(true);
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate without holding the list's lock.
     */
    public ArrayList<FBEvent> getAllEvents() {
        return new ArrayList<>(fbEvents);
    }

    /**
     * Gives the earliest-added point without removing it, or null when the list is empty; delete
     * removes it.
     */
    public TrackPoint getFirstTrackPoint() {
        TrackPoint trackPoint = null;
        if (trackPoints != null) {
            synchronized (trackPoints) {
                Utils.w(trackPoints.size() + " track points left.");
                if (trackPoints.size() > 0) {
                    trackPoint = trackPoints.get(0);
                }
            }
        }

        return trackPoint;
    }

    public void write(TrackPoint trackPoint) {
        if (trackPoint != null) {
            synchronized (trackPoints) {
                trackPoints.add(trackPoint);
                TrackPoint.notifyChanged(true);
            }
        }
    }

    public void write(String eventName, Double valueToSum, HashMap<String, Object> extras) {
        synchronized (fbEvents) {
            // Log time is whole seconds, e.g. 12345678 ms becomes 12345.
            final FBEvent fbEvent = new FBEvent(eventName, valueToSum, System.currentTimeMillis() / 1000, Utils.getApplicationName(context), extras);
            fbEvents.add(fbEvent);
            FBEvent.notifyChanged(true);
        }
    }
}
