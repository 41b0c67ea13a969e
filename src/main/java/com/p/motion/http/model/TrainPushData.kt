/*
 * Omitted constructor arguments default to enable 0 and time "20:00".
 */
package com.p.motion.http.model

data class TrainPushData(
    val enable : Int = 0,
    val time : String = "20:00",
)
