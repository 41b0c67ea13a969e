/*
 * Plays a playlist of two or more clips through one wrapped VideoPlayer as if they were a single
 * video. The clips' lengths, taken from each VideoModel's VideoInfo, are summed into one combined
 * timeline. Start positions and seeks are mapped to a clip index and an offset inside that clip,
 * and the wrapped player is reset and loaded with that clip's DataSource. Callbacks from the
 * wrapped player arrive through playerListener, most of them via Dispatcher.dispatch, and update
 * state, stateFlags, currentIndex and playbackPosition before being re-emitted with this object as
 * the source. A finished clip advances to the next, an error on a clip before the last skips
 * ahead, and reaching the end completes playback or, when looping, restarts from the first clip.
 */
package com.player.multivideo;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.player.component.ComponentId;
import com.player.core.DataSource;
import com.player.core.PlayerError;
import com.player.core.VideoInfo;
import com.player.core.VideoModel;
import com.player.core.VideoPlayer;
import com.player.util.Dispatcher;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

@ComponentId(id = {0, 1, 312, 3})
public class MultiVideoPlayer implements VideoPlayer {

    // Listeners get every event with this object as the player. The copy-on-write set lets a
    // listener add or remove listeners during the notify loops without a
    // ConcurrentModificationException.
    public final Set<VideoPlayer.Listener> listeners = new CopyOnWriteArraySet<>();
    // The single underlying player that each clip is loaded into in turn; the constructor
    // registers playerListener on it.
    public final VideoPlayer player;
    // Looked up by clip each time a clip is loaded; a clip with no entry gives null to
    // setDataSource.
    public final Map<VideoModel, DataSource> sources;
    public final List<VideoModel> playlist;
    // Per-clip length in milliseconds, in playlist order; offsetOf and indexForPosition build the
    // combined timeline from it. notifyError can shorten an entry, seekTo can restore it, and
    // recomputeDurations resets all entries from the metadata.
    public final long[] durations;
    // Sum of the lengths known at construction, for example 4000 + 6000 = 10000; it is final, so
    // later changes to durations do not alter it.
    public final long totalDuration;

    public int currentIndex;
    // Position on the combined timeline in milliseconds, kept within 0..totalDuration; it is
    // returned by getCurrentPosition and sent in onProgress.
    public long playbackPosition;
    // Position inside the last clip of the playlist, 0 while an earlier clip is playing.
    public long currentPosition;
    // Kept so that each clip loaded by switchToVideo starts with the same play-when-ready setting.
    public boolean playWhenReady;
    // 0 idle, 1 playing, 2 switching clips, 3 stopped, 4 completed, 5 error, 6 released.
    public int state = 0;
    // 1 ready, 2 started, 4 prepared, 8 video size event held back, 0x10 pause requested while switching.
    public int stateFlags;
    // Looping is handled here; the wrapped player is always told not to loop, so its completion
    // moves on through the playlist.
    public boolean looping;

    // Needs at least two clips, each with a positive metadata duration (computeDurations throws
    // otherwise). It loads the first clip without starting it, so start must be called to begin
    // playback.
    public MultiVideoPlayer(VideoPlayer player, Map<VideoModel, DataSource> sources, List<VideoModel> playlist) {
        if (player == null || sources == null || playlist == null || playlist.size() <= 1) {
            throw new IllegalArgumentException("invalid multi video player arguments");
        }

        this.player = player;
        this.sources = sources;
        this.playlist = playlist;
        durations = computeDurations(playlist);
        totalDuration = Arrays.stream(durations).sum();
        currentIndex = 0;
        VideoModel video = playlist.get(0);
        player.setDataSource(sources.get(video));
        player.setVideoModel(video);
        // playerListener is already set here because field initializers run before the constructor
        // body.
        player.addListener(playerListener);
    }

