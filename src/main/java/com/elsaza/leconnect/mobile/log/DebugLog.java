/*
 * Static info and debug hooks that take a tag and a message string.
 */
package com.elsaza.leconnect.mobile.log;

/**
 * Logging calls are no-ops.
 */
public class DebugLog {
    public static void info(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
    }
}
