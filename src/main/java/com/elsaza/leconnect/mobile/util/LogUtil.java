package com.elsaza.leconnect.mobile.util;

import com.elsaza.leconnect.mobile.log.DebugLog;

/**
 * Passes through to DebugLog, so its calls are no-ops as well.
 */
public class LogUtil {
    public static void info(String tag, String msg) {
        DebugLog.info(tag, msg);
    }
}
