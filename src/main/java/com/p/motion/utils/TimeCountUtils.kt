/*
 * Runs a 10-second countdown that writes the remaining whole seconds into a TextView once per
 * second and logs when it ends. Each startCountDown call creates its own timer, but all timers
 * share the single countdown field, so timers running at the same time overwrite each other's
 * value.
 */
package com.p.motion.utils

import android.os.CountDownTimer
import android.widget.TextView

object TimeCountUtils {
    private var countdown = 0//当前剩余秒数

    fun startCountDown(tvTime: TextView) {
        val timeCount = TimeCount(10000, 1000, tvTime)//构造CountDownTimer对象，默认10s
        timeCount.start()
    }

    //CountDownTimer，每次计时把剩余秒数显示到 tvTime
    class TimeCount(millisInFuture: Long, countDownInterval: Long, val tvTime: TextView) :
        CountDownTimer(millisInFuture, countDownInterval) {
        //参数依次为总时长,和计时的时间间隔
        override fun onFinish() {//计时完毕时触发
            LogUtil.e("计时完毕")
        }

        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            // Integer division rounds down, so 9400 ms left shows 9.
            countdown = (millisUntilFinished / 1000).toInt()
            LogUtil.e("计时过程中... $countdown")
            tvTime.text = countdown.toString()
        }
    }
}
