/*
 * Each timer firing vibrates for newDelay milliseconds, then calls the activity's
 * startContinuousVibration with count plus one, only while isVibrator is true.
 */
package com.p.motion.ui.activity.home

import java.util.TimerTask

class ContinuousVibrationTask constructor(private val activity: GoTrainingActivity, private val newDelay: Long, val delay: Long, val count: Int) : TimerTask() {
    override fun run() {
        activity.vibrator!!.vibrate(newDelay)

        if (activity.isVibrator){
            activity.startContinuousVibration(delay, count + 1)
        }
    }
}
