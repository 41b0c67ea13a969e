/*
 * Handles an alarm broadcast. Unless TrainPushUtils reports it disabled, it shows the notification
 * and then calls restoreAlarmIfNeeded, in that order.
 */
package com.p.motion.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TrainPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        LogUtil.e("训练推送闹钟触发")
        if (!TrainPushUtils.isEnable()) return
        TrainPushUtils.showNotification(context)
        TrainPushUtils.restoreAlarmIfNeeded(context)
    }
}