    @Override
    public void setVideoModel(VideoModel video) {
        // The multi-video player selects internal clips from the configured playlist.
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        // The data source is fixed when this player is constructed.
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void setStartMode(int mode) {
        player.setStartMode(mode);
    }

    @Override
    public void start(boolean keepCodec, long startPosition, boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        state = 1;
        if (startPosition <= 0) {
            playbackPosition = 0;
            player.start(keepCodec, 0, playWhenReady);
        } else {
            seekToPosition(startPosition, keepCodec);
        }
    }

    @Override
    public void restart() {
        // reset(true) clears all flags and, unlike the public reset, loads and starts the first
        // clip.
        Dispatcher.dispatch(() -> reset(true));
    }

    @Override
    public void resume() {
        // Resume does nothing once stopped, completed, failed or released.
        if (state == 3 || state == 4 || state == 5 || state == 6) {
            return;
        }
        // While clips are switching, resume only cancels a pending pause; the new clip starts
        // according to playWhenReady.
        if (state == 2) {
            stateFlags &= ~0x10;
            return;
        }
        state = 1;
        player.resume();
    }

    @Override
    public void pause() {
        // During a switch the pause is only recorded as flag 0x10; notifyStart applies it once the
        // new clip reports its start.
        if (state == 2) {
            stateFlags |= 0x10;
            return;
        }
        player.pause();
    }

    @Override
    public void stop() {
        state = 3;
        player.stop();
    }

    @Override
    public void reset() {
        if (state == 6) {
            return;
        }
        state = 0;
        playbackPosition = 0;
        currentPosition = 0;
        currentIndex = 0;
        stateFlags = 0;
        recomputeDurations();
        player.reset();
        VideoModel video = playlist.get(0);
        player.setDataSource(sources.get(video));
        player.setVideoModel(video);
        player.setLooping(false);
    }

    @Override
    public void release() {
        state = 6;
        player.release();
    }

    @Override
    public void seek(long positionMs) {
        // seekTo runs later and is ignored once the player is stopped, completed, failed or
        // released.
        Dispatcher.dispatch(() -> seekTo(positionMs));
    }

    @Override
    public boolean isPrepared() {
        // Set by the first onPrepared only; later clips being prepared do not clear or repeat it.
        return (stateFlags & 4) != 0;
    }

    @Override
    public void setMuted(boolean muted) {
        player.setMuted(muted);
    }

    @Override
    public boolean isPlaying() {
        // During a switch this reports playing unless a pause is pending, even though the wrapped
        // player is between clips.
        if (state == 2) return (stateFlags & 0x10) == 0;
        return state == 1 && player.isPlaying();
    }

    @Override
    public boolean isPaused() {
        if (state == 2 && (stateFlags & 0x10) != 0) return true;
        return player.isPaused();
    }

    @Override
    public boolean isStarted() {
        return (state == 1 || state == 2) && (stateFlags & 2) != 0;
    }

    @Override
    public boolean isReady() {
        return (stateFlags & 1) != 0;
    }

    @Override
    public boolean isCompleted() {
        return state == 4;
    }

    @Override
    public boolean isReleased() {
        return state == 6;
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public long getCurrentPosition() {
        // Combined-timeline position, not the position inside the current clip.
        return playbackPosition;
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferPercentage();
    }

    @Override
    public long getDuration() {
        return totalDuration;
    }

    public long getLastVideoPosition() {
        // Non-zero only while the last clip is loaded; see updatePosition.
        return currentPosition;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        player.setLooping(false);
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void addListener(VideoPlayer.Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(VideoPlayer.Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void setScaleMode(int type) {
        player.setScaleMode(type);
    }

    @Override
    public int getScaleMode() {
        return player.getScaleMode();
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        player.setSurfaceHolder(surfaceHolder);
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return player.getSurfaceHolder();
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        player.setSurfaceTexture(surfaceTexture);
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return player.getSurfaceTexture();
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public String getPlayerName() {
        return player.getPlayerName();
    }

    // Used by start. It maps the combined position to a clip and offset: with durations 4000 and
    // 6000, position 5500 gives index 1 and local 1500. If that clip is already loaded it is
    // started there; otherwise switchToVideo loads it.
    private void seekToPosition(long positionMs, boolean keepCodec) {
        long position = clampPosition(positionMs);
        int index = indexForPosition(position);
        long localPosition = position - offsetOf(index);
        playbackPosition = position;
        updatePosition(index, localPosition);
        if (index == currentIndex) {
            player.start(keepCodec, localPosition, playWhenReady);
        } else {
            switchToVideo(index, localPosition);
        }
    }

    // Handles seeks requested after start; the wrapped player seeks within the current clip when
    // it can.
    private void seekTo(long positionMs) {
        if (isInactive()) {
            return;
        }
        long position = clampPosition(positionMs);
        int index = indexForPosition(position);
        VideoModel video = playlist.get(index);
        long videoDuration = durationMillis(video);
        // An entry shorter than the metadata length was cut by notifyError. It is restored, and
        // the clip is reloaded instead of seeked even when it is the current one.
        boolean durationChanged = durations[index] < videoDuration;
        if (durationChanged) {
            durations[index] = videoDuration;
        }
        long localPosition = position - offsetOf(index);
        playbackPosition = position;
        updatePosition(index, localPosition);
        if (index == currentIndex && !durationChanged) {
            player.seek(localPosition);
        } else {
            switchToVideo(index, localPosition);
        }
    }

    // Used by restart (true) and by looping in finish (false). State is set to 0 before
    // switchToVideo, which would otherwise ignore the call in the completed state.
    private void reset(boolean clearStateFlags) {
        if (state == 6) {
            return;
        }
        recomputeDurations();
        currentIndex = 0;
        playbackPosition = 0;
        currentPosition = 0;
        state = 0;
        if (clearStateFlags) {
            stateFlags = 0;
        } else {
            // Keep only the ready, started and prepared flags.
            stateFlags &= 1 | 2 | 4;
        }
        switchToVideo(0, 0);
    }

    // onReady reaches listeners at most once until a reset clears flag 1.
    private void notifyReady() {
        if (isInactive() || (stateFlags & 1) != 0) {
            return;
        }
        stateFlags |= 1;
        for (VideoPlayer.Listener listener : listeners) {
            listener.onReady(this);
        }
    }

    private void notifyStart() {
        if (isInactive()) {
            return;
        }
        // Any clip's start ends the switching state and applies a pause requested during the
        // switch.
        state = 1;
        if ((stateFlags & 0x10) != 0) {
            stateFlags &= ~0x10;
            player.pause();
        }
        // onStart reaches listeners only for the first clip start; later clip starts are absorbed.
        if ((stateFlags & 2) != 0) {
            return;
        }
        stateFlags |= 2;
        for (VideoPlayer.Listener listener : listeners) {
            listener.onStart(this);
        }
    }

    private void notifyPrepared(long duration) {
        if (isInactive()) {
            return;
        }
        state = 1;
        // Only the first prepare is forwarded, with the wrapped player's duration for that clip
        // rather than totalDuration.
        if ((stateFlags & 4) != 0) {
            return;
        }
        stateFlags |= 4;
        for (VideoPlayer.Listener listener : listeners) {
            listener.onPrepared(this, duration);
        }
    }

    // A size change that arrives while clips are switching is dropped and flag 8 is set; outside a
    // switch it is forwarded and the flag is cleared.
    private void notifyVideoSize(int unAppliedRotationDegrees, int width, int height) {
        if (state == 2) {
            stateFlags |= 8;
            return;
        }
        stateFlags &= ~8;
        for (VideoPlayer.Listener listener : listeners) {
            listener.onVideoSizeChanged(this, unAppliedRotationDegrees, width, height);
        }
    }

    // While flag 8 is set, the next info event is dropped and the flag is cleared.
    private void notifyInfo(int what) {
        if ((stateFlags & 8) != 0) {
            stateFlags &= ~8;
            return;
        }
        for (VideoPlayer.Listener listener : listeners) {
            listener.onInfo(this, what);
        }
    }

    // Maps the wrapped player's position inside the clip onto the combined timeline. With
    // durations 4000 and 6000 and clip 1 at 2000, playbackPosition becomes 6000. Reaching
    // totalDuration finishes playback without waiting for the clip's completion.
    private void updateProgress(long localPosition) {
        if (isInactive()) {
            return;
        }
        updatePosition(currentIndex, localPosition);
        playbackPosition = Math.min(offsetOf(currentIndex) + Math.max(0, localPosition), totalDuration);
        notifyProgress();
        if (playbackPosition >= totalDuration) {
            finish();
        }
    }

    // Runs when the wrapped player finishes a clip. It moves the position to the end of that clip,
    // then either finishes or loads the next clip from 0.
    private void advanceToNextVideo() {
        if (isInactive()) {
            return;
        }
        playbackPosition = Math.min(offsetOf(currentIndex) + durations[currentIndex], totalDuration);
        notifyProgress();
        if (playbackPosition >= totalDuration || currentIndex >= playlist.size() - 1) {
            finish();
            return;
        }
        switchToVideo(currentIndex + 1, 0);
    }

    private void notifyError(PlayerError error) {
        if (isInactive()) {
            return;
        }
        // The error is reported when the last clip fails or the error code is 100;
        // otherwise the failed clip is cut at the reached position and the next clip plays.
        if (currentIndex == playlist.size() - 1 || error.getCode() == 100) {
            state = 5;
            for (VideoPlayer.Listener listener : listeners) {
                listener.onError(this, error);
            }
            return;
        }

        // With clip 1 starting at 4000 and failing at 5500, its entry becomes 1500 (never more
        // than its metadata length). The next clip's offset then equals 5500, so the timeline
        // continues without a jump; totalDuration is unchanged.
        long currentVideoStart = offsetOf(currentIndex);
        long consumed = Math.max(0, playbackPosition - currentVideoStart);
        durations[currentIndex] = Math.min(consumed, durationMillis(playlist.get(currentIndex)));
        switchToVideo(currentIndex + 1, 0);
    }

    // Indexes outside the playlist, and calls while inactive, are ignored. State 2 marks the
    // switch until notifyStart.
    private void switchToVideo(int index, long localPosition) {
        if (isInactive() || index < 0 || index >= playlist.size()) {
            return;
        }
        state = 2;
        currentIndex = index;
        playbackPosition = Math.min(offsetOf(index) + Math.max(0, localPosition), totalDuration);
        updatePosition(index, localPosition);
        // The wrapped player is reset before loading so the new clip's data source and model
        // replace the old ones; it then starts with keepCodec set.
        player.reset();

        VideoModel video = playlist.get(index);
        player.setDataSource(sources.get(video));
        player.setVideoModel(video);
        player.setLooping(false);
        player.start(true, localPosition, playWhenReady);
    }

    // Sets the completed state before stopping the wrapped player, so callbacks from that stop
    // find this player inactive.
    private void finish() {
        if (isInactive()) {
            return;
        }
        boolean hasRemaining = playbackPosition < totalDuration;
        playbackPosition = totalDuration;
        state = 4;
        if (!player.isCompleted()) player.stop();
        // An extra progress event is sent only if the position had not yet reached the end, so
        // listeners always see position equal to duration.
        if (hasRemaining) {
            notifyProgress();
        }
        // When looping, playback restarts from the first clip and onCompletion is not sent.
        if (looping) {
            reset(false);
            return;
        }
        for (VideoPlayer.Listener listener : listeners) {
            listener.onCompletion(this);
        }
    }

    private void notifyProgress() {
        for (VideoPlayer.Listener listener : listeners) {
            listener.onProgress(this, playbackPosition, totalDuration);
        }
    }

    // Sum of the lengths of all clips before index; with 4000 and 6000, offsetOf(1) is 4000. Each
    // call walks the array.
    private long offsetOf(int index) {
        long offset = 0;
        for (int i = 0; i < index; i++) {
            offset += durations[i];
        }
        return offset;
    }

    private void updatePosition(int index, long localPosition) {
        // Limited to 0..totalDuration, not to the clip's own length.
        currentPosition = isLastIndex(index) ? Math.max(0, Math.min(localPosition, totalDuration)) : 0;
    }

    private boolean isLastIndex(int index) {
        return index == playlist.size() - 1;
    }

    // Each clip covers the half-open range from its offset to its offset plus its length, so with
    // 4000 and 6000, position 4000 falls in clip 1. A zero-length clip matches only its exact
    // offset. Positions at or past the end map to the last clip.
    private int indexForPosition(long position) {
        long offset = 0;
        for (int i = 0; i < durations.length; i++) {
            long duration = durations[i];
            long nextOffset = offset + duration;
            boolean matchesPosition = position < nextOffset || duration == 0 && position == offset;
            if (matchesPosition || i == durations.length - 1) {
                return i;
            }
            offset = nextOffset;
        }
        return durations.length - 1;
    }

    private long clampPosition(long position) {
        return Math.max(0, Math.min(position, totalDuration));
    }

    // Restores metadata lengths, undoing cuts made by notifyError; a clip whose metadata is
    // missing now gets 0.
    private void recomputeDurations() {
        for (int i = 0; i < durations.length; i++) {
            durations[i] = durationMillis(playlist.get(i));
        }
    }

    private boolean isInactive() {
        return state == 3
                || state == 4
                || state == 5
                || state == 6;
    }

    // Rejects a zero or negative length; the combined timeline is only built from positive
    // lengths.
    private static long[] computeDurations(List<VideoModel> playlist) {
        long[] durations = new long[playlist.size()];
        for (int i = 0; i < playlist.size(); i++) {
            long duration = durationMillis(playlist.get(i));
            if (duration <= 0) {
                throw new IllegalArgumentException("video duration must be greater than 0");
            }
            durations[i] = duration;
        }
        return durations;
    }

    // Returns 0 for a null model, missing metadata or a non-positive value. Otherwise the value
    // times 1000 is rounded, for example 12.3456 gives 12346, and large values saturate at
    // Long.MAX_VALUE.
    private static long durationMillis(VideoModel video) {
        VideoInfo metadata = video == null ? null : video.getVideoInfo();
        if (metadata == null || metadata.getDuration() <= 0d) {
            return 0;
        }
        double duration = metadata.getDuration() * 1000d;
        if (duration >= Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return Math.round(duration);
    }

    // Callbacks that change state run through Dispatcher.dispatch. Buffering, playback info, load
    // state, event and fullscreen callbacks are forwarded at once, with this object in place of
    // the wrapped player.
    public final VideoPlayer.Listener playerListener = new VideoPlayer.Listener() {
        @Override
        public void onStart(VideoPlayer player) {
            Dispatcher.dispatch(() -> notifyStart());
        }

        @Override
        public void onReleased(VideoPlayer player) {
            // Released state is also set when the wrapped player reports release on its own, not
            // only through release().
            Dispatcher.dispatch(() -> {
                state = 6;
                for (VideoPlayer.Listener listener : listeners) {
                    listener.onReleased(MultiVideoPlayer.this);
                }
            });
        }

        @Override
        public void onReady(VideoPlayer player) {
            Dispatcher.dispatch(() -> notifyReady());
        }

        @Override
        public void onPrepared(VideoPlayer player, long duration) {
            Dispatcher.dispatch(() -> notifyPrepared(duration));
        }

        @Override
        public void onError(VideoPlayer player, PlayerError error) {
            Dispatcher.dispatch(() -> notifyError(error));
        }

        @Override
        public void onBufferStart(VideoPlayer player) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onBufferStart(MultiVideoPlayer.this);
            }
        }

        @Override
        public void onBufferEnd(VideoPlayer player) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onBufferEnd(MultiVideoPlayer.this);
            }
        }

        @Override
        public void onCompletion(VideoPlayer player) {
            Dispatcher.dispatch(() -> advanceToNextVideo());
        }

        @Override
        public void onVideoSizeChanged(VideoPlayer player, int unappliedRotationDegrees, int width, int height) {
            Dispatcher.dispatch(() -> notifyVideoSize(unappliedRotationDegrees, width, height));
        }

        @Override
        public void onPlaybackInfo(VideoPlayer player, int first, int second) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onPlaybackInfo(MultiVideoPlayer.this, first, second);
            }
        }

        @Override
        public void onLoadStateChanged(VideoPlayer player, int info) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onLoadStateChanged(MultiVideoPlayer.this, info);
            }
        }

        @Override
        public void onInfo(VideoPlayer player, int info) {
            Dispatcher.dispatch(() -> notifyInfo(info));
        }

        @Override
        public void onProgress(VideoPlayer player, long playbackPosition, long bufferPosition) {
            // Only the position inside the clip is used; the buffer position argument is not
            // passed on.
            Dispatcher.dispatch(() -> updateProgress(playbackPosition));
        }

        @Override
        public void onEvent(VideoPlayer player, JSONObject data, String id) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onEvent(MultiVideoPlayer.this, data, id);
            }
        }

        @Override
        public void onFullscreenChanged(VideoPlayer player, boolean isFullscreen) {
            for (VideoPlayer.Listener listener : listeners) {
                listener.onFullscreenChanged(MultiVideoPlayer.this, isFullscreen);
            }
        }
    };
}
