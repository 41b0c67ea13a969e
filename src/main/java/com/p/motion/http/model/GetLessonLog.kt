/*
 * Pairs an Int code and String msg with a GetLessonLogData payload.
 */
package com.p.motion.http.model

data class GetLessonLog(
    val code: Int,
    val data: GetLessonLogData,
    val msg: String
)
