/*
 * Writes verbose lines under the fixed tag "lorradex" and info lines under a caller's tag.
 */
package com.lorradex.log;

import android.util.Log;

/** The SDK's log lines. */
public class Logger {
    public static void trace(String msg) {
        Log.v("lorradex", msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
