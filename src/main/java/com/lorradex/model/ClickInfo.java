package com.lorradex.model;

/** A click on an ad view: when it happened (uptime ms). */
public class ClickInfo {
    public final long time;

    public ClickInfo(long time) {
        this.time = time;
    }
}
