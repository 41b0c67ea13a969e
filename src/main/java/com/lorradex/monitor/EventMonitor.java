package com.lorradex.monitor;

/** Told when a named timer starts and completes. */
public interface EventMonitor {
    void onStart(String name);

    void onComplete(String name);
}
