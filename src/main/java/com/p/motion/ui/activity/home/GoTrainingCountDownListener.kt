/*
 * On each countdown tick, stores the remaining whole seconds on the activity and sets both circle
 * progress views to the percent of time elapsed.
 */
package com.p.motion.ui.activity.home

import com.solnonex.circleprogress.CircleProgress

import `in`.xiandan.countdowntimer.OnCountDownTimerListener

//训练倒计时进度
class GoTrainingCountDownListener constructor(
    val time: Long,
    val activity: GoTrainingActivity
) : OnCountDownTimerListener {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division drops partial seconds, so 1999 ms left stores 1.
        activity.mainDownTime = millisUntilFinished / 1000
        val progress: CircleProgress = activity.circleProgressView!!
        // time is in seconds, so with time 60 and 15000 ms left this gives (60000 - 15000) / 60000
        // * 100 = 75.
        progress.setValue((((time * 1000) - millisUntilFinished).toDouble() / (time * 1000) * 100).toFloat())
        val windowBarC: CircleProgress = activity.windowBarC!!
        windowBarC.setValue((((time * 1000) - millisUntilFinished).toDouble() / (time * 1000) * 100).toFloat())
    }

    override fun onFinish() {

    }

    override fun onCancel() {
    }
}
