package com.p.motion.http.model

/**
 * One exercise session; begin_time and end_time are in seconds, time is the length in seconds.
 */
data class Detail(
    val begin_time: Long,
    val end_time: Long,
    val time: Int,
    val type_name: String?
)
