/*
 * Keeps a daily training-reminder switch and an "HH:mm" time in MMKV, arms an AlarmManager
 * broadcast to TrainPushReceiver for that time, and posts the reminder notification. saveSetting
 * stores both values and then schedules or cancels, and restoreAlarmIfNeeded re-arms from the
 * stored values. scheduleAlarm and cancelAlarm build their PendingIntent from the same request
 * code, receiver class and flags, so a cancel matches the alarm that was set. showNotification
 * creates the channel before posting and uses one fixed id, so a new reminder replaces the
 * previous one.
 */
package com.p.motion.utils

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.p.motion.MainActivity
import com.p.motion.R
import java.util.Calendar

/**
 * 训练推送工具类
 * 使用 AlarmManager 定时
 */
object TrainPushUtils {

    // MMKV Key
    private const val KEY_ENABLE = "train_push_enable"
    /**
     * Stored as "hour:minute" text, for example "20:00", and split on ":" when scheduling.
     */
    private const val KEY_TIME = "train_push_time"

    // 通知渠道
    const val CHANNEL_ID = "pdong_train_push"
    private const val CHANNEL_NAME = "训练提醒"

    // 请求码
    private const val REQUEST_CODE = 20562
    /**
     * Must be the same in scheduleAlarm and cancelAlarm so both resolve to the same PendingIntent.
     */
    private const val ALARM_REQUEST_CODE = 20563

    /**
     * 保存设置并重新设定闹钟
     */
    fun saveSetting(context: Context, enable: Boolean, time: String) {
        // Both values are written even when disabling, so the last chosen time is kept for a later
        // enable or restore.
        MMKVUtils.putBoolean(KEY_ENABLE, enable)
        MMKVUtils.putString(KEY_TIME, time)
        if (enable) {
            scheduleAlarm(context, time)
        } else {
            cancelAlarm(context)
        }
    }

    /**
     * 获取推送开关状态
     */
    fun isEnable(): Boolean {
        return MMKVUtils.getBoolean(KEY_ENABLE, false)
    }

    /**
     * 获取推送时间
     */
    fun getTime(): String {
        return MMKVUtils.getString(KEY_TIME, "20:00") ?: "20:00"
    }

    /**
     * 开关已打开时恢复闹钟
     */
    fun restoreAlarmIfNeeded(context: Context) {
        // AlarmManager alarms do not survive a reboot, and the exact alarm fires only once, so the
        // stored setting is what re-arms it.
        if (isEnable()) {
            scheduleAlarm(context, getTime())
        }
    }

    /**
     * 创建通知渠道
     */
    fun createChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            // Returning early when the channel exists lets callers invoke this repeatedly without
            // recreating it.
            if (manager.getNotificationChannel(CHANNEL_ID) != null) return
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "每日训练提醒"
                enableVibration(true)
            }
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * 设定定时闹钟
     */
    private fun scheduleAlarm(context: Context, time: String) {
        try {
            val parts = time.split(":")
            // Unparsable parts fall back separately: "abc" gives 20:00, "21" gives 21:00, and
            // "7:5" gives 07:05.
            val hour = parts.getOrNull(0)?.toIntOrNull() ?: 20
            val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0

            // Calendar is lenient by default, so out-of-range values roll over; for example
            // "25:00" becomes 01:00 on the following day.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // 如果今天已过这个时间，推到明天
            if (calendar.timeInMillis <= System.currentTimeMillis()) {
                // For example, at 21:00 a time of "20:00" lands on tomorrow at 20:00; an exactly
                // equal time also counts as passed.
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                ?: return
            // Setting an alarm with an equal PendingIntent replaces the earlier one, so
            // rescheduling never stacks alarms.
            val pendingIntent = PendingIntent.getBroadcast(
                context, ALARM_REQUEST_CODE,
                Intent(context, TrainPushReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // 有精确闹钟权限 → 精确设定；否则用非精确的每日重复闹钟
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calendar.timeInMillis,
                    AlarmManager.INTERVAL_DAY,
                    pendingIntent
                )
            } else {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    calendar.timeInMillis,
                    pendingIntent
                )
            }
            LogUtil.e("训练推送已设定：每天 $time")
        } catch (e: Exception) {
            LogUtil.e("scheduleAlarm 失败：${e.message}")
        }
    }

    /**
     * 取消闹钟
     */
    private fun cancelAlarm(context: Context) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                ?: return
            // Cancellation matches on the intent and the request code, so this intent must stay
            // identical to the one in scheduleAlarm.
            alarmManager.cancel(
                PendingIntent.getBroadcast(
                    context, ALARM_REQUEST_CODE,
                    Intent(context, TrainPushReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            LogUtil.e("训练推送已取消")
        } catch (e: Exception) {
            LogUtil.e("cancelAlarm 失败：${e.message}")
        }
    }

    /**
     * 显示训练推送通知
     */
    fun showNotification(context: Context) {
        createChannel(context)
        val manager = context.getSystemService(NotificationManager::class.java) ?: return

        // 点击通知 → 打开首页
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required when the context is not an Activity. CLEAR_TOP reuses an
            // existing MainActivity and removes the activities above it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        val pendingIntent = PendingIntent.getActivity(
            context, REQUEST_CODE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification: Notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.icon_notification)
            .setContentTitle("该训练啦 💪")
            .setContentText("坚持每天训练，效果才会累积，现在开始吧～")
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .build()

        // The fixed id means repeated calls update a single notification instead of adding more.
        manager.notify(REQUEST_CODE, notification)
    }
}
