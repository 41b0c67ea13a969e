/*
 * Holds a lesson list response: the lessons plus two use counts.
 */
package com.p.motion.http.model

data class HomeLessonListData(
    val member_use_count: Int,
    val res: List<HomeLessonListDatas>,
    val use_count: Int
)
