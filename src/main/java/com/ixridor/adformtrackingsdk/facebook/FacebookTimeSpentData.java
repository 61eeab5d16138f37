/*
 * Times sessions with SystemClock.elapsedRealtime, which ignores wall-clock changes, and hands
 * each event to a DBBridge to store.
 */
package com.ixridor.adformtrackingsdk.facebook;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Adds the app session events: activate on resume, deactivate with the whole seconds spent since
 * that resume on suspend.
 */
public class FacebookTimeSpentData {

    public interface DBBridge {
        void addEvent(String eventName, Double value, HashMap<String, Object> extras);
    }

    static final String EVENT_ACTIVATE_APP = "fb_mobile_activate_app";
    static final String EVENT_DEACTIVATE_APP = "fb_mobile_deactivate_app";

    /**
     * Zero until the first onResume, and overwritten by each later resume.
     */
    private long lastResumeTime;

    void onResume(DBBridge bridge) {
        lastResumeTime = SystemClock.elapsedRealtime();
        bridge.addEvent(EVENT_ACTIVATE_APP, null, null);
    }

    void onSuspend(DBBridge bridge) {
        // Integer division truncates, so 7999 ms gives 7.
        long secondsSpent = (SystemClock.elapsedRealtime() - lastResumeTime) / 1000;
        bridge.addEvent(EVENT_DEACTIVATE_APP, (double) secondsSpent, null);
    }
}
