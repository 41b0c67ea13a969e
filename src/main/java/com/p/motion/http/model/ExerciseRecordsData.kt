/*
 * Holds an Int count beside a list of ExerciseRecordsRes entries.
 */
package com.p.motion.http.model

data class ExerciseRecordsData(
    val count: Int,
    val res: List<ExerciseRecordsRes>
)
