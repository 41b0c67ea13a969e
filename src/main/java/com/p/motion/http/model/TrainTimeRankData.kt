/*
 * Holds rank entries and my_info; my_rank and the month bounds default to 0.
 */
package com.p.motion.http.model

data class TrainTimeRankData(
    val res: List<TrainTimeRankRe>?,
    val my_info: TrainTimeRankRe?,
    val my_rank: Int = 0,
    val month_start: Long = 0,
    val month_end: Long = 0,
    val month_label: String?
)
