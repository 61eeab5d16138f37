package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tag Manager's DataLayer (no registry here serves Tag Manager): it records the
 * pushed values and logs each event, since no tags run here.
 */
public class DataLayer {

    private final Map<String, Object> model = new HashMap<>();

    /**
     * Builds a map from alternating keys and values.
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Odd counts or non-String keys throw other exceptions than Tag Manager's
        // IllegalArgumentException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        model.putAll(update);
        model.put("event", eventName);
        Log.i("GoogleTagManager", "pushEvent " + eventName + " " + update);
    }
}
