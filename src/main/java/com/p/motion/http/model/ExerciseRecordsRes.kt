/*
 * Holds String date and times, a Detail list and an Int detail_count.
 */
package com.p.motion.http.model

data class ExerciseRecordsRes(
    val date: String,
    val detail: List<Detail>,
    val times: String,
    val detail_count: Int
)
