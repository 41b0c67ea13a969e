package com.p.motion.http.model

/**
 * Count fields are strings; integral and sign are Any?, so Gson accepts any JSON type there.
 */
data class BadgeData(
    val add_time: String,
    val avatar: String,
    val integral: Any?,
    val lesson_count: String,
    val level_count: String,
    val medal_count: String,
    val member_id: String,
    val nick_name: String,
    val sex: String,
    val sign: Any?,
    val year: String
)
