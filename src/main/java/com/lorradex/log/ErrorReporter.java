package com.lorradex.log;

import android.util.Log;

import com.lorradex.sdk.CsjSettings;

/** Reports an SDK error (code, how many times) to the log. */
public class ErrorReporter {
    public static void report(int code, int count, CsjSettings settings) {
        Log.w("ErrorReporter", "error " + code + " x" + count);
    }
}
