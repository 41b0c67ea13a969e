/*
 * Plays a queue of audio clips from the app's assets through one ExoPlayer and reports readiness,
 * progress and end of each clip to an OnVoiceComplete callback. Callers fill the queue with
 * addAudioFile, then call play, which prepares the clip at currentFileIndex; playNextAudio moves
 * the index on and plays the next clip, or calls finish after the last. Progress reaches the
 * callback both from player state changes and from a repeating timer started at construction,
 * which runs until release. pause and start only toggle playWhenReady, so the prepared clip and
 * its position are kept.
 */
package com.p.motion.utils

import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.util.Log
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.p.motion.callback.OnVoiceComplete
import java.io.IOException

class AudioPlayer(val context: Context, val onVoiceComplete: OnVoiceComplete) {
    val mediaPlayer: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()

    /**
     * Entries may carry a context.filesDir prefix; play strips it and reads the rest as an asset
     * path.
     */
    val audioFiles: MutableList<String> = ArrayList()
    /**
     * Index of the clip play prepares; after the last clip playNextAudio leaves it at
     * audioFiles.size.
     */
    var currentFileIndex = 0
    private var progressTimer: CountDownTimer? = null

    init {
        // 设置播放器的状态监听
        mediaPlayer.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {

            }

            override fun onPositionDiscontinuity(reason: Int) {

            }

            // This callback also fires when playWhenReady changes, so pause/start while ready
            // calls start(duration) again.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        onVoiceComplete.start(mediaPlayer.duration)
                    }
                    Player.STATE_ENDED -> {
                        onVoiceComplete.onEnd()

                    }
                }
                // Gives the listener a position right away instead of waiting for the next timer
                // tick.
                if (playbackState == Player.STATE_READY && playWhenReady) {
                    val currentPosition = mediaPlayer.currentPosition
                    this@AudioPlayer.onVoiceComplete.progress(mediaPlayer.duration, currentPosition)

                }
            }
        })
        // The 800 ms span is shorter than the 1000 ms interval, so each round gives one tick and
        // then finishes. onFinish restarts it, so progress is polled about every 800 ms until
        // release.
        progressTimer = object : CountDownTimer(800, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Only reports while actually playing; paused, buffering or idle players give no
                // progress.
                if (mediaPlayer.playbackState == Player.STATE_READY && mediaPlayer.playWhenReady) {
                    val currentPosition: Long = mediaPlayer.currentPosition
                    val totalDuration: Long = mediaPlayer.duration


                    onVoiceComplete.progress(totalDuration, currentPosition)

                }
            }

            override fun onFinish() {
                // 倒计时结束时再次启动计时器
                start()
            }
        }.start()

    }

    fun addAudioFile(filePath: String) {
        Log.e("数组", "addAudioFile: $filePath")
        audioFiles.add(filePath)
    }

    fun play() {
        if (audioFiles.size > 0) {
            try {
                val audioFilePath= audioFiles[currentFileIndex].replace("${context.filesDir}/",""
                )
                // AssetDataSource reads the URI from the APK assets, not from the file system.
                val mediaSource: MediaSource = ProgressiveMediaSource.Factory {
                    AssetDataSource(
                        context
                    )
                }.createMediaSource(Uri.parse("assets:///$audioFilePath"))
                // Replaces any previously loaded clip; playWhenReady makes it start once buffered,
                // which triggers STATE_READY.
                mediaPlayer.prepare(mediaSource)
                mediaPlayer.playWhenReady = true


            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun pause() {
        Log.e("TAG", "pause: ")
        mediaPlayer.playWhenReady = false
    }

    fun start() {
        mediaPlayer.playWhenReady = true
    }

    fun stop() {
        Log.e("TAG", "stop: ")
        // Drops the loaded media, so play must be called again before start has any effect.
        mediaPlayer.stop()
    }

    /** Ends the progress polling and frees the player; its owner calls this when it is destroyed. */
    fun release() {
        progressTimer?.cancel()
        mediaPlayer.release()
    }

     fun isPlaying(): Boolean {
        return mediaPlayer.isPlaying
    }

    /**
     * True whenever not playing, which includes buffering, idle and ended states.
     */
    fun isPause(): Boolean {
        return if (mediaPlayer == null) {
            true
        } else !mediaPlayer.isPlaying
    }


    /**
     * Example with 3 files: index 0 goes to 1 and plays, 1 goes to 2 and plays, then 2 becomes 3
     * and finish is called without playing.
     */
    fun playNextAudio() {
        if (currentFileIndex < audioFiles.size - 1) {
            currentFileIndex++
            play()
        } else {
            currentFileIndex+=1

            onVoiceComplete.finish()

        }


    }

}
