/*
 * Static start-up step that hands the context to DatabaseStorage.restore and does nothing else.
 */
package com.ixridor.adformtrackingsdk.services;

import android.content.Context;

import com.ixridor.adformtrackingsdk.database.DatabaseStorage;

public class AppActivator {

    /**
     * Restores the saved queues first, so that points saved by an earlier run stay ahead of this
     * run's points.
     */
    public static void activateApp(Context context) {
        DatabaseStorage.restore(context);
    }
}
