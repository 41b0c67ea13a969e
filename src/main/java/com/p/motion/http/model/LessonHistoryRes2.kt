/*
 * Groups integer begin_time, end_time and time values with a non-null type_name string.
 */
package com.p.motion.http.model

data class LessonHistoryRes2(
    val begin_time: Int,
    val end_time: Int,
    val time: Int,
    val type_name: String
)
