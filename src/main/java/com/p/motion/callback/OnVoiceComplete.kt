/*
 * Listener with hooks for start with a duration, progress, end and finish.
 */
package com.p.motion.callback

interface OnVoiceComplete {
    fun start(duration: Long)
    fun progress(duration: Long, current: Long)
    fun onEnd()
    fun finish()
}
