/*
 * Checked exception that AbstractHandler throws when a call arrives while tracking is disabled.
 */
package com.ixridor.adformtrackingsdk.exceptions;

public class TrackingHandlerException extends Exception {

    public TrackingHandlerException(String message) {
        super(message);
    }
}
