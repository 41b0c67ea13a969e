/*
 * Declares the contract for playing one clip: configuration setters, start and transport control,
 * state queries, position and size getters, surface and volume settings, and a Listener through
 * which implementations report what happens. Every Listener method has an empty default body, so
 * an implementation calls all of them without checks.
 */
package com.player.core;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import org.json.JSONObject;

/** A player of one clip (a DataSource with its VideoModel), telling its listeners what happens. */
public interface VideoPlayer {
    void setVideoModel(VideoModel video);

    void setDataSource(DataSource dataSource);

    void setPlayWhenReady(boolean playWhenReady);

    void setStartMode(int mode);

    /**
     * In ExoVideoPlayer, startPosition is the media start offset in milliseconds, clamped to at
     * least 0.
     */
    void start(boolean keepCodec, long startPosition, boolean playWhenReady);

    void restart();

    void resume();

    void pause();

    void stop();

    void reset();

    void release();

    void seek(long positionMs);

    /**
     * In ExoVideoPlayer, prepared stays true after the first READY, while isReady tracks the
     * current playback state.
     */
    boolean isPrepared();

    void setMuted(boolean muted);

    boolean isPlaying();

    boolean isPaused();

    boolean isStarted();

    boolean isReady();

    boolean isCompleted();

    boolean isReleased();

    int getVideoWidth();

    int getVideoHeight();

    long getBufferedPosition();

    long getCurrentPosition();

    int getBufferPercentage();

    /**
     * ExoVideoPlayer returns 0 while the duration is unknown.
     */
    long getDuration();

    void setLooping(boolean looping);

    boolean isLooping();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setScaleMode(int type);

    int getScaleMode();

    void setSurfaceHolder(SurfaceHolder surfaceHolder);

    SurfaceHolder getSurfaceHolder();

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setVolume(float volume);

    String getPlayerName();

    /** A player's events; a listener overrides those it wants. */
    interface Listener {
        default void onStart(VideoPlayer player) {}

        default void onReleased(VideoPlayer player) {}

        default void onReady(VideoPlayer player) {}

        /**
         * ExoVideoPlayer passes getDuration here, in milliseconds, and calls onReady right after.
         */
        default void onPrepared(VideoPlayer player, long duration) {}

        default void onError(VideoPlayer player, PlayerError error) {}

        default void onBufferStart(VideoPlayer player) {}

        default void onBufferEnd(VideoPlayer player) {}

        default void onCompletion(VideoPlayer player) {}

        default void onVideoSizeChanged(VideoPlayer player, int unappliedRotationDegrees, int width, int height) {}

        default void onPlaybackInfo(VideoPlayer player, int first, int second) {}

        /**
         * ExoVideoPlayer sends 1 when loading starts and 0 when it ends.
         */
        default void onLoadStateChanged(VideoPlayer player, int info) {}

        default void onInfo(VideoPlayer player, int info) {}

        /**
         * Both positions are in milliseconds, and ExoVideoPlayer sends them every 200 ms while
         * playing.
         */
        default void onProgress(VideoPlayer player, long playbackPosition, long bufferPosition) {}

        default void onEvent(VideoPlayer player, JSONObject data, String id) {}

        default void onFullscreenChanged(VideoPlayer player, boolean isFullscreen) {}
    }
}
