package com.player.core;

/** A playback error: its code (100: fatal, the playlist stops) and message. */
public class PlayerError {
    private final int code;
    public final String message;

    public PlayerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
