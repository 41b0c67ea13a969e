/*
 * Carries two non-null Ints, log_lesson_id and log_level, with no default values.
 */
package com.p.motion.http.model

data class GetLessonLogData(
    val log_lesson_id: Int,
    val log_level: Int
)
