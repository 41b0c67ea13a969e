package com.p.motion.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期工具：时间戳格式化、本周日期
 */
object DateTimeUtil {

    /**
     * Formats a timestamp in milliseconds with [pattern].
     */
    fun convertTimestampToDate(timestamp: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestamp))
    }

    /**
     * The seven dates of the current week, Monday first, as yyyy-MM-dd like the server's record dates.
     */
    fun getDatesOfCurrentWeek(): List<String> {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dates = ArrayList<String>()
        for (i in 0 until 7) {
            dates.add(format.format(calendar.time))
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return dates
    }
}
