package com.lorradex.monitor;

/** Counts the ad shows of this run. */
public class ShowMonitor {
    private static final ShowMonitor instance = new ShowMonitor();
    public volatile int shows;

    public static ShowMonitor getInstance() {
        return instance;
    }

    public synchronized void onAdShow() {
        shows++;
    }
}
