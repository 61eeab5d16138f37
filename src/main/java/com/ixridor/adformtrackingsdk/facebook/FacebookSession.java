/*
 * Static entry that routes every caller to one shared FacebookTimeSpentData, so a suspend measures
 * from the latest resume of any caller.
 */
package com.ixridor.adformtrackingsdk.facebook;

import android.content.Context;

/**
 * Passes the app's resume and suspend to its one FacebookTimeSpentData.
 */
public class FacebookSession {

    private static final FacebookTimeSpentData timeSpentData = new FacebookTimeSpentData();

    public static void onResume(Context context, FacebookTimeSpentData.DBBridge bridge) {
        timeSpentData.onResume(bridge);
    }

    public static void onSuspend(Context context, FacebookTimeSpentData.DBBridge bridge) {
        timeSpentData.onSuspend(bridge);
    }
}
