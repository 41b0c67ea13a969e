/*
 * Bound service that plays sequences of audio clips in response to AudioBean events posted on
 * EventBus. onCreate builds the AudioPlayer and registers for events. getInfo runs on the main
 * thread: tag 1 turns text into queued clip paths and starts playback, and tags 2 to 4 pause,
 * resume or stop it. Clients in the same process reach the instance through LocalBinder. onDestroy
 * unregisters before releasing the player, so no event reaches a released player.
 */
package com.p.motion.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.p.motion.bean.AudioBean
import com.p.motion.callback.OnVoiceComplete
import com.p.motion.utils.AudioPlayer
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioService : Service() {

    val ibinder = LocalBinder()

    override fun onCreate() {
        super.onCreate()
        // player is assigned here, so touching it before onCreate throws
        // UninitializedPropertyAccessException.
        player = AudioPlayer(
            this, object : OnVoiceComplete {
                override fun finish() {
                }

                override fun onEnd() {
                    // Each finished clip starts the next queued one, which chains the paths added
                    // in getInfo into one sequence.
                    player.playNextAudio()
                }

                override fun start(duration: Long) {
                }

                override fun progress(duration: Long, current: Long) {
                }
            },
        )
        EventBus.getDefault().register(this)
    }

    lateinit var player: AudioPlayer

    inner class LocalBinder : Binder() {
        fun getService(): AudioService {
            return this@AudioService
        }
    }

    private class UpdateUIBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return ibinder
    }


    // 在接收到消息时会调用这个方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getInfo(bean: AudioBean) {
        when (bean.tag) {
            1 -> {
                //  说
                val split = bean.content.split("。").toMutableList()
                // Text without any full stop yields one element, which is dropped, so nothing is
                // queued.
                if (split.size == 1) {
                    split.removeAt(0)
                }
                // With three or more sentences the first and last are dropped; for example
                // "x。收，放。y" leaves only "收，放", giving the words 收 and 放.
                if (split.size > 2) {
                    split.removeAt(split.size - 1)
                    split.removeAt(0)
                }
                val paths = mutableListOf<String>()
                if (split.size > 0) {
                    // Only the first remaining sentence is used, and words other than the four
                    // matched below add nothing.
                    val words = split[0].split("，")
                    val shouFilePath = "${this.filesDir}/shou.mp3"
                    // The assets are copied to app storage on every tag-1 event, overwriting any
                    // earlier copy.
                    copyAssetToStorage(this, "shou.mp3", shouFilePath)
                    val fangFilePath = "${this.filesDir}/fang.mp3"
                    copyAssetToStorage(this, "fang.mp3", fangFilePath)
                    for (value in words) {
                        when (value) {
                            "收", "收紧" -> {
                                paths.add(
                                    shouFilePath
                                )
                            }

                            "放", "放松" -> {
                                paths.add(
                                    fangFilePath
                                )
                            }
                        }
                    }
                }
                for (path in paths) {
                    player.addAudioFile(path)
                }
                // play is called even when no path was queued.
                player.play()
            }

            2 -> {
                //  暂停
                if (player.isPlaying()) {
                    player.pause()
                }
            }

            3 -> {
                // 继续
                if (player.isPause()) {
                    player.start()
                }
            }

            4 -> {
                // 停止
                player.stop()
            }
        }
    }

    fun copyAssetToStorage(context: Context, assetFileName: String?, destFilePath: String?) {
        try {
            val assetManager = context.assets
            // A null asset name throws NullPointerException, which the IOException handler does
            // not catch.
            val inputStream: InputStream = assetManager.open(assetFileName!!)
            val outputStream: OutputStream = FileOutputStream(destFilePath)
            val buffer = ByteArray(1024)
            var length: Int
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while (inputStream.read(buffer).also { length = it } > 0) {
                outputStream.write(buffer, 0, length)
            }
            inputStream.close()
            outputStream.close()
        } catch (e: IOException) {
            // Errors are only printed, so the caller still queues the destination path.
            e.printStackTrace()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        player.release()
    }


}
