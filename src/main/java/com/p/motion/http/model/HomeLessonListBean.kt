/*
 * Pairs an Int code and HomeLessonListData payload with a msg String that may be null.
 */
package com.p.motion.http.model

data class HomeLessonListBean(
    val code: Int,
    val data: HomeLessonListData,
    val msg: String?
)
