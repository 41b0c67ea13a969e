/*
 * Records download progress as a readable string per ad key in one shared concurrent map; each
 * notify call replaces the entry, so only the latest state is kept.
 */
package com.lorradex.downloadstatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The latest download status of each ad, by its key: "idle", "active 10/100", "finished" and so on. */
public class DownloadStatusNotifier {
    /**
     * ConcurrentHashMap rejects null keys and values, so a notify call with a null key throws
     * NullPointerException.
     */
    public static final Map<String, String> statuses = new ConcurrentHashMap<>();

    public static void notifyIdle(String key) {
        statuses.put(key, "idle");
    }

    public static void notifyActive(String key, long totalBytes, long currBytes) {
        // Writes current before total, so 10 of 100 bytes becomes "active 10/100", although the
        // parameters list total first.
        statuses.put(key, "active " + currBytes + "/" + totalBytes);
    }

    public static void notifyPaused(String key, long totalBytes, long currBytes) {
        statuses.put(key, "paused " + currBytes + "/" + totalBytes);
    }

    public static void notifyFailed(String key, long totalBytes, long currBytes) {
        statuses.put(key, "failed " + currBytes + "/" + totalBytes);
    }

    public static void notifyFinished(String key) {
        statuses.put(key, "finished");
    }

    public static void notifyInstalled(String key) {
        statuses.put(key, "installed");
    }
}
