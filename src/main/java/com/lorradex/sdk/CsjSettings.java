package com.lorradex.sdk;

/** The SDK's settings service ("csj_settings"); the caches pass it along with their error reports. */
public class CsjSettings {
}
