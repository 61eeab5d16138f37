/*
 * Checked exception that carries a message only, with no cause.
 */
package com.ixridor.adformtrackingsdk.exceptions;

public class BuildException extends Exception {

    public BuildException(String message) {
        super(message);
    }
}
