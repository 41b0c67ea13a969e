package com.lorradex.mco;

import android.util.Log;

/** Reports a caught Throwable to the log. */
public class vy {
    public static void id(Throwable t) {
        Log.w("vy", "caught", t);
    }
}
