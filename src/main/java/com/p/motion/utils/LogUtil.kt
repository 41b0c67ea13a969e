/*
 * Writes error-level log lines under the fixed tag motion, unless the caller passes its own tag.
 */
package com.p.motion.utils

import android.util.Log

object LogUtil {

    private const val TAG = "motion"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
