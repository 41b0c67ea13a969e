package com.lorradex.extension;

/** What an ad's interaction layer attaches to the activity showing it. */
public class ActivityExtension {
}
