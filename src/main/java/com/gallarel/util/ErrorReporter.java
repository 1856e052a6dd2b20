/*
 * Gives short aliases for ErrorHandler's static methods. Each report variant passes its throwable,
 * message and parent component to handleError, and each log variant passes its argument to
 * logError or logMessage, so all handling stays in ErrorHandler.
 */
package com.gallarel.util;

import java.awt.Component;

/**
 * Error reporting under the names the callers use: logs and shows errors through ErrorHandler.
 */
public class ErrorReporter extends ErrorHandler {

    public static void report(Throwable e) {
        handleError(e);
    }

    public static void report(Throwable e, String err) {
        handleError(e, err);
    }

    public static void report(Throwable e, String err, Component parent) {
        handleError(e, err, parent);
    }

    public static void report(Throwable e, Component c) {
        handleError(e, c);
    }

    public static void report(String msg) {
        handleError(msg);
    }

    /**
     * reportError and reportWithMessage take the same path as report(Throwable, String).
     */
    public static void reportError(Throwable e, String err) {
        handleError(e, err);
    }

    public static void reportWithMessage(Throwable e, String err) {
        handleError(e, err);
    }

    public static void log(Throwable t) {
        logError(t);
    }

    public static void log(String msg) {
        logMessage(msg);
    }

    public static void logException(Throwable t) {
        logError(t);
    }

    public static void logThrowable(Throwable t) {
        logError(t);
    }
}
