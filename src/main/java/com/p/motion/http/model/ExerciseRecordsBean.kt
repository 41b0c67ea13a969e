/*
 * Pairs an Int code and String msg with one ExerciseRecordsData payload.
 */
package com.p.motion.http.model

data class ExerciseRecordsBean(
    val code: Int,
    val data: ExerciseRecordsData,
    val msg: String
)
