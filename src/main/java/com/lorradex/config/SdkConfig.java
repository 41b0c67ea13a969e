package com.lorradex.config;

/** This SDK build: its version, and whether it runs as a stub (without its plugins). */
public class SdkConfig {
    public static String versionName = "1.0.0";
    public static int versionCode = 100;
    public static boolean stub;

    public static boolean isStub() {
        return stub;
    }
}
