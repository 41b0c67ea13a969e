package com.lorradex.playback;

/** An ad's video playback, told to its PlayListener. */
public interface VideoController {
    interface PlayListener {
        void onVideoStart();

        void onVideoError(int code, String message);

        void onVideoComplete();

        void onVideoProgress(long time, long duration);

        void onVideoPause();
    }
}
