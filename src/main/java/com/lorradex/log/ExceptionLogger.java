package com.lorradex.log;

import android.util.Log;

/** Reports a caught Throwable to the log. */
public class ExceptionLogger {
    public static void log(Throwable t) {
        Log.w("ExceptionLogger", "caught", t);
    }
}
