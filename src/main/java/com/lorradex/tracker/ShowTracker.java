package com.lorradex.tracker;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The show ids of the ads on screen now. */
public class ShowTracker {
    public static final Set<Integer> showing = ConcurrentHashMap.newKeySet();

    public static void onShow(int showId) {
        showing.add(showId);
    }

    public static void onDestroy(int showId) {
        showing.remove(showId);
    }
}
