/*
 * Lesson history response with a status code, a message and a LessonHistoryData payload.
 */
package com.p.motion.http.model

data class LessonHistoryBean(
    val code: Int,
    val data: LessonHistoryData,
    val msg: String
)
