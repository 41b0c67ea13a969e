/*
 * Lesson history payload with integer counters, a rank and a title, plus two lists whose entries
 * have different types.
 */
package com.p.motion.http.model

data class LessonHistoryData(
    val count: Int,
    val rank: Int,
    val res: List<LessonHistoryRe>,
    val res2: List<LessonHistoryRes2>,
    val times: Int,
    val title: Int,
    val today_all_time: Int
)
