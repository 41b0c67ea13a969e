/*
 * Adapts one ExoPlayer instance to the VideoPlayer interface and turns ExoPlayer's callbacks into
 * VideoPlayer.Listener events. Callers set a DataSource and a surface, then call start, which
 * loads the URI and prepares it. The first STATE_READY after that sets prepared and sends
 * onPrepared and onReady. While ExoPlayer reports playing, a main-thread Handler sends progress
 * ticks every 200 ms; the ticks are cancelled when playing stops and on release. start and reset
 * clear the prepared and started flags, so each new clip reports those events again.
 */
package com.player.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A VideoPlayer on ExoPlayer. Create it on the main thread. Listeners hear of start, buffering, the first ready
 * state after each start (onPrepared, onReady), progress every 200 ms while playing, completion and errors
 * (code: ExoPlaybackException's type).
 */
public class ExoVideoPlayer implements VideoPlayer, Player.Listener {
    private final SimpleExoPlayer exo;
    /**
     * A copy-on-write set, so a listener can add or remove listeners while an event loop is
     * iterating.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the pending tick.
     */
    private final Runnable progress = this::progress;
    /**
     * Must be set before start, which reads its uri.
     */
    private DataSource dataSource;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    /**
     * prepared means the first READY since the last start or reset. started means playing has
     * begun since then. buffering is the last reported buffering state, so start and end events
     * are sent only when it changes.
     */
    private boolean prepared, started, released, muted, buffering;
    /**
     * The volume restored on unmute; setVolume records it even while muted.
     */
    private float volume = 1f;

    public ExoVideoPlayer(Context context) {
        exo = new SimpleExoPlayer.Builder(context).build();
        // This object receives ExoPlayer's callbacks itself.
        exo.addListener(this);
    }

    @Override
    public void setVideoModel(VideoModel video) {
        // ExoPlayer reads the clip's facts from its media.
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        exo.setPlayWhenReady(playWhenReady);
    }

    // Mode 1 starts and seeks at the nearest key frame (faster); other modes exactly.
    @Override
    public void setStartMode(int mode) {
        exo.setSeekParameters(mode == 1 ? SeekParameters.CLOSEST_SYNC : SeekParameters.EXACT);
    }

    @Override
    public void start(boolean keepCodec, long startPosition, boolean playWhenReady) {
        // Cleared first so that the next READY and the next play of this clip fire onPrepared,
        // onReady and onStart again.
        prepared = false;
        started = false;
        // A negative start position is clamped to 0, so -500 starts at the beginning.
        exo.setMediaItem(MediaItem.fromUri(dataSource.uri), Math.max(0, startPosition));
        exo.setPlayWhenReady(playWhenReady);
        exo.prepare();
    }

    @Override
    public void restart() {
        // Plays from 0 without preparing again, so prepared and started keep their values and
        // onStart is not sent again.
        exo.seekTo(0);
        exo.play();
    }

    @Override
    public void resume() {
        exo.play();
    }

    @Override
    public void pause() {
        exo.pause();
    }

    @Override
    public void stop() {
        exo.stop();
    }

    @Override
    public void reset() {
        // Stops and drops the media, so start must be called again to play.
        exo.stop();
        exo.clearMediaItems();
        prepared = false;
        started = false;
    }

    @Override
    public void release() {
        // Cancels the pending tick first so that progress does not read a released ExoPlayer.
        handler.removeCallbacks(progress);
        exo.release();
        released = true;
        for (Listener l : listeners) l.onReleased(this);
    }

    @Override
    public void seek(long positionMs) {
        exo.seekTo(positionMs);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        // Muting sets ExoPlayer's volume to 0 but keeps the volume field, so unmuting restores it.
        exo.setVolume(muted ? 0f : volume);
    }

    @Override
    public boolean isPlaying() {
        return exo.isPlaying();
    }

    @Override
    public boolean isPaused() {
        // Before the first READY this is false, even when nothing is playing.
        return prepared && !exo.getPlayWhenReady();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isReady() {
        return exo.getPlaybackState() == Player.STATE_READY;
    }

    @Override
    public boolean isCompleted() {
        return exo.getPlaybackState() == Player.STATE_ENDED;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public int getVideoWidth() {
        return exo.getVideoSize().width;
    }

    @Override
    public int getVideoHeight() {
        return exo.getVideoSize().height;
    }

    @Override
    public long getBufferedPosition() {
        return exo.getBufferedPosition();
    }

    @Override
    public long getCurrentPosition() {
        return exo.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        return exo.getBufferedPercentage();
    }

    @Override
    public long getDuration() {
        long duration = exo.getDuration();
        // ExoPlayer reports TIME_UNSET while the duration is unknown, and callers get 0 instead.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public void setLooping(boolean looping) {
        exo.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    @Override
    public boolean isLooping() {
        return exo.getRepeatMode() == Player.REPEAT_MODE_ONE;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setScaleMode(int type) {
        // The int goes straight to ExoPlayer, so it has to be one of ExoPlayer's
        // C.VIDEO_SCALING_MODE values.
        exo.setVideoScalingMode(type);
    }

    @Override
    public int getScaleMode() {
        return exo.getVideoScalingMode();
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        exo.setVideoSurfaceHolder(surfaceHolder);
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        // Passing null clears the video output.
        exo.setVideoSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (!muted) exo.setVolume(volume);
    }

    @Override
    public String getPlayerName() {
        return "ExoPlayer";
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Events fire only on entering or leaving STATE_BUFFERING. BUFFERING followed by READY
        // sends onBufferStart and then onBufferEnd, while READY followed by ENDED sends neither.
        if (buffering != (state == Player.STATE_BUFFERING)) {
            buffering = !buffering;
            for (Listener l : listeners) {
                if (buffering) l.onBufferStart(this);
                else l.onBufferEnd(this);
            }
        }
        // Only the first READY after start or reset counts, so a READY after a seek or after
        // buffering sends nothing.
        if (state == Player.STATE_READY && !prepared) {
            prepared = true;
            for (Listener l : listeners) {
                l.onPrepared(this, getDuration());
                // Each listener receives onPrepared and then onReady before the next listener is
                // called.
                l.onReady(this);
            }
        } else if (state == Player.STATE_ENDED) {
            // Sent each time the player reaches ENDED.
            for (Listener l : listeners) l.onCompletion(this);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Any pending tick is cancelled first so that at most one chain of ticks runs.
        handler.removeCallbacks(progress);
        if (!isPlaying) return;
        // onStart fires once per start or reset, on the first change to playing, so resuming after
        // a pause does not repeat it.
        if (!started) {
            started = true;
            for (Listener l : listeners) l.onStart(this);
        }
        // Sends one tick at once, and that tick then reschedules itself.
        progress();
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        // Loading is reported as 1 while ExoPlayer is loading and 0 when it stops.
        for (Listener l : listeners) l.onLoadStateChanged(this, isLoading ? 1 : 0);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The message may be null when the exception carries none.
        for (Listener l : listeners) l.onError(this, new PlayerError(error.type, error.getMessage()));
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        for (Listener l : listeners) l.onVideoSizeChanged(this, size.unappliedRotationDegrees, size.width, size.height);
    }

    private void progress() {
        // Positions are in milliseconds and are read when the tick runs.
        for (Listener l : listeners) l.onProgress(this, exo.getCurrentPosition(), exo.getBufferedPosition());
        // Posts itself again, and only onIsPlayingChanged and release cancel the chain.
        handler.postDelayed(progress, 200);
    }
}
