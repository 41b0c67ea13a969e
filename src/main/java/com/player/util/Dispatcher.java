package com.player.util;

import android.os.Handler;
import android.os.Looper;

/** Runs player work on the main thread: at once when already there, else posted to it. */
public class Dispatcher {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void dispatch(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else main.post(task);
    }
}
