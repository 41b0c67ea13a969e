/*
 * Plays a material's video on a SurfaceView that the constructor adds to the parent. The ExoPlayer
 * is built on the first resume, which wires in the surface, the volume, a listener that relays
 * playback changes, and the media item. Later resumes only call play. setAutoPlay(true) and
 * restart both go through resume, so either one can create the player.
 */
package com.lorradex.video;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lorradex.model.MaterialMeta;
import com.lorradex.playback.VideoController;

/**
 * Plays the material's video (MaterialMeta.videoUrl) with ExoPlayer on a SurfaceView added to the parent; the
 * player is made on the first resume. Start, pause, end and errors go to the listener, if one is given.
 */
public class BaseVideoController {
    public final Context context;
    public final ViewGroup parent;
    public final MaterialMeta material;
    public final VideoController.PlayListener listener;
    public final SurfaceView surface;
    public SimpleExoPlayer player;
    public boolean autoPlay;

    public BaseVideoController(Context context, ViewGroup parent, MaterialMeta material, VideoController.PlayListener listener) {
        this.context = context;
        this.parent = parent;
        this.material = material;
        this.listener = listener;
        surface = new SurfaceView(context);
        // With a null parent the surface is made but never shown.
        if (parent != null) parent.addView(surface);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay) resume();
    }

    // Fullscreen fills the parent; otherwise the video is as tall as its content.
    public void setFullscreen(boolean isFullscreen) {
        surface.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                isFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void resume() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
            player.setVideoSurfaceView(surface);
            // Volume 0 mutes the video when sound is off. soundEnabled is read only here, so a
            // later setSoundEnabled does not change this player.
            player.setVolume(material.soundEnabled ? 1f : 0f);
            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (listener == null) return;
                    // isPlaying also turns false while buffering and when the video ends, so
                    // onVideoPause fires in those cases too.
                    if (isPlaying) listener.onVideoStart();
                    else listener.onVideoPause();
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    if (listener != null && state == Player.STATE_ENDED) listener.onVideoComplete();
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // ExoPlaybackException's type constant is passed on as the error code.
                    if (listener != null) listener.onVideoError(error.type, error.getMessage());
                }
            });
            player.setMediaItem(MediaItem.fromUri(material.videoUrl));
            player.prepare();
        }
        // play sets playWhenReady, so playback begins once preparation finishes.
        player.play();
    }

    public void restart() {
        resume();
        // resume runs first so the player exists before the seek, and seekTo(0) then replays the
        // video from the start.
        player.seekTo(0);
    }

    public int getAdType() {
        return 0;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
