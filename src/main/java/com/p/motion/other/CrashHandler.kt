/*
 * Sets itself as the default uncaught-exception handler and keeps the handler it replaces. Each
 * crash is logged and then passed on to that handler.
 */
package com.p.motion.other

import android.app.Application
import com.p.motion.utils.LogUtil

/**
 * 崩溃捕捉：记录未捕获的异常后交给原有的处理器
 */
class CrashHandler private constructor(
    private val nextHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    companion object {
        @JvmStatic
        fun register(application: Application) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // Stops a second register call from chaining a new handler onto this one, which would
            // log every crash twice.
            if (current !is CrashHandler) {
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(current))
            }
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        LogUtil.e("CrashHandler", android.util.Log.getStackTraceString(throwable))
        // If there was no earlier handler, logging is all that happens.
        nextHandler?.uncaughtException(thread, throwable)
    }
}
