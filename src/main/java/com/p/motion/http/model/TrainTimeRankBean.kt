/*
 * Wraps rank data with a status code; data and msg may be null.
 */
package com.p.motion.http.model

data class TrainTimeRankBean(
    val code : Int,
    val data : TrainTimeRankData?,
    val msg : String?,
)
