package com.player.core;

/** A clip of a playlist, with its metadata. */
public class VideoModel {
    private final VideoInfo videoInfo;

    public VideoModel(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
