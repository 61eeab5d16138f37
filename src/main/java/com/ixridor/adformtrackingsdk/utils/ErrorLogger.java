/*
 * Formats log messages prefixed with the name of the method that called the logger, sends them to
 * Utils at warn, debug or error level, and keeps the latest method name and message for the two
 * getters.
 */
package com.ixridor.adformtrackingsdk.utils;

public class ErrorLogger {
    private String lastMessage;
    private String lastCommand;

    private String printMessage(String message) {
        StackTraceElement[] stackTraceArray = Thread.currentThread().getStackTrace();
        for (final StackTraceElement stackTrace : stackTraceArray) {
            // skipping frames from VMStack, Thread and ErrorLogger to find the calling method
            if (!stackTrace.getClassName().contains("VMStack") &&
                    !stackTrace.getClassName().contains("Thread") &&
                    !stackTrace.getClassName().contains("ErrorLogger")) {
                // If no frame qualifies, lastCommand keeps the value from an earlier call, so the
                // prefix can name an older method.
                lastCommand = stackTrace.getMethodName();
                break;
            }
        }

        lastMessage = message;
        // For example, a call e("timeout") made from a method named send yields "Error using
        // send:timeout".
        return "Error using " + lastCommand + ":" + lastMessage;
    }

    public void w(String message) {
        Utils.w(printMessage(message));
    }

    public void d(String message) {
        Utils.d(printMessage(message));
    }

    public void e(String message) {
        Utils.e(printMessage(message));
    }

    public String getLastCommand() {
        return lastCommand;
    }

    public String getLastMessage() {
        return lastMessage;
    }
}
