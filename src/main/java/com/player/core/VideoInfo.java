package com.player.core;

/** A clip's metadata: its duration in seconds. */
public class VideoInfo {
    private final double duration;

    public VideoInfo(double duration) {
        this.duration = duration;
    }

    public double getDuration() {
        return duration;
    }
}
