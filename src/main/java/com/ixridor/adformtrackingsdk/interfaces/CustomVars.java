/*
 * Read-only view of a stored event, which lets SendService remove events of different kinds
 * together.
 */
package com.ixridor.adformtrackingsdk.interfaces;

/**
 * The fields of a stored event, as JSBuilder3 writes them into "custom_events_file".
 */
public interface CustomVars {

    long getId();

    String getEventName();

    long getLogTime();

    int getValueToSum();

    String getUi();
}
